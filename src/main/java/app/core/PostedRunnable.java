package app.core;

class PostedRunnable implements Runnable {

    final TimerTaskPoster poster;

    PostedRunnable(TimerTaskPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        poster.outer.onTick();
        if (poster.cancelAfterTick) {
            poster.outer.timer.cancel();
            poster.outer.timer.purge();
        }
    }
}
