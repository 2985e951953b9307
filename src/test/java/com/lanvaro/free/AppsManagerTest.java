/*
 * Each test installs a fixed set of packages, seeds the two list files and opens apps_activity the
 * way the main screen does. It then drives the activity with long clicks on rows or table labels
 * and with buttons in the latest dialog. Results are read back from the table rows, the list
 * files, the broadcasts sent and the activity's finishing state. Apply takes effect only after the
 * app list has loaded and, when the full set changes, only for a paying user.
 */
package com.lanvaro.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.core.ViewIds;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The apps manager, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppsManagerTest {
    /**
     * Uids of the installed apps; moveApp takes a uid as its first argument.
     */
    static final int NEWS = 10101, GAME = 10102, NOTES = 10103, WHATSAPP = 10104;
    Application app;
    File files;

    @Before
    public void installAppsAndLists() throws Exception {
        app = RuntimeEnvironment.getApplication();
        files = app.getFilesDir();
        // Four packages request INTERNET and one does not, so the offline app must never be
        // listed.
        install("com.example.news", "News", NEWS, true);
        install("com.example.game", "Game", GAME, true);
        install("com.example.notes", "Notes", NOTES, true);
        install("com.whatsapp", "WhatsApp", WHATSAPP, true);
        install("com.example.offline", "Offline", 10105, false);
        // Seeds the lists: fullTable shows .full.conf, ruleTable shows .block.conf, and blockTable
        // shows every other internet app.
        write(".full.conf", "com.example.news\n");
        write(".block.conf", "com.example.game\n");
        // The list loads in a BackgroundTask: run it in place, its result then waits on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void unpaid() {
        // BillingClient.testPurchase is static, so it is cleared to keep a purchase from leaking
        // into the next test.
        BillingClient.testPurchase = null;
    }

    @Test
    public void loadsInternetAppsIntoTheirTables() {
        apps_activity apps = open();
        assertEquals(List.of("News"), labels(apps, ViewIds.fullTable));
        assertEquals(List.of("Game"), labels(apps, ViewIds.ruleTable));
        List<String> rule = labels(apps, ViewIds.blockTable);
        assertTrue(rule.toString(), rule.contains("Notes") && rule.contains("WhatsApp"));
        assertFalse(rule.contains("Offline"));
    }

    @Test
    public void movesAppsThenApplyWritesBothListsAndTurnsTheFirewallOn() throws Exception {
        // A purchase is needed because this test changes the full set.
        BillingClient.testPurchase = new Purchase("bwr_main_sub", 1, "token");
        apps_activity apps = open();
        apps.findViewById(ViewIds.fullLabel).performLongClick();
        // The full table's label offers bulk moves; afterwards News sits in blockTable.
        click(ViewIds.dialogNegativeButton, "Move all to Rule");
        assertEquals(List.of(), labels(apps, ViewIds.fullTable));
        row(apps, ViewIds.blockTable, "Notes").performLongClick();
        // Notes moves from blockTable to fullTable through its row's own dialog.
        click(ViewIds.dialogPositiveButton, "Move to Full");
        assertEquals(List.of("Notes"), labels(apps, ViewIds.fullTable));
        assertTrue(labels(apps, ViewIds.blockTable).contains("News"));
        // Turns the firewall on, so apply sends the enable broadcast with 1, followed by FW_DO.
        apps.findViewById(ViewIds.firewallCheck).performClick();

        apps.findViewById(ViewIds.applyButton).performClick();
        // Runs whatever apply posted to the main thread before the files and broadcasts are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.example.notes\n", read(".full.conf"));
        assertEquals("com.example.game\n", read(".block.conf"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("BW_RULER.APPS.FW_ENABLE", sent.get(0).getAction());
        assertEquals(1, sent.get(0).getIntExtra("enable", -1));
        assertEquals("BW_RULER.APPS.FW_DO", sent.get(1).getAction());
        assertTrue(new Preferences().isAppFirewallActive(app));
        assertTrue(apps.isFinishing());
    }

    @Test
    public void applyWithFirewallOffSendsOnlyTheDisable() throws Exception {
        apps_activity apps = open();
        row(apps, ViewIds.ruleTable, "Game").performLongClick();
        // Moving Game out of ruleTable empties .block.conf; the firewall stays off, so the only
        // broadcast carries enable 0.
        click(ViewIds.dialogNegativeButton, "Move to Rule");
        apps.findViewById(ViewIds.applyButton).performClick();
        // The full set is unchanged, so an unpaid user may apply.
        assertEquals("", read(".block.conf"));
        assertEquals("com.example.news\n", read(".full.conf"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(0, sent.get(0).getIntExtra("enable", -1));
        assertFalse(new Preferences().isAppFirewallActive(app));
    }

    @Test
    public void applyWithChangedFullSetWhileUnpaidShowsTheUnlock() throws Exception {
        apps_activity apps = open();
        apps.findViewById(ViewIds.ruleLabel).performLongClick();
        // Moves Game into fullTable, which then holds News and Game, so the full set changes.
        click(ViewIds.dialogPositiveButton, "Move all to Full");
        assertEquals(2, labels(apps, ViewIds.fullTable).size());
        assertEquals(List.of(), labels(apps, ViewIds.ruleTable));

        apps.findViewById(ViewIds.applyButton).performClick();

        // The unlock dialog appears instead, and nothing is written, broadcast or finished.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(ViewIds.unlockGroup));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("com.example.news\n", read(".full.conf"));
        assertEquals("com.example.game\n", read(".block.conf"));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertFalse(apps.isFinishing());
    }

    @Test
    public void applyWaitsForTheAppListToLoad() throws Exception {
        List<Runnable> loads = new ArrayList<>();
        // The load is only collected here, so the first apply happens before the list exists and
        // is ignored.
        apps_activity apps = open(loads::add);
        apps.findViewById(ViewIds.applyButton).performClick();
        assertEquals("com.example.news\n", read(".full.conf"));
        assertEquals("com.example.game\n", read(".block.conf"));
        assertFalse(apps.isFinishing());

        // Running the load and idling delivers its result; now apply writes the unchanged lists
        // and finishes.
        loads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        apps.findViewById(ViewIds.applyButton).performClick();
        assertEquals("com.example.news\n", read(".full.conf"));
        assertTrue(apps.isFinishing());
    }

    @Test
    public void moveAppRefusesProtectedPackagesForBlock() {
        apps_activity apps = open();
        // A refused move returns null, leaves the app where it was and shows a warning titled with
        // the package name.
        assertNull(apps.moveApp(WHATSAPP, 3, 2));
        assertTrue(names(apps.ruleApps).contains("com.whatsapp"));
        assertFalse(names(apps.blockedApps).contains("com.whatsapp"));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("com.whatsapp", text(warning, ViewIds.dialogTitle));
        assertEquals("Can't block this APP as it may be used in urgency purposes", text(warning, ViewIds.dialogMessage));
        // After three seconds of looper time, the warning has closed by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(warning.isShowing());

        // Full to Rule takes a protected app; Full to Block refuses it and keeps it in Full.
        assertNotNull(apps.moveApp(WHATSAPP, 3, 1));
        assertNull(apps.moveApp(WHATSAPP, 1, 2));
        assertTrue(names(apps.fullApps).contains("com.whatsapp"));
        assertFalse(names(apps.blockedApps).contains("com.whatsapp"));

        // Other apps may be blocked from either table.
        assertEquals("com.example.notes", apps.moveApp(NOTES, 3, 2).packageName);
        assertEquals("com.example.news", apps.moveApp(NEWS, 1, 2).packageName);
        // Moved apps are appended after the entry already loaded from .block.conf.
        assertEquals(List.of("com.example.game", "com.example.notes", "com.example.news"), names(apps.blockedApps));
    }

    @Test
    public void ruleAppsMayNotJoinFiveFullSpeedApps() throws Exception {
        StringBuilder full = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            install("com.example.full" + i, "Full" + i, 10200 + i, true);
            full.append("com.example.full").append(i).append('\n');
        }
        // Replaces .full.conf so that five apps already run at full speed.
        write(".full.conf", full.toString());
        apps_activity apps = open();
        // The long click shows the limit message instead of moving Notes, so both tables keep
        // their sizes.
        row(apps, ViewIds.blockTable, "Notes").performLongClick();
        assertEquals("Only 5 apps are allowed to run full speed.\n\nOtherwise increase the speed of the rule you created.",
                text(ShadowDialog.getLatestDialog(), ViewIds.dialogMessage));
        assertEquals(5, labels(apps, ViewIds.fullTable).size());
        assertTrue(labels(apps, ViewIds.blockTable).contains("Notes"));
    }

    apps_activity open() {
        return open(Runnable::run);
    }

    /** Opens the apps manager from the main screen; its app list loads on the given executor. */
    apps_activity open(Executor load) {
        // Robolectric records started activities rather than launching them, so the intent from
        // the main screen's button is taken and used to build apps_activity directly.
        BWR_main main = Robolectric.buildActivity(BWR_main.class).setup().get();
        main.findViewById(ViewIds.appsManagerButton).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(apps_activity.class.getName(), started.getComponent().getClassName());
        // Set on each call, so a test can hold the load back by passing a collecting executor.
        ShadowPausedAsyncTask.overrideExecutor(load);
        apps_activity apps = Robolectric.buildActivity(apps_activity.class, started).setup().get();
        // Delivers the load result posted to the main looper, then drops earlier broadcasts so
        // tests see only the ones that follow.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearBroadcastIntents();
        return apps;
    }

    /**
     * Checks the button's text and visibility first, so a test fails on a wrong or hidden button
     * rather than clicking it.
     */
    static void click(int button, String text) {
        TextView b = ShadowDialog.getLatestDialog().findViewById(button);
        assertEquals(text, b.getText().toString());
        assertEquals(View.VISIBLE, b.getVisibility());
        b.performClick();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static List<String> labels(apps_activity apps, int table) {
        List<String> out = new ArrayList<>();
        TableLayout t = apps.findViewById(table);
        for (int i = 0; i < t.getChildCount(); i++) out.add(label(t.getChildAt(i)));
        return out;
    }

    /** A row is a TableRow holding a LinearLayout of the icon and the label. */
    static String label(View row) {
        // TableRow is a LinearLayout subclass, hence the cast; in the inner layout child 0 is the
        // icon and child 1 is the label.
        return ((TextView) ((LinearLayout) ((LinearLayout) row).getChildAt(0)).getChildAt(1)).getText().toString();
    }

    static View row(apps_activity apps, int table, String label) {
        TableLayout t = apps.findViewById(table);
        for (int i = 0; i < t.getChildCount(); i++) if (label.equals(label(t.getChildAt(i)))) return t.getChildAt(i);
        // A missing row fails the test with its label.
        throw new AssertionError(label + " not in table");
    }

    static List<String> names(List<?> entries) {
        List<String> out = new ArrayList<>();
        for (Object e : entries) out.add(((AppEntry) e).packageName);
        return out;
    }

    static void install(String pkg, String label, int uid, boolean internet) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.processName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        // The offline package is installed without this permission, which keeps it out of all
        // three tables.
        if (internet) info.requestedPermissions = new String[] {Manifest.permission.INTERNET};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    void write(String name, String text) throws Exception {
        Files.writeString(new File(files, name).toPath(), text);
    }

    String read(String name) throws Exception {
        return Files.readString(new File(files, name).toPath());
    }
}
