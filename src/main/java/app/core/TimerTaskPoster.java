/*
 * Runs on the Timer's background thread and on every scheduled run posts a new PostedRunnable to
 * the handler, so onTick itself always runs on the handler's thread.
 */
package app.core;

import android.os.Handler;

import java.util.TimerTask;

class TimerTaskPoster extends TimerTask {
    final RepeatingTimer timer;
    final Handler handler;
    final boolean cancelAfterTick;

    TimerTaskPoster(RepeatingTimer timer, Handler handler, boolean cancelAfterTick) {

        super();
        this.timer = timer;
        this.handler = handler;
        this.cancelAfterTick = cancelAfterTick;
    }

    @Override
    public void run() {
        handler.post(new PostedRunnable(this));
    }
}
