// Stand-in for the Google Mobile Ads SDK entry point: no ad network here, initialize completes with no adapters.
package com.google.android.gms.ads;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

public final class MobileAds {
    public interface OnInitializationCompleteListener {
        void onInitializationComplete(Map<String, Object> adapterStatus);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once, inside initialize, with an empty status map.
        listener.onInitializationComplete(Collections.emptyMap());
    }
}
