// Stand-in for the Mobile Ads RewardedAd: no ad network here, a load fails with the network-error code 2 unless a test sets testLoadErrorCode (0 loads an ad).
package R0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class c_2 {
    /** Test hook: the error code the next loads report; 0 makes them load an ad that rewards when shown. */
    public static int testLoadErrorCode = 2;

    private y0.l_2 fullScreenCallback;

    private c_2() {
    }

    public static void b(Context context, String adUnitId, y0.g_2 request, d_2 callback) {
        final int code = testLoadErrorCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code == 0) {
                callback.b(new c_2());
            } else {
                callback.a(new y0.m_2(code, code == 2 ? "Network error" : "No ad loaded"));
            }
        });
    }

    /**
     * Empty body, so the flag has no effect here, while the real RewardedAd shows its ad in
     * immersive mode when it is true.
     */
    public void d(boolean immersiveMode) {
    }

    public void c(y0.l_2 callback) {
        fullScreenCallback = callback;
    }

    public void e(Activity activity, y0.p_2 rewardListener) {
        if (fullScreenCallback != null) {
            fullScreenCallback.e();
        }
        rewardListener.a(new b_2(1, "reward"));
        if (fullScreenCallback != null) {
            fullScreenCallback.b();
        }
    }
}
