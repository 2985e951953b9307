/*
 * Delivers one tick on the handler's thread: it calls onTick and then, for a one-shot schedule,
 * cancels the timer.
 */
package app.core;

class PostedRunnable implements Runnable {

    final TimerTaskPoster poster;

    PostedRunnable(TimerTaskPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        poster.timer.onTick();
        // The identity check stops a tick queued under an older schedule from cancelling a timer
        // that scheduleTimer has since replaced.
        if (poster.cancelAfterTick && poster.timer.timerTask == poster) {
            poster.timer.cancelTimer();
        }
    }
}
