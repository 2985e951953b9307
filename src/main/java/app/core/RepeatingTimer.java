/*
 * Repeating timer base: scheduleTimer starts a daemon java.util.Timer whose TimerTaskPoster posts
 * each tick to the main looper, where PostedRunnable calls the subclass's onTick.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

public abstract class RepeatingTimer {

    public Timer timer = null;
    TimerTask timerTask = null;

    public abstract void onTick ();

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


    // each tick is posted to the main thread, optionally cancelling the timer after the first one
    public void scheduleTimer(int startDelay, int interval, boolean cancelAfterTick )  {

        // Cancelling first keeps at most one Timer per instance, so rescheduling replaces the
        // ticks instead of stacking them.
        cancelTimer();

        final Handler handler = new Handler(Looper.getMainLooper());

        timerTask = new TimerTaskPoster( this, handler, cancelAfterTick );

        timer = new Timer(true);

        // Timer.schedule rejects a negative startDelay or an interval of 0 or less with
        // IllegalArgumentException; both values are in milliseconds.
        timer.schedule(timerTask, startDelay, interval);
    }

}
