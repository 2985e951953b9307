/*
 * markChanged must run for an id before isConnected or getInterfaceName say anything useful, since
 * both read only the cached arrays it fills; getActiveId and isFreeCountry query the system on
 * every call instead. Mobile, wifi and bluetooth state comes from ConnectivityManager, while the
 * tethering ids are judged solely by whether Preferences finds an interface.
 */
package com.lanvaro.free;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Per network id (1 mobile, 2 wifi, 3 bluetooth, 6 wifi tethering, 7 usb tethering, 8 bluetooth
 * tethering), whether it is connected and its interface name. markChanged reads the system for
 * one id; isConnected and getInterfaceName answer from what it read.
 */
public class NetworkMonitor {
    public final int NETWORK_MOBILE = 1;
    public final int NETWORK_WIFI = 2;
    public final int NETWORK_BLUETOOTH = 3;
    public final int WIFI_TETHER = 6;
    public final int USB_TETHER = 7;
    public final int BLUETOOTH_TETHER = 8;

    Context context;
    Preferences prefs;
    /**
     * Indexed directly by network id, so valid ids run from 0 to 8; a larger or negative id throws
     * ArrayIndexOutOfBoundsException.
     */
    boolean[] connected = new boolean[9];
    String[] names = new String[9];
    /**
     * Counts markChanged calls per id, and is bumped even when nothing changed.
     */
    int[] changes = new int[9];

    public NetworkMonitor(Context context) {
        this.context = context;
        this.prefs = new Preferences();
    }

    /**
     * Any other id in range, such as 4, leaves on false and name null, so it is recorded as
     * disconnected.
     */
    public void markChanged(int id) {
        String name = null;
        boolean on = false;
        switch (id) {
            case 1:
                on = isTypeConnected(ConnectivityManager.TYPE_MOBILE);
                // Interface names are looked up only when the network is connected, so a
                // disconnected id always caches null.
                name = on ? prefs.findActiveInterface() : null;
                break;
            case 2:
                on = isTypeConnected(ConnectivityManager.TYPE_WIFI);
                name = on ? findTypeInterface(ConnectivityManager.TYPE_WIFI) : null;
                break;
            case 3:
                on = isTypeConnected(ConnectivityManager.TYPE_BLUETOOTH);
                name = on ? findTypeInterface(ConnectivityManager.TYPE_BLUETOOTH) : null;
                break;
            case 6:
                // For tethering, finding an interface name is what counts as connected.
                name = prefs.findWifiTetherIface(context);
                on = name != null;
                break;
            case 7:
                name = prefs.findUsbTetherIface(context);
                on = name != null;
                break;
            case 8:
                name = prefs.findBluetoothTetherIface(context);
                on = name != null;
                break;
        }
        connected[id] = on;
        names[id] = name;
        // For example, calling markChanged(2) twice makes getLastIndex(2) return 2, whatever the
        // wifi state was.
        changes[id]++;
    }

    public boolean isConnected(int id) {
        return connected[id];
    }

    public String getInterfaceName(int id) {
        return isConnected(id) ? names[id] : null;
    }

    public boolean isTethering(int id) {
        return id == 6 || id == 7 || id == 8;
    }

    /** The id (1, 2 or 3) of the active default network, 0 when there is none. */
    @SuppressWarnings("deprecation")
    public int getActiveId() {
        NetworkInfo info = connectivity().getActiveNetworkInfo();
        // No default network, or one that is not yet connected, gives 0; so does any type other
        // than mobile, wifi or bluetooth.
        if (info == null || !info.isConnected()) return 0;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return 3;
        }
        return 0;
    }

    /** True when the device reports a telephony country (network, else SIM). */
    public boolean isFreeCountry() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return false;
        String country = tm.getNetworkCountryIso();
        // An empty network country falls back to the SIM's country; the result is true only when
        // one of them is non-empty.
        if (country == null || country.isEmpty()) country = tm.getSimCountryIso();
        return country != null && !country.isEmpty();
    }

    /** The index of the last markChanged call for this id (0 before the first). */
    public int getLastIndex(int id) {
        return changes[id];
    }

    ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @SuppressWarnings("deprecation")
    boolean isTypeConnected(int type) {
        // A type the device lacks gives null info, which is read as not connected.
        NetworkInfo info = connectivity().getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    String findTypeInterface(int type) {
        ConnectivityManager cm = connectivity();
        // Stops at the first network of the type in getAllNetworks order, even if that network's
        // LinkProperties are null.
        for (Network network : cm.getAllNetworks()) {
            NetworkInfo info = cm.getNetworkInfo(network);
            if (info != null && info.getType() == type) {
                LinkProperties link = cm.getLinkProperties(network);
                return link != null ? link.getInterfaceName() : null;
            }
        }
        return null;
    }
}
