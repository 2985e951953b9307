/*
 * Watchdog for a Future: when run, a task that is still pending is cancelled with interruption,
 * Q_2.l is given a message, and the optional onTimeout callback runs.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.Q_2;

import java.util.concurrent.Future;

public final class TimeoutRunnable implements Runnable {
    public final Future future;
    public final Runnable onTimeout;

    public TimeoutRunnable(Future future, Runnable runnable) {
        this.future = future;
        this.onTimeout = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Future future = this.future;
        // A task that already finished or was cancelled is left alone, and onTimeout is skipped.
        if (future.isDone() || future.isCancelled()) {
            return;
        }
        Runnable runnable = this.onTimeout;
        future.cancel(true);
        Q_2.l("BillingClient", "Async task is taking too long, cancel it!");
        if (runnable != null) {
            runnable.run();
        }
    }
}
