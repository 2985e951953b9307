package app.core;

class PostedRunnable implements Runnable {

    final TimerTaskPoster poster;

    PostedRunnable(TimerTaskPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        poster.outer.onTick();
        if (poster.cancelAfterTick && poster.outer.timerTask == poster) {
            poster.outer.cancelTimer();
        }
    }
}
