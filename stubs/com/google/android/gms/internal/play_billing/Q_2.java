// Stand-in for Play Billing's internal logger: l(tag, message) logs a warning.
package com.google.android.gms.internal.play_billing;

import android.util.Log;

public final class Q_2 {
    public static void l(String tag, String message) {
        Log.w(tag, message);
    }
}
