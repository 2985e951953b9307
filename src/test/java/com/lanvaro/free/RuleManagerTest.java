/*
 * Tests RuleManager with no screens: each test builds a manager on the app's files dir, fills
 * per-type lists with FirewallRule objects, and checks storage, updates and how running rules move
 * between the running and urgent timers. A second manager from newManager reads the files back,
 * which is how persistence is checked. Tethering rules are started by refreshRules against the
 * interfaces ShadowTetheringManager reports, so startTetherRules sets the shadow's static lists,
 * and tearDown clears them along with the timers.
 */
package com.lanvaro.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RuleManagerTest {
    Context ctx;
    String dir;
    Preferences prefs;
    RuleManager rm;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        dir = ctx.getFilesDir().getPath();
        prefs = new Preferences();
        // Preferences and the manager share one dir, so limit files that Preferences writes, such
        // as .wifitup.conf, land beside the rule files.
        prefs.setDataDir(dir);
        rm = newManager();
    }

    @After
    public void tearDown() {
        if (rm.runningTimer != null) rm.runningTimer.cancelTimer();
        if (rm.urgentTimer != null) rm.urgentTimer.cancelTimer();
        // The shadow's lists are static and outlive the test, so they are emptied here.
        ShadowTetheringManager.tethered = new String[0];
        ShadowTetheringManager.wifiRegexs = new String[0];
    }

    RuleManager newManager() {
        return new RuleManager(dir, new NetworkMonitor(ctx), prefs, ctx);
    }

    /**
     * Sets only the fields the tests vary; the rest keep FirewallRule's defaults.
     */
    static FirewallRule rule(int type, int id, int state, long quota, long used) {
        FirewallRule r = new FirewallRule();
        r.type = type; r.ruleId = id; r.state = state; r.quota = quota; r.lastUsed = used;
        return r;
    }

    /**
     * Joins the compared fields into one string, so a whole rule is checked by one assertEquals;
     * startTime and baseline are left out.
     */
    static String fields(FirewallRule r) {
        return r.ruleId + "," + r.type + "," + r.downLimit + "," + r.upLimit + "," + r.fallbackDown + ","
                + r.notifyType + "," + r.quota + "," + r.lastUsed + "," + r.state + "," + r.repeat + "," + r.warnEnabled;
    }

    /** Starts the wifi-tethering rules as the services do: on a made-up tethered interface. */
    void startTetherRules() {
        ShadowTetheringManager.tethered = new String[] {"test0"};
        ShadowTetheringManager.wifiRegexs = new String[] {"test\\d"};
        // Starts the stored tethering rules against test0, which matches the pattern test\d.
        rm.refreshRules(6, true);
    }

    @Test
    public void rulesSurviveANewManagerInTheirOwnTypeFile() {
        for (int t : new int[] {1, 2, 6}) rm.createList(t);
        FirewallRule full = rule(1, 7, 1, 5000000, 1200);
        full.downLimit = 300; full.upLimit = 40; full.fallbackDown = 64; full.notifyType = 2;
        full.repeat = 3; full.warnEnabled = 1;
        FirewallRule stopped = rule(1, 3, 0, 1000, 0);
        stopped.downLimit = 500;
        rm.addRule(1, stopped, false);
        rm.addRule(1, full, true);
        rm.addRule(6, rule(6, 2, 0, 0, 0), true);

        RuleManager again = newManager();
        // Rules come back in the order they were added: stopped (id 3) before full (id 7).
        List<?> mobile = again.createList(1);
        assertEquals(2, mobile.size());
        assertEquals(fields(stopped), fields((FirewallRule) mobile.get(0)));
        assertEquals(fields(full), fields((FirewallRule) mobile.get(1)));
        assertEquals(1, again.createList(6).size());
        assertEquals(0, again.createList(2).size());

        // maxRuleId starts from the type itself
        assertEquals(7, again.maxRuleId(1));
        assertEquals(6, again.maxRuleId(6));
        assertEquals(2, again.maxRuleId(2));
        // firstActiveId: the stopped rule with a limit is skipped; a fallback alone counts
        assertEquals(7, again.firstActiveId(1));
        ((FirewallRule) mobile.get(1)).downLimit = 0;
        assertEquals(7, again.firstActiveId(1));
        ((FirewallRule) mobile.get(1)).fallbackDown = 0;
        assertEquals(0, again.firstActiveId(1));
    }

    @Test
    public void updateRuleCopiesEditsAndZeroQuotaOrUsageResetsCounters() {
        rm.createList(2);
        FirewallRule stored = rule(2, 4, 1, 1000000, 300000);
        stored.startTime = 200000;
        rm.addRule(2, stored, false);

        FirewallRule edit = rule(2, 4, 2, 2000000, 400000);
        edit.downLimit = 10; edit.upLimit = 20; edit.fallbackDown = 30; edit.notifyType = 3; edit.repeat = 1; edit.warnEnabled = 1;
        // Every compared field is copied from the edit, while startTime keeps 200000.
        rm.updateRule(edit, 2, 4);
        assertEquals(fields(edit), fields(stored));
        assertEquals(200000, stored.startTime);

        edit.quota = 0; // quota 0 wins over the usage carried in the edit
        rm.updateRule(edit, 2, 4);
        assertEquals(0, stored.lastUsed);
        assertEquals(200000, stored.startTime);

        edit.quota = 5000; edit.lastUsed = 0; // usage 0 restarts counting from nothing
        rm.updateRule(edit, 2, 4);
        assertEquals(0, stored.startTime);
    }

    @Test
    public void updateRunningRuleGrowsQuotaResetsUsageAndStops() {
        rm.createList(6);
        FirewallRule r = rule(6, 1, 1, 1000000, 800000);
        rm.addRule(6, r, true);
        startTetherRules();
        assertTrue(rm.isRunning(6, 1));

        // quota only grows, and only past the usage
        rm.updateRunningRule(rule(6, 1, 1, 900000, 800000), 6, 1);
        assertEquals(1000000, r.quota);
        rm.updateRunningRule(rule(6, 1, 1, 1500000, 800000), 6, 1);
        assertEquals(1500000, r.quota);

        // a new upload limit goes to the tethering limit file
        FirewallRule up = rule(6, 1, 1, 1500000, 800000);
        up.upLimit = 4000;
        rm.updateRunningRule(up, 6, 1);
        // A running tethering rule's upload limit is written as the first line of .wifitup.conf.
        assertEquals("4000", prefs.readFirstLine(dir + "/.wifitup.conf"));

        // usage 0 clears all three counters
        r.baseline = 77;
        up.lastUsed = 0;
        rm.updateRunningRule(up, 6, 1);
        assertEquals(0, r.lastUsed);
        assertEquals(0, r.startTime);
        assertEquals(0, r.baseline);

        // quota -1 takes the rule out of the running set, its state kept
        rm.updateRunningRule(rule(6, 1, 1, -1, 0), 6, 1);
        assertFalse(rm.isRunning(6, 1));
        // Stopping leaves the rule object at state 1.
        assertEquals(1, r.state);
    }

    @Test
    public void clearingTheWarningOfARunningRuleResetsTheStatusNotification() {
        rm.createList(6);
        FirewallRule r = rule(6, 1, 1, 1000000, 800000);
        r.warnEnabled = 1;
        rm.addRule(6, r, true);
        startTetherRules();
        prefs.sendNotification(ctx, r, true);

        // Clearing the forced warning on type 6 sets warnEnabled to 0 on the running rule and puts
        // the generic status title back.
        rm.clearForced(6);
        assertEquals(0, r.warnEnabled);
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10001);
        View v = n.contentView.apply(ctx, new FrameLayout(ctx));
        assertEquals("BWR is active ..", ((TextView) v.findViewById(ViewIds.titleText)).getText().toString());
    }

    @Test
    public void runningTickHandsRulesWithinHalfAMegabyteToTheUrgentTimer() {
        rm.createList(6);
        // near has 400,000 bytes left and far has 600,000; the 500,000-byte urgent threshold falls
        // between them.
        FirewallRule near = rule(6, 1, 1, 10000000, 9600000);
        FirewallRule far = rule(6, 2, 1, 10000000, 9400000);
        rm.addRule(6, near, false);
        rm.addRule(6, far, true);
        startTetherRules();
        assertEquals(2, rm.runningRules.size());

        // test0 has no readable counter: the tick keeps each rule's usage
        rm.runningTimer.onTick();
        assertEquals(9600000, near.lastUsed);
        assertEquals(9400000, far.lastUsed);
        assertTrue(rm.urgentRules.contains(near) && !rm.runningRules.contains(near));
        assertTrue(rm.runningRules.contains(far) && !rm.urgentRules.contains(far));
        assertTrue(rm.isRunning(6, 1));

        // usage reset on an urgent rule brings it back under the running timer
        rm.updateRunningRule(rule(6, 1, 1, 10000000, 0), 6, 1);
        // A running rule sits in exactly one of the two sets, so moving near back also takes it
        // out of urgentRules.
        assertTrue(rm.runningRules.contains(near) && !rm.urgentRules.contains(near));
        assertEquals(0, near.lastUsed);
    }
}
