/*
 * Exercises Tservice and its two job-service forms end to end. Rules are written into the app's
 * files dir and a service is built and started. Input then arrives as broadcasts limited to the
 * app's package, as clicks on BWR_main's rule rows, or as timer ticks driven by hand, after which
 * the stored rule lines, the manager's running and urgent sets and the notifications are checked.
 * Every RuleManager built is kept in managers so tearDown can cancel its timers. The tethering
 * shadow's statics and BWR_main's static network choice are reset around each test because they
 * outlive it.
 */
package com.lanvaro.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.core.ViewIds;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 5, 9 and 10: the rule service (Tservice) and its two job-service forms. Wifi tethering
 * (network 6) runs on a made-up interface whose name leads the sysfs counter the app reads,
 * /sys/class/net/IFACE/statistics/tx_bytes, to a file in this test's temp folder. The counting
 * timer is a wall-clock java.util.Timer, so a test ticks it itself (runningTimer.onTick()).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    /**
     * Every RuleManager a test creates, so that tearDown can cancel all of their timers.
     */
    final List<RuleManager> managers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // store writes into this dir before any component has run, so the dir must already exist.
        app.getFilesDir().mkdirs();
        // These statics hold the main screen's network choice and outlive one test; zeroing them
        // keeps a tab picked in one test out of the next.
        BWR_main.selectedNetwork = BWR_main.lastAccessNetwork = BWR_main.lastTetherNetwork = BWR_main.tetherMode = 0;
    }

    @After
    public void tearDown() {
        for (RuleManager rm : managers) {
            if (rm.runningTimer != null) rm.runningTimer.cancelTimer();
            if (rm.urgentTimer != null) rm.urgentTimer.cancelTimer();
        }
        ShadowTetheringManager.tethered = new String[0];
        ShadowTetheringManager.wifiRegexs = new String[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Wifi tethering comes up on a made-up interface whose byte counter this test writes. */
    void tether(long bytes) throws IOException {
        // Three .. steps from /sys/class/net reach the root. So for a temp folder /tmp/junit1, the
        // name ../../../tmp/junit1 turns the counter path into
        // /sys/class/net/../../../tmp/junit1/statistics/tx_bytes, which is
        // /tmp/junit1/statistics/tx_bytes.
        String iface = "../../.." + tmp.getRoot().getAbsolutePath();
        assertTrue("the service skips names of 50+ chars: " + iface, iface.length() < 50);
        new File(tmp.getRoot(), "statistics").mkdirs();
        count(bytes);
        ShadowTetheringManager.tethered = new String[] {iface};
        // Pattern.quote makes the whole path match the interface name as literal text.
        ShadowTetheringManager.wifiRegexs = new String[] {Pattern.quote(iface)};
    }

    void count(long bytes) throws IOException {
        // rx and tx get the same value, so the test holds whichever counter is read.
        for (String f : new String[] {"rx_bytes", "tx_bytes"})
            Files.write(new File(tmp.getRoot(), "statistics/" + f).toPath(), (bytes + "\n").getBytes());
    }

    /**
     * Replaces the whole file, one rule per line with a final newline.
     */
    void store(String file, String... rules) throws IOException {
        Files.write(new File(app.getFilesDir(), file).toPath(), (String.join("\n", rules) + "\n").getBytes());
    }

    /** The stored fields of one rule, or null when the file holds no rule with that id. */
    Map<String, String> stored(String file, int id) throws IOException {
        for (String line : Files.readAllLines(new File(app.getFilesDir(), file).toPath())) {
            Map<String, String> m = new HashMap<>();
            for (String kv : line.split(";")) if (kv.contains(":")) m.put(kv.split(":")[0], kv.split(":")[1]);
            if (String.valueOf(id).equals(m.get("i"))) return m;
        }
        return null;
    }

    Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    Tservice startService(Intent intent) {
        // The manager is recorded right away so tearDown reaches it even when a later assertion
        // fails.
        Tservice s = Robolectric.buildService(Tservice.class, intent).create().startCommand(0, 1).get();
        managers.add(s.ruleManager);
        idle();
        return s;
    }

    Tservice startService() { return startService(new Intent(app, Tservice.class)); }

    void send(String action, Object... extras) {
        // setPackage limits delivery to this app's receivers. Extras come in key, value pairs,
        // ints for ids and switches and strings otherwise, and the idle delivers the broadcast
        // before send returns.
        Intent i = new Intent(action).setPackage(app.getPackageName());
        for (int k = 0; k < extras.length; k += 2)
            if (extras[k + 1] instanceof Integer) i.putExtra((String) extras[k], (Integer) extras[k + 1]);
            else i.putExtra((String) extras[k], (String) extras[k + 1]);
        app.sendBroadcast(i);
        idle();
    }

    /**
     * Rows carry their rule id as their view id.
     */
    static TableRow row(BWR_main main, int id) {
        return (TableRow) main.findViewById(ViewIds.ruleTable).findViewById(id);
    }

    static CheckBox box(BWR_main main, int id) {
        return (CheckBox) ((LinearLayout) ((LinearLayout) row(main, id).getChildAt(2)).getChildAt(1)).getChildAt(0);
    }

    static TextView usage(BWR_main main, int id) {
        return (TextView) ((LinearLayout) row(main, id).getChildAt(1)).getChildAt(1);
    }

    /** The main screen on its wifi tethering tab, with the service it asked for running. */
    BWR_main openTetherTab() {
        BWR_main main = Robolectric.buildActivity(BWR_main.class).setup().get();
        Intent asked = shadowOf(main).getNextStartedService();
        assertEquals(Tservice.class.getName(), asked.getComponent().getClassName());
        // The service the screen asked for is built from its own intent. Tethering mode and then
        // the wifi tethering tab are chosen so the rows show .twifir.conf.
        startService(asked);
        main.findViewById(ViewIds.tetherToggle).performClick();
        main.findViewById(ViewIds.wifiTetherTab).performClick();
        idle();
        return main;
    }

    /** A switched-on data-only rule of 5 MB. */
    static String on(int id, int type) {
        // Limits at -1, a 5,000,000-byte quota and e:1, so the service runs it from the start
        // while its network is up.
        return "i:" + id + ";n:" + type + ";d:-1;u:-1;fd:-1;nt:3;a:5000000;r:0;e:1;fs:1;wt:0;sv:0";
    }

    /**
     * Stored off (e:0) with a 1,000,000-byte quota, so only checking its row starts it.
     */
    static final String DATA_RULE = "i:7;n:6;d:-1;u:-1;fd:-1;nt:3;a:1000000;r:0;e:0;fs:1;wt:0;sv:0";

    // Checking the row runs the rule; the service counts the interface's bytes and stops it at its quota.
    @Test
    public void checkedRuleCountsInterfaceBytesAndStopsAtItsQuota() throws IOException {
        // The counter starts at 5000 bytes, and usage is measured from that reading, not from
        // zero.
        tether(5000);
        store(".twifir.conf", DATA_RULE);
        BWR_main main = openTetherTab();
        box(main, 7).performClick();
        idle();
        assertEquals("1", stored(".twifir.conf", 7).get("e"));
        RuleManager rules = managers.get(0);
        assertTrue(rules.isRunning(6, 7));

        count(5000 + 600000); // within 500 KB of the quota: the faster urgent timer takes over
        rules.runningTimer.onTick();
        // The tick stores 605,000 − 5000 = 600,000 bytes used. The 400,000 left are under 500 KB,
        // so the rule moves to urgentRules.
        assertEquals("600000", stored(".twifir.conf", 7).get("r"));
        assertTrue(rules.urgentRules.size() == 1 && rules.runningRules.isEmpty());
        usage(main, 7).performClick();
        assertEquals("» 600 KB", usage(main, 7).getText().toString());

        // Usage reaches the 1,000,000-byte quota: the urgent tick stores e:0 with r at the quota,
        // stops the rule, posts alert notification 0, and unchecks the row, which then reads 1 MB
        // (Complete).
        count(5000 + 1000000);
        rules.urgentTimer.onTick();
        idle();
        Map<String, String> done = stored(".twifir.conf", 7);
        assertEquals("0", done.get("e"));
        assertEquals("1000000", done.get("r"));
        assertFalse(rules.isRunning(6, 7));
        Notification alert = notification(0);
        assertEquals("BWR Info", alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(" One of your rules is running out", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(box(main, 7).isChecked());
        assertEquals("1 MB (Complete)", usage(main, 7).getText().toString());

        // checking a completed rule again restarts it from zero
        box(main, 7).performClick();
        idle();
        assertEquals("0", stored(".twifir.conf", 7).get("r"));
        assertEquals("1", stored(".twifir.conf", 7).get("e"));
        assertTrue(rules.isRunning(6, 7));
    }

    // Unchecking the row stops the rule before its quota.
    @Test
    public void uncheckedRuleStopsAndIsStoredOff() throws IOException {
        tether(5000);
        store(".twifir.conf", DATA_RULE);
        BWR_main main = openTetherTab();
        box(main, 7).performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the box takes clicks again
        box(main, 7).performClick();
        idle();
        assertFalse(managers.get(0).isRunning(6, 7));
        assertEquals("0", stored(".twifir.conf", 7).get("e"));
        assertFalse(box(main, 7).isChecked());
        // Unchecking stores e:0 and announces the cleanup in a toast.
        assertEquals("Cleaning Wifi Tethering configuration rule..", ShadowToast.getTextOfLatestToast());
    }

    // The service runs in the foreground; a boot start stops it again unless a rule is on.
    @Test
    public void runsInForegroundAndABootStartStopsWhenNoRuleIsOn() throws IOException {
        Tservice service = startService();
        // The status notification 10001, on channel bwr10001 and flagged ongoing, is what keeps
        // the service in the foreground.
        assertEquals(10001, shadowOf(service).getLastForegroundNotificationId());
        Notification status = shadowOf(service).getLastForegroundNotification();
        assertEquals("bwr10001", status.getChannelId());
        assertTrue((status.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The boot broadcast makes the app start Tservice with started_by_boot. With no rule
        // switched on, that start stops itself and its status notification is gone.
        send(Intent.ACTION_BOOT_COMPLETED);
        Intent boot = shadowOf(app).getNextStartedService();
        assertTrue(boot.getBooleanExtra("started_by_boot", false));
        Tservice booted = startService(boot);
        assertTrue(shadowOf(booted).isStoppedBySelf());
        assertNull(notification(10001));

        // Once a stored wifi rule is on, the same boot intent keeps the service running.
        store(".wifir.conf", on(2, 2));
        assertFalse(shadowOf(startService(boot)).isStoppedBySelf());
    }

    // Add stores a new rule as sent and starts it when on, update edits it and keeps a single watched rule, remove drops it.
    @Test
    public void addUpdateAndRemoveEditTheStoredRules() throws IOException {
        tether(5000);
        // A watched mobile rule, so the update below can be seen taking the watch over.
        store(".mobr.conf", "i:1;n:1;d:-1;u:-1;fd:-1;nt:3;a:5000;r:0;e:0;fs:1;wt:1;sv:0");
        RuleManager rules = startService().ruleManager;
        // An added rule with e:1 starts running and lands in the tethering file, since n is 6.
        send("BW_RULER_PRO.BW_RULER_ADD_RULE", "rule_str", "i:3;n:6;d:-1;u:-1;fd:-1;nt:3;a:5000000;r:0;e:1;rn:rule;fs:1;wt:0;sv:0");
        assertTrue(rules.isRunning(6, 3));
        assertEquals("1", stored(".twifir.conf", 3).get("e"));
        // Usage sent with a new rule (r:10) is stored as sent.
        send("BW_RULER_PRO.BW_RULER_ADD_RULE", "rule_str", "i:2;n:2;d:-1;u:-1;fd:-1;nt:3;a:2000000;r:10;e:1;rn:rule;fs:1;wt:0;sv:0");
        Map<String, String> added = stored(".wifir.conf", 2);
        assertEquals("1", added.get("e"));
        assertEquals("2000000", added.get("a"));
        assertEquals("10", added.get("r"));

        // The update replaces the fields sent and zeroes r. It also moves the watch: the wifi rule
        // gets wt:1 and the mobile rule's flag drops to 0.
        send("BW_RULER_PRO.BW_RULER_UPDATE_RULE", "rule_str", "i:2;n:2;d:64;u:-1;fd:-1;nt:1;a:3000000;r:0;e:0;rn:rule;fs:1;wt:1;sv:0");
        Map<String, String> updated = stored(".wifir.conf", 2);
        assertEquals("3000000", updated.get("a"));
        assertEquals("64", updated.get("d"));
        assertEquals("1", updated.get("wt"));
        assertEquals("0", updated.get("r"));
        assertEquals("0", stored(".mobr.conf", 1).get("wt"));

        // Remove takes network_id and rule_id as ints and drops that line.
        send("BW_RULER_PRO.BW_RULER_REM_RULE", "network_id", 2, "rule_id", 2);
        assertNull(stored(".wifir.conf", 2));
    }

    // Stop-all halts the rules but keeps them on; start brings them back; disable turns them off.
    @Test
    public void stopAllKeepsRulesOnWhileDisableTurnsThemOff() throws IOException {
        tether(5000);
        store(".twifir.conf", on(1, 6), on(2, 6));
        RuleManager rules = startService().ruleManager;
        assertTrue(rules.isRunning(6, 1) && rules.isRunning(6, 2));

        // Stop-all halts counting but keeps e:1 in the file, so start-service can run both rules
        // again.
        send("BW_RULER_PRO.BW_RULER_STOP_ALL");
        assertFalse(rules.isRunning(6, 1) || rules.isRunning(6, 2));
        assertEquals("1", stored(".twifir.conf", 1).get("e"));
        send("BW_RULER_PRO.BW_RULER_START_SERVICE");
        assertTrue(rules.isRunning(6, 1) && rules.isRunning(6, 2));

        // Disabling one rule stores e:0 for it alone, and the other rule keeps running.
        send("BW_RULER_PRO.BW_RULER_DISABLE_RULE", "network_id", 6, "rule_id", 1);
        assertEquals("0", stored(".twifir.conf", 1).get("e"));
        assertFalse(rules.isRunning(6, 1));
        assertTrue(rules.isRunning(6, 2));

        send("BW_RULER_PRO.BW_RULER_DISABLE_ALL");
        assertEquals("0", stored(".twifir.conf", 2).get("e"));
        assertFalse(rules.isRunning(6, 2));
    }

    // Zero speed clears every limit and restarts the running rules; remove-all empties every list.
    @Test
    public void zeroSpeedClearsLimitsAndRemoveAllEmptiesTheLists() throws IOException {
        tether(5000);
        store(".twifir.conf", "i:1;n:6;d:300;u:40;fd:64;nt:3;a:5000000;r:0;e:1;fs:1;wt:0;sv:0");
        store(".wifir.conf", "i:3;n:2;d:100;u:-1;fd:8;nt:3;a:5000000;r:0;e:0;fs:1;wt:0;sv:0");
        RuleManager rules = startService().ruleManager;
        // Zero speed sets d, u and fd to -1 in both files, whether the rule is on or off, and the
        // running tethering rule keeps running.
        send("BW_RULER_PRO.BW_RULER_ZEROSPEED_ALL");
        for (Map<String, String> r : new Map[] {stored(".twifir.conf", 1), stored(".wifir.conf", 3)})
            assertEquals("-1,-1,-1", r.get("d") + "," + r.get("u") + "," + r.get("fd"));
        assertTrue(rules.isRunning(6, 1));

        // Remove-all empties the manager's lists and truncates each rule file to zero bytes.
        send("BW_RULER_PRO.BW_RULER_REM_ALL");
        assertEquals(0, rules.countAll());
        assertFalse(rules.isRunning(6, 1));
        assertEquals(0, new File(app.getFilesDir(), ".twifir.conf").length());
        assertEquals(0, new File(app.getFilesDir(), ".wifir.conf").length());
    }

    // Tethering going away halts its rules; back again, counting goes on from a fresh reading.
    @Test
    public void connectivityChangeHaltsAndResumesTetherRules() throws IOException {
        tether(5000);
        store(".twifir.conf", on(1, 6));
        RuleManager rules = startService().ruleManager;
        count(5000 + 200000);
        // 205,000 − 5000 = 200,000 bytes are counted.
        rules.runningTimer.onTick();
        assertEquals("200000", stored(".twifir.conf", 1).get("r"));

        String[] up = ShadowTetheringManager.tethered;
        ShadowTetheringManager.tethered = new String[0];
        // With no tethered interface, the change halts the rule but leaves it stored on.
        send("android.net.conn.CONNECTIVITY_CHANGE");
        assertFalse(rules.isRunning(6, 1));
        assertEquals("1", stored(".twifir.conf", 1).get("e"));

        count(1000); // the interface came back with a new counter
        ShadowTetheringManager.tethered = up;
        send("android.net.conn.CONNECTIVITY_CHANGE");
        assertTrue(rules.isRunning(6, 1));
        count(1000 + 50000);
        // Counting goes on from the new reading of 1000: 200,000 + (51,000 − 1000) = 250,000.
        rules.runningTimer.onTick();
        assertEquals("250000", stored(".twifir.conf", 1).get("r"));
    }

    // The firewall switch is stored; applying it needs root, which this host has not.
    @Test
    public void firewallEnableStoresTheSwitch() {
        startService();
        Preferences prefs = new Preferences();
        // The enable extra is an int: 1 sets the stored switch and 0 clears it.
        send("BW_RULER.APPS.FW_ENABLE", "enable", 1);
        assertTrue(prefs.isFirewallActive(app));
        send("BW_RULER.APPS.FW_DO");
        send("BW_RULER.APPS.FW_ENABLE", "enable", 0);
        assertFalse(prefs.isFirewallActive(app));
    }

    // Jobs 9 and 10: below Android 13 each service's receiver takes only broadcasts sent under the app's own permission; the app's still reach all three.
    @Test
    public void belowAndroid13TheAppsBroadcastsStillReachEachService() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static for the whole run, so it is forced to 32 here and restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            RuleManager service = startService().ruleManager;
            Tservice_Oreo oreo = Robolectric.buildService(Tservice_Oreo.class).create().get();
            // The job forms start listening in onStartJob, which takes null parameters here.
            oreo.onStartJob(null);
            Tservice_foreground foreground = Robolectric.buildService(Tservice_foreground.class).create().get();
            foreground.onStartJob(null);
            managers.add(oreo.ruleManager);
            managers.add(foreground.ruleEngine);
            send("BW_RULER_PRO.BW_RULER_ADD_RULE", "rule_str", "i:2;n:2;d:-1;u:-1;fd:-1;nt:3;a:2000000;r:0;e:0;rn:rule;fs:1;wt:0;sv:0");
            // One broadcast reached all three services: each manager holds wifi rule 2.
            for (RuleManager rules : managers) assertNotNull(rules.findRule(2, 2));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    // The job forms are scheduled, started by the host, not in the foreground, and stop listening when stopped.
    <T extends JobService> void runsAsAScheduledJob(Class<T> cls, BiConsumer<T, Context> schedule, Function<T, RuleManager> rules) throws IOException {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // scheduleJob is called on an unstarted instance with the app context and leaves job 100
        // pending for this class.
        schedule.accept(Robolectric.buildService(cls).get(), app);
        JobInfo job = scheduler.getPendingJob(100);
        assertEquals(cls.getName(), job.getService().getClassName());

        T service = Robolectric.buildService(cls).create().get();
        // Built by hand from the pending job's id and extras, as the host would pass them.
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                null, 0, false, false, false, null, null, null);
        // Returning true keeps the job running past onStartJob. Unlike Tservice, no foreground
        // notification is posted.
        assertTrue(service.onStartJob(params));
        managers.add(rules.apply(service));
        assertNull(shadowOf(service).getLastForegroundNotification());
        send("BW_RULER_PRO.BW_RULER_ADD_RULE", "rule_str", "i:2;n:2;d:-1;u:-1;fd:-1;nt:3;a:2000;r:0;e:0;rn:rule;fs:1;wt:0;sv:0");
        assertNotNull(stored(".wifir.conf", 2));

        // boot schedules the job again instead of starting Tservice
        scheduler.cancelAll();
        // With the scheduler emptied, boot schedules job 100 again and starts no Tservice.
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(cls.getName(), scheduler.getPendingJob(100).getService().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        // an app update finishes the job; the system's stop unregisters a running one
        send(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertTrue(shadowOf(service).getIsJobFinished());
        send("BW_RULER_PRO.BW_RULER_REM_RULE", "network_id", 2, "rule_id", 2);
        assertNotNull(stored(".wifir.conf", 2));
        T again = Robolectric.buildService(cls).create().get();
        again.onStartJob(params);
        managers.add(rules.apply(again));
        // onStopJob returns true, asking to be rescheduled, and this instance stops listening too.
        assertTrue(again.onStopJob(params));
        send("BW_RULER_PRO.BW_RULER_REM_RULE", "network_id", 2, "rule_id", 2);
        assertNotNull(stored(".wifir.conf", 2));
    }

    @Test
    public void oreoJobService() throws IOException {
        // The two job forms name their manager field differently, so each test passes its own
        // getter.
        runsAsAScheduledJob(Tservice_Oreo.class, Tservice_Oreo::scheduleJob, s -> s.ruleManager);
    }

    @Test
    public void foregroundJobService() throws IOException {
        runsAsAScheduledJob(Tservice_foreground.class, Tservice_foreground::scheduleJob, s -> s.ruleEngine);
    }
}
