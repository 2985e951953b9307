/*
 * A Robolectric shadow that routes TetheringManager's four tethering queries to public static
 * arrays. A test sets the host's tethered interfaces and tetherable patterns by assigning those
 * arrays before the app asks.
 */
package com.lanvaro.free;

import android.net.TetheringManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's tethering state: Robolectric's TetheringManager waits for a tethering service that
 * never starts, so the tethering queries answer from these arrays (no tethering until set).
 */
@Implements(TetheringManager.class)
public class ShadowTetheringManager {
    /**
     * These fields are static, so every shadowed TetheringManager sees the same values. Each
     * getter returns the array itself, not a copy. The empty defaults mean no interface is
     * tethered and no pattern matches.
     */
    public static String[] tethered = {}, wifiRegexs = {}, usbRegexs = {}, bluetoothRegexs = {};

    @Implementation
    protected String[] getTetheredIfaces() { return tethered; }

    @Implementation
    protected String[] getTetherableWifiRegexs() { return wifiRegexs; }

    @Implementation
    protected String[] getTetherableUsbRegexs() { return usbRegexs; }

    @Implementation
    protected String[] getTetherableBluetoothRegexs() { return bluetoothRegexs; }
}
