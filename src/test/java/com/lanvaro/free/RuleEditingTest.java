/*
 * Runs the main screen, the rule editor and the rule service together: open writes rule files into
 * the app's files dir, builds BWR_main, and then builds Tservice from the start intent the screen
 * issued, so both load the same files. Edits take the host's route: the screen's start-for-result
 * intent builds rule_activity, and save hands the editor's result back with receiveResult. The
 * table rows, the stored file and the service's rule manager are then checked. Dialogs are reached
 * as the latest alert dialog, and each click is followed by idling the main looper so the
 * listener's work is done before any assertion.
 */
package com.lanvaro.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.core.ViewIds;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 3, 4 and 6: adding and editing rules through rule_activity, and the rule menus. */
@RunWith(RobolectricTestRunner.class)
public class RuleEditingTest {
    /**
     * One mobile rule (n:1) with a 2,000,000,000-byte quota, run-out rate 256 and wt:1. The
     * trailing newline matches the stored files, which hold one rule per line.
     */
    static final String MOBILE_RULE = "i:2;n:1;d:-1;u:0;fd:256;nt:3;a:2000000000;r:0;e:0;fs:1;wt:1;sv:1\n";
    BWR_main main;
    Tservice svc;

    /**
     * The service's rule manager owns wall-clock timers; cancelling them stops ticks from one test
     * running into the next. svc is still null when a test failed before open.
     */
    @After
    public void stopServiceTimers() {
        if (svc == null) return;
        if (svc.ruleManager.runningTimer != null) svc.ruleManager.runningTimer.cancelTimer();
        if (svc.ruleManager.urgentTimer != null) svc.ruleManager.urgentTimer.cancelTimer();
    }

    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    static String read(String name) throws Exception {
        File f = file(name);
        // A missing file reads as the empty string, the same as a file emptied by a removal.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes the rule files, opens the main screen and starts the service it asks for, as the host would. */
    void open(String... nameAndRules) throws Exception {
        // Arguments come in name, content pairs, so their count must be even. The files are
        // written before the screen is built, so the screen and the service both load them at
        // start.
        for (int i = 0; i < nameAndRules.length; i += 2)
            Files.write(file(nameAndRules[i]).toPath(), nameAndRules[i + 1].getBytes(StandardCharsets.UTF_8));
        main = Robolectric.buildActivity(BWR_main.class).setup().get();
        // The screen asks for its service on create, and building Tservice from that very intent
        // gives it whatever the screen put there.
        Intent started = shadowOf(main).getNextStartedService();
        svc = Robolectric.buildService(Tservice.class, started).create().startCommand(0, 1).get();
        idle();
    }

    TableLayout table() {
        return main.findViewById(ViewIds.ruleTable);
    }

    String rowText(int row, int line) {
        LinearLayout data = (LinearLayout) ((TableRow) table().getChildAt(row)).getChildAt(1);
        return ((TextView) data.getChildAt(line)).getText().toString();
    }

    /**
     * Only the newest dialog is reachable, so each test opens dialogs in the order it then uses
     * them.
     */
    static Dialog latest() {
        return ShadowAlertDialog.getLatestDialog();
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(ViewIds.dialogMessage)).getText().toString();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    /** The editor the main screen asked for, built from its intent as the host would. */
    rule_activity editor(ShadowActivity.IntentForResult request) {
        rule_activity ed = Robolectric.buildActivity(rule_activity.class, request.intent).setup().get();
        idle();
        return ed;
    }

    /** Clicks Save and, when the editor finished, hands its result back through the launcher's path. */
    void save(rule_activity ed, ShadowActivity.IntentForResult request) {
        ed.findViewById(ViewIds.saveButton).performClick();
        // receiveResult matches the request intent to its request code and delivers the result to
        // BWR_main. A refused form leaves the editor unfinished, so nothing is delivered and its
        // error dialog stays the latest.
        if (ed.isFinishing()) shadowOf(main).receiveResult(request.intent, shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
        idle();
    }

    /** Long-click on the row opens the rule menu. */
    Dialog menu(int row) {
        table().getChildAt(row).performLongClick();
        idle();
        return latest();
    }

    @Test
    public void addButtonCreatesRuleShownStoredAndKeptByService() throws Exception {
        open();
        main.findViewById(ViewIds.addButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(rule_activity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(2, request.intent.getIntExtra("requestCode", 0));

        rule_activity ed = editor(request);
        // A new rule opens with a 1000 MB quota; 2000 MB is then stored as 2,000,000,000 bytes.
        assertEquals("1000", ((EditText) ed.findViewById(ViewIds.amountInput)).getText().toString());
        ((EditText) ed.findViewById(ViewIds.amountInput)).setText("2000");
        ((EditText) ed.findViewById(ViewIds.runOutRateInput)).setText("256");
        save(ed, request);
        assertEquals(Activity.RESULT_OK, shadowOf(ed).getResultCode());

        assertEquals(1, table().getChildCount());
        assertEquals("Data: " + new Preferences().formatBytes(2000000000L), rowText(0, 0));
        assertEquals("1 built-in Rules", ((TextView) main.findViewById(ViewIds.ruleCountLabel)).getText().toString());
        // The first rule with a quota on an access network is watched from the start.
        String stored = read(".mobr.conf");
        assertTrue(stored, stored.startsWith("i:2;n:1;d:-1;u:0;fd:256;nt:3;a:2000000000;r:0;e:0;fs:1;wt:1;"));
        // The service holds the new rule as mobile rule id 2, with its quota in bytes.
        assertEquals(2000000000L, svc.ruleManager.findRule(1, 2).quota);

        // Here the one-rule limit applies: a second add starts no editor and shows a message, and
        // the table stays at one row.
        main.findViewById(ViewIds.addButton).performClick();
        idle();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertTrue(message(latest()).startsWith("BW ruler can not manage more than 1 rules"));
        assertEquals(1, table().getChildCount());
    }

    @Test
    public void editorOpensFilledAndSavesOnlyValidValues() throws Exception {
        open(".mobr.conf", MOBILE_RULE);
        // The menu's edit button starts the editor with this row's rule; its stored 2,000,000,000
        // bytes show as 2000 MB.
        click(menu(0), ViewIds.watcherEditButton);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, request.intent.getIntExtra("requestCode", 0));
        rule_activity ed = editor(request);
        EditText amount = ed.findViewById(ViewIds.amountInput);
        assertEquals("2000", amount.getText().toString());
        assertEquals("256", ((EditText) ed.findViewById(ViewIds.runOutRateInput)).getText().toString());
        assertTrue(((CheckBox) ed.findViewById(ViewIds.ruleRepeat)).isChecked());

        // An empty quota and one below 3 MB are both refused; each time the editor stays open, so
        // the same request can be saved again.
        amount.setText("");
        save(ed, request);
        assertEquals("Wrong Quota Value", message(latest()));
        amount.setText("2");
        save(ed, request);
        assertEquals("Quota is out of range [3MB-50GB]", message(latest()));
        assertFalse(ed.isFinishing());

        // 3000 MB is stored as 3,000,000,000 bytes, and the file still holds one line, so the edit
        // replaced the rule rather than adding one.
        amount.setText("3000");
        save(ed, request);
        assertEquals(Activity.RESULT_OK, shadowOf(ed).getResultCode());
        assertEquals("Data: " + new Preferences().formatBytes(3000000000L), rowText(0, 0));
        // The stored rule takes the new quota and keeps what the form does not show (watched, repeat).
        String stored = read(".mobr.conf");
        assertTrue(stored, stored.startsWith("i:2;n:1;d:-1;u:0;fd:256;nt:3;a:3000000000;r:0;e:0;fs:1;wt:1;"));
        assertEquals(1, stored.split("\n").length);
    }

    @Test
    public void watchShowsRuleInStatusNotificationAndUnwatchTakesItOut() throws Exception {
        // A connected wifi network on the made-up interface test0, so the running rule is counted.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi NetworkInfo. The loop then finds its Network and names that Network's
        // interface test0, since link properties are set per Network, not per type.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("test0");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        for (Network net : cm.getAllNetworks())
            if (cm.getNetworkInfo(net).getType() == ConnectivityManager.TYPE_WIFI) shadowOf(cm).setLinkProperties(net, link);
        // An enabled, unwatched wifi rule; the wifi tab is opened so that row 0 is this rule.
        open(".wifir.conf", "i:3;n:2;d:-1;u:0;fd:-1;nt:0;a:1000000000;r:0;e:1;fs:0;wt:0;sv:1\n");
        main.findViewById(ViewIds.wifiTab).performClick();
        idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        Dialog m = menu(0);
        // The watch button's label follows wt: WATCH RULE while it is 0, UNWATCH RULE after
        // watching.
        assertEquals("WATCH RULE", ((TextView) m.findViewById(ViewIds.watchButton)).getText().toString());
        click(m, ViewIds.watchButton);
        assertEquals("Do you want to watch this rule  in the status bar?", message(latest()));
        click(latest(), ViewIds.dialogOkButton);
        assertTrue(read(".wifir.conf").contains(";wt:1;"));
        // After a counting tick, the status notification carries the watched rule's title.
        svc.ruleManager.runningTimer.onTick(); // the service's counting tick
        assertEquals("Wifi Access Rule Stats", statusTitle(nm));

        m = menu(0);
        assertEquals("UNWATCH RULE", ((TextView) m.findViewById(ViewIds.watchButton)).getText().toString());
        click(m, ViewIds.watchButton);
        assertEquals("Do you want to unwatch this rule ?", message(latest()));
        click(latest(), ViewIds.dialogOkButton);
        assertTrue(read(".wifir.conf").contains(";wt:0;"));
        // Unwatching puts the generic title back at once, and the next tick keeps it.
        assertEquals("BWR is active ..", statusTitle(nm));
        svc.ruleManager.runningTimer.onTick();
        assertEquals("BWR is active ..", statusTitle(nm));
    }

    /**
     * Notification 10001 is the one the service keeps in the foreground; its RemoteViews are
     * inflated to read the title.
     */
    static String statusTitle(NotificationManager nm) {
        Notification n = shadowOf(nm).getNotification(10001);
        View v = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) v.findViewById(ViewIds.titleText)).getText().toString();
    }

    @Test
    public void menuResetsUsageAndRemovesRuleOnlyAfterConfirming() throws Exception {
        open(".mobr.conf", "i:2;n:1;d:-1;u:0;fd:-1;nt:0;a:2000000000;r:500000;e:0;fs:0;wt:0;sv:1\n");
        Preferences p = new Preferences();
        assertEquals(p.formatBytes(500000), rowText(0, 1));

        Dialog m = menu(0);
        // Reset is offered while the rule has usage: it is visible at 500,000 bytes and gone once
        // r is 0.
        assertEquals(View.VISIBLE, m.findViewById(ViewIds.resetButton).getVisibility());
        click(m, ViewIds.resetButton);
        assertTrue(read(".mobr.conf").contains(";r:0;"));
        assertEquals(p.formatBytes(0), rowText(0, 1));
        assertEquals(View.GONE, menu(0).findViewById(ViewIds.resetButton).getVisibility());

        // The menu just opened to check the reset button is still the latest dialog, so its remove
        // button is the one clicked.
        click(latest(), ViewIds.removeRuleButton);
        Dialog confirm = latest();
        assertEquals("Do you really want to remove this rule ?", message(confirm));
        // Cancelling the confirmation leaves both the row and the stored rule.
        click(confirm, ViewIds.dialogCancelButton);
        assertEquals(1, table().getChildCount());
        assertTrue(read(".mobr.conf").startsWith("i:2;"));

        click(menu(0), ViewIds.removeRuleButton);
        click(latest(), ViewIds.dialogOkButton);
        assertEquals(0, table().getChildCount());
        assertEquals("", read(".mobr.conf"));
        assertEquals("0 built-in Rules", ((TextView) main.findViewById(ViewIds.ruleCountLabel)).getText().toString());
    }

    /** Picks an option of the remove-rules dialog and clicks OK once; returns the dialog. */
    Dialog removeRules(int option) {
        // option is the id of one radio button in the dialog that the remove-rules button opens;
        // OK is clicked once, and the dialog is returned for a second click.
        main.findViewById(ViewIds.removeRulesButton).performClick();
        idle();
        Dialog d = latest();
        ((RadioButton) d.findViewById(option)).setChecked(true);
        click(d, ViewIds.removeOkButton);
        return d;
    }

    @Test
    public void removeRulesDialogActsOnTheSecondClick() throws Exception {
        open(".mobr.conf", "i:2;n:1;d:-1;u:0;fd:-1;nt:0;a:2000000000;r:0;e:1;fs:0;wt:0;sv:1\n",
                ".wifir.conf", "i:3;n:2;d:-1;u:0;fd:-1;nt:0;a:2000000000;r:0;e:1;fs:0;wt:0;sv:1\n");

        // Stop this network's rules: the first click only warns, also after a dialog left by back.
        assertTrue(svc.ruleManager.isRunning(1, 2));
        // cancel() stands in for back. The next dialog must warn again rather than act, so a click
        // in a dismissed dialog does not count toward the second.
        removeRules(ViewIds.stopRulesOption).cancel();
        idle();
        Dialog d = removeRules(ViewIds.stopRulesOption);
        assertTrue(d.isShowing());
        assertEquals(View.VISIBLE, d.findViewById(ViewIds.removeWarning).getVisibility());
        assertTrue(read(".mobr.conf").contains(";e:1;"));
        // The second OK acts: this network's rule is stored off and dropped by the service, while
        // the wifi rule keeps e:1.
        click(d, ViewIds.removeOkButton);
        assertFalse(d.isShowing());
        assertTrue(read(".mobr.conf").contains(";e:0;"));
        assertFalse(svc.ruleManager.isRunning(1, 2)); // the service no longer counts it
        assertTrue(read(".wifir.conf").contains(";e:1;"));

        // Disable all rules.
        d = removeRules(ViewIds.disableAllOption);
        assertTrue(read(".wifir.conf").contains(";e:1;"));
        click(d, ViewIds.removeOkButton);
        assertTrue(read(".wifir.conf").contains(";e:0;"));

        // Remove this network's rules.
        d = removeRules(ViewIds.removeRulesOption);
        assertEquals(1, table().getChildCount());
        click(d, ViewIds.removeOkButton);
        assertEquals(0, table().getChildCount());
        assertEquals("", read(".mobr.conf"));
        assertTrue(read(".wifir.conf").startsWith("i:3;"));
        assertEquals("1 built-in Rules", ((TextView) main.findViewById(ViewIds.ruleCountLabel)).getText().toString());

        // OK on the now empty network closes the dialog; remove-all still warns first.
        assertFalse(removeRules(ViewIds.stopRulesOption).isShowing());
        d = removeRules(ViewIds.removeAllOption);
        assertTrue(read(".wifir.conf").startsWith("i:3;"));
        click(d, ViewIds.removeOkButton);
        assertEquals("", read(".wifir.conf"));
        assertEquals("0 built-in Rules", ((TextView) main.findViewById(ViewIds.ruleCountLabel)).getText().toString());
    }
}
