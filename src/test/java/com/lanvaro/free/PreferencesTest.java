/*
 * Calls Preferences directly against the Robolectric application to test its status and alert
 * notifications, the usage alert on traffic counters, the rule string, byte and rate formats,
 * interface counters and per-type app lists. setUp points the data directory at the app files
 * directory, which is where the app list test writes its files. Counters come from
 * ShadowTrafficStats or a ShellCommand shadow, and notifications are read back from the shadow
 * notification manager.
 */
package com.lanvaro.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.ShellCommand;
import app.core.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    Context ctx;
    Preferences prefs;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        prefs = new Preferences();
        prefs.setDataDir(ctx.getFilesDir().getPath());
        notifications = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        // ShadowTrafficStats values are static, so restoring them keeps one test's counters out of
        // the next test.
        ShadowTrafficStats.restoreDefaults();
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Posts the ongoing status notification for a type 6 rule, titled wifi tethering, and inflates
     * its RemoteViews into a spare FrameLayout so its texts can be read; every call reuses id
     * 10001.
     */
    View statusView(long used, long quota) {
        FirewallRule r = new FirewallRule();
        r.type = 6; r.ruleId = 2; r.lastUsed = used; r.quota = quota;
        prefs.sendNotification(ctx, r, true);
        Notification n = notifications.getNotification(10001);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        return n.contentView.apply(ctx, new FrameLayout(ctx));
    }

    @Test
    public void statusNotificationShowsUsageQuotaAndPercentColour() {
        // 400000000 of 1000000000 bytes shows as "» 400 MB" of "1 GB" at 40%, in green; the
        // percent colour then steps to two oranges at 60% and 80% and to red at 90%.
        View v = statusView(400000000, 1000000000);
        assertEquals("Wifi Tethering Rule Stats", text(v, ViewIds.titleText));
        assertEquals("» 400 MB", text(v, ViewIds.usageText));
        assertEquals("1 GB", text(v, ViewIds.quotaText));
        assertEquals("40%", text(v, ViewIds.percentText));
        assertEquals(Color.GREEN, ((TextView) v.findViewById(ViewIds.percentText)).getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) v.findViewById(ViewIds.usageText)).getCurrentTextColor());

        v = statusView(600000000, 1000000000);
        assertEquals("60%", text(v, ViewIds.percentText));
        assertEquals(Color.parseColor("#ee7421"), ((TextView) v.findViewById(ViewIds.percentText)).getCurrentTextColor());
        v = statusView(800000000, 1000000000);
        assertEquals(Color.parseColor("#f64e05"), ((TextView) v.findViewById(ViewIds.percentText)).getCurrentTextColor());
        v = statusView(900000000, 1000000000);
        assertEquals(Color.RED, ((TextView) v.findViewById(ViewIds.percentText)).getCurrentTextColor());
        // All four updates share id 10001, so the same notification is replaced each time.
        assertEquals(1, notifications.size());

        // no rule: the idle text; publish false cancels
        prefs.sendNotification(ctx, null, true);
        Notification idle = notifications.getNotification(10001);
        assertEquals("BWR is active ..", text(idle.contentView.apply(ctx, new FrameLayout(ctx)), ViewIds.titleText));
        prefs.sendNotification(ctx, null, false);
        assertNull(notifications.getNotification(10001));
    }

    @Test
    public void alertNotificationOpensTheRuleAndSoundsOnlyWhenAsked() {
        // The status notification is posted first to show that the alert, under id 0, leaves it in
        // place.
        prefs.sendNotification(ctx, null, true);
        prefs.showAlertNotification(ctx, "BWR Info", "running out", 6, 3, true);
        Notification n = notifications.getNotification(0);
        assertEquals("BWR Info", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("running out", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("Tap to View", n.actions[0].title.toString());
        // Tapping the alert opens a PendingIntent with request code 10007, carrying the network
        // and rule ids that were passed, here 6 and 3.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(6, open.getIntExtra("network_id", 0));
        assertEquals(3, open.getIntExtra("rule_id", 0));
        assertEquals(10007, shadowOf(n.contentIntent).getRequestCode());
        assertNotNull(n.sound);
        assertNotNull(notifications.getNotification(10001));

        // The quiet alert replaces the first one under id 0, so two notifications remain: the
        // alert and the status one.
        prefs.showAlertNotification(ctx, "BWR Info", "quiet", 1, 1, false);
        assertNull(notifications.getNotification(0).sound);
        assertEquals(2, notifications.size());
    }

    @Test
    public void usageAlertFiresWithin2000BytesOfTheLimitAndNotOnAnUnreadableCounter() {
        prefs.hasSysfsStats = false; // a device whose counters come from TrafficStats
        prefs.hasProcNetDev = false;
        TimeHolder h = new TimeHolder();
        ShadowTrafficStats.setMobileRxBytes(1497999);
        // Worked numbers: the counter 1497999 less 900000 leaves 597999 in h; with 400000 added
        // that is 997999, which is 2001 under the 1000000 limit, so no alert fires.
        assertFalse(prefs.updateUsageAlert(ctx, "test0", 1, 1000000, 400000, h, 900000, false));
        assertEquals(597999, h.value);
        ShadowTrafficStats.setMobileRxBytes(1498000);
        // One byte more gives 998000, exactly 2000 under the limit: the alert fires and h is set
        // to the limit itself.
        assertTrue(prefs.updateUsageAlert(ctx, "test0", 1, 1000000, 400000, h, 900000, false));
        assertEquals(1000000, h.value);

        ShadowTrafficStats.setMobileTxBytes(1000);
        // With the last argument true the Tx counter is read: 1000 less 400 is 600.
        assertFalse(prefs.updateUsageAlert(ctx, "test0", 1, 1000000, 0, h, 400, true));
        assertEquals(600, h.value);

        ShadowTrafficStats.setMobileRxBytes(-1);
        // A counter of -1 returns false and leaves h unchanged, even though 5000 is already past
        // the 1000 limit.
        assertFalse(prefs.updateUsageAlert(ctx, "test0", 1, 1000, 5000, h, 0, false));
        assertEquals(600, h.value);
    }

    @Test
    public void ruleStringRoundTripsAndRejectsGarbage() {
        // Each field gets a distinct value, so a field that serializeRule or parseRuleStats drops
        // or swaps shows up in the comparison.
        FirewallRule r = RuleManagerTest.rule(6, 3, 1, 1000000, 250000);
        r.downLimit = 1; r.upLimit = 2; r.fallbackDown = 3; r.notifyType = 2; r.repeat = 4; r.warnEnabled = 1;
        r.ruleName = "Home";
        FirewallRule back = prefs.parseRuleStats(prefs.serializeRule(r));
        assertEquals(RuleManagerTest.fields(r), RuleManagerTest.fields(back));
        assertEquals("Home", back.ruleName);

        // null gives null, but text that does not parse gives a rule with default fields.
        assertNull(prefs.parseRuleStats(null));
        FirewallRule empty = prefs.parseRuleStats("garbage");
        assertEquals(RuleManagerTest.fields(new FirewallRule()), RuleManagerTest.fields(empty));
    }

    @Test
    public void bytesAndRatesUseDecimalUnits() {
        // Units step by 1000: bytes keep one decimal from MB up but none in KB, rates keep one in
        // both units, and a rate under 1000 reads "0 Kb".
        assertEquals("2.5 GB", prefs.formatBytes(2500000000L));
        assertEquals("1.2 MB", prefs.formatBytes(1234567));
        assertEquals("1 KB", prefs.formatBytes(1234));
        assertEquals("999 B", prefs.formatBytes(999));
        assertEquals("1.5 Mbps", prefs.formatRate(1500000));
        assertEquals("1.5 Kbps", prefs.formatRate(1500));
        assertEquals("0 Kb", prefs.formatRate(999));
    }

    @Test
    public void netDevGivesZeroForAMissingInterface() {
        // it reads the host's /proc/net/dev only: a made-up or empty name is not found
        assertArrayEquals(new long[] {0, 0}, prefs.readNetDevBytes("test0"));
        assertArrayEquals(new long[] {0, 0}, prefs.readNetDevBytes(""));
    }

    /** What ifconfig prints, in the "RX bytes:N (size)  TX bytes:N (size)" form. */
    @Implements(ShellCommand.class)
    public static class ShadowIfconfig {
        /**
         * Returns fixed output whatever interface is asked for, so the counts to parse are RX
         * 12345 and TX 6789.
         */
        @Implementation
        protected String run(String iface) {
            return iface + "     Link encap:Ethernet\n          RX bytes:12345 (12.0 KiB)  TX bytes:6789 (6.6 KiB)\n";
        }
    }

    @Test
    @Config(shadows = ShadowIfconfig.class, instrumentedPackages = "app.core")
    public void tetheringCountersComeFromIfconfigOnARootedDevice() {
        // With sysfs and /proc/net/dev off and root on, the counters come from ShellCommand;
        // instrumentedPackages lets Robolectric shadow app.core, which it does not instrument by
        // default.
        prefs.hasSysfsStats = false;
        prefs.hasProcNetDev = false;
        prefs.hasRoot = true;
        assertEquals(12345, prefs.getBytesForType(ctx, "test0", 6, false));
        assertEquals(6789, prefs.getBytesForType(ctx, "test0", 6, true));
    }

    @Test
    public void appListsTakeTheAppsNamedInTheirConfigFile() {
        // .full.conf holds the type 1 apps and .block.conf the type 2 ones; type 3 has no file
        // here and gives an empty list.
        prefs.writeTextFileSynced(ctx.getFilesDir() + "/.full.conf", "com.a\ncom.b\n");
        prefs.writeTextFileSynced(ctx.getFilesDir() + "/.block.conf", "com.c\n");
        assertEquals(Arrays.asList("com.a", "com.b"), prefs.loadConfigPackages(1));
        assertTrue(prefs.loadConfigPackages(3).isEmpty());

        CopyOnWriteArrayList apps = new CopyOnWriteArrayList();
        for (String p : new String[] {"com.a", "com.c", "com.d"}) {
            AppEntry e = new AppEntry();
            e.packageName = p;
            apps.add(e);
        }
        // filterAppsByType removes the entries it returns from the list passed in: after types 1
        // and 2 take com.a and com.c, only com.d remains.
        assertEquals("com.a", ((AppEntry) prefs.filterAppsByType(1, apps).get(0)).packageName);
        assertEquals("com.c", ((AppEntry) prefs.filterAppsByType(2, apps).get(0)).packageName);
        assertEquals(1, apps.size());
        assertEquals("com.d", ((AppEntry) apps.get(0)).packageName);
    }
}
