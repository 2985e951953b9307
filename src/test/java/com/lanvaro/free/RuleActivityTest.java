/*
 * Drives rule_activity's form as the main screen would: open hands the editor a rule string with
 * the quota in MB, set types into one box, and save clicks Save and idles the main looper so the
 * resulting dialog or finish has happened. It then returns one string, either the rule given back
 * as the result, prefixed with "saved ", or the error dialog's text. Each test compares that
 * string, so an expected error message must match the dialog exactly, trailing spaces included.
 */
package com.lanvaro.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules of rule_activity's form: units, ranges per network kind, the upload band. */
@RunWith(RobolectricTestRunner.class)
public class RuleActivityTest {
    /** The editor as the main screen opens it for a rule (quota in MB, as editRule sends it). */
    static rule_activity open(int network, int quotaMb, int down, int up, int runOut) {
        // Fields: i rule id, n network kind, d down rate, u upload, fd run-out rate, a quota. For
        // example, open(1, 2000, -1, 0, -1) sends i:9;n:1;d:-1;u:0;fd:-1;nt:0;a:2000;... and the
        // saved rule carries a:2000000000.
        String rule = "i:9;n:" + network + ";d:" + down + ";u:" + up + ";fd:" + runOut + ";nt:0;a:" + quotaMb
                + ";r:0;e:0;rn:rule;fs:0;wt:0;sv:0";
        // requestCode 1 is the code the main screen sends when editing an existing rule; adding
        // sends 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), rule_activity.class)
                .putExtra("data_str", rule).putExtra("requestCode", 1);
        // setup() runs create, start and resume, so the form is filled from data_str and laid out;
        // the idle then runs callbacks posted during layout, such as the spinners' first
        // selection.
        rule_activity a = Robolectric.buildActivity(rule_activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static void set(rule_activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks Save: the rule returned to the main screen, or the error dialog's message. */
    static String save(rule_activity a) {
        a.findViewById(ViewIds.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A finishing editor accepted the form; the "result" extra of its result intent holds the
        // rule string with the quota converted to bytes.
        if (a.isFinishing()) return "saved " + shadowOf(a).getResultIntent().getStringExtra("result");
        // Otherwise the refusal is the most recent alert dialog, and its message view holds the
        // text the tests compare.
        Dialog d = ShadowAlertDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(ViewIds.dialogMessage)).getText().toString();
    }

    static void assertSaved(String fields, String outcome) {
        // Only a fragment is checked, so callers wrap it in semicolons to pin field boundaries;
        // the outcome doubles as the failure message, so a refused save shows its error text.
        assertTrue(outcome, outcome.startsWith("saved ") && outcome.contains(fields));
    }

    @Test
    public void unitsConvertDecimallyAndOthersGiveZero() {
        // Quota units are decimal and case is ignored: 5 GB is 5 × 10^9 bytes and 5 mb is 5 ×
        // 10^6; an unknown unit gives 0 instead of throwing. Rates come back in Kbps, so 2 Mbps is
        // 2000.
        rule_activity a = open(1, 1000, -1, 0, -1);
        assertEquals(5000000000L, a.parseQuotaBytes(5, "GB"));
        assertEquals(5000000L, a.parseQuotaBytes(5, "mb"));
        assertEquals(5000L, a.parseQuotaBytes(5, "KB"));
        assertEquals(0L, a.parseQuotaBytes(5, "TB"));
        assertEquals(2000, a.parseRateKbps(2, "Mbps"));
        assertEquals(300, a.parseRateKbps(300, "kbps"));
        assertEquals(0, a.parseRateKbps(300, "bps"));
    }

    @Test
    public void savingAnUnchangedQuotaRuleKeepsItsOptions() {
        // The quota spinner's first selection callback, on layout, leaves the daily and hourly
        // boxes as loaded (nt:0); the quota goes back in bytes.
        assertSaved(";nt:0;a:2000000000;", save(open(1, 2000, -1, 0, -1)));
    }

    @Test
    public void quotaRangeDependsOnNetworkKind() {
        // On an access network the quota, in MB, must lie in [3, 50000]: 2 is below the floor and
        // 50001 is above 50 GB, and both give the same message.
        rule_activity access = open(1, 1000, -1, 0, -1);
        set(access, ViewIds.amountInput, "2");
        assertEquals("Quota is out of range [3MB-50GB]", save(access));
        set(access, ViewIds.amountInput, "50001");
        assertEquals("Quota is out of range [3MB-50GB]", save(access));
        ((Spinner) access.findViewById(ViewIds.quotaMode)).setSelection(0, false);
        assertEquals("Invalid rule Settings", save(access)); // no quota and no rate: nothing to enforce
        ((Spinner) access.findViewById(ViewIds.quotaMode)).setSelection(1, false);
        set(access, ViewIds.amountInput, "3");
        // Back on quota mode 1, 3 MB is the lowest quota accepted and is stored as 3,000,000
        // bytes.
        assertSaved(";a:3000000;", save(access));

        // Tethering raises the floor to 20 MB but keeps the inclusive 50 GB ceiling. 50000 MB is
        // 50,000,000,000 bytes, more than an int holds.
        rule_activity tether = open(6, 1000, -1, 0, -1);
        set(tether, ViewIds.amountInput, "3");
        assertEquals("Quota is out of range [20MB-50GB]", save(tether));
        set(tether, ViewIds.amountInput, "50000");
        assertSaved(";a:50000000000;", save(tether));
    }

    @Test
    public void downloadAndRunOutRatesDependOnNetworkKind() {
        // Each access-network bound is probed one step outside it: the down rate must be 500 to
        // 10000 Kbps and the run-out rate 50 to 5600 Kbps.
        rule_activity access = open(1, 1000, 1000, 0, 100);
        set(access, ViewIds.rateInput, "499");
        assertEquals("Supported Minimum downstream speed is 500Kbps ", save(access));
        set(access, ViewIds.rateInput, "10001");
        assertEquals("Unsupported downstream rate value, try using the full speed option", save(access));
        set(access, ViewIds.rateInput, "500");
        set(access, ViewIds.runOutRateInput, "49");
        assertEquals("Run-out Rate must be at least 50kbps", save(access));
        set(access, ViewIds.runOutRateInput, "5601");
        assertEquals("Wrong runt-out rate value", save(access));
        set(access, ViewIds.runOutRateInput, "5600");
        assertSaved(";d:500;u:0;fd:5600;", save(access));

        // Tethering keeps the 500 to 10000 Kbps down range but asks for at least 256 Kbps of
        // run-out rate and allows up to 10000. So 5601, refused on an access network, is saved
        // here.
        rule_activity tether = open(6, 1000, 1000, 200, 300);
        set(tether, ViewIds.rateInput, "499");
        assertEquals("Supported Minimum -download- speed for tethering is 500Kbps ", save(tether));
        set(tether, ViewIds.rateInput, "10001");
        assertEquals("BW ruler cannot manage the configured Tethering download speed ", save(tether));
        set(tether, ViewIds.rateInput, "1000");
        set(tether, ViewIds.runOutRateInput, "255");
        assertEquals("Run-out Tethering download speed seems to be low , try to configure a value of 256Kbps", save(tether));
        set(tether, ViewIds.runOutRateInput, "10001");
        assertEquals("BW ruler cannot manage the configured run-out Tethering download speed ", save(tether));
        set(tether, ViewIds.runOutRateInput, "5601");
        assertSaved(";d:1000;u:200;fd:5601;", save(tether));
    }

    @Test
    public void tetheringUploadMustLieInTheBandOfTheDownloadRate() {
        // 2000 Kbps down gives the band [304, 560] Kbps.
        rule_activity a = open(6, 1000, 2000, 400, -1);
        assertEquals("400", ((EditText) a.findViewById(ViewIds.uploadInput)).getText().toString());
        set(a, ViewIds.uploadInput, "");
        // An empty upload is refused with its own message before the band is checked.
        assertEquals("Wrong upload speed Value ", save(a));
        String band = "UPLOAD SPEED : Considering your configured download speed and for a stable connection your tethering upload speed must be in [304Kbps - 560Kbps]";
        set(a, ViewIds.uploadInput, "303");
        // Both band edges are inclusive: 303 and 561 give the band message, while 560 saves.
        assertEquals(band, save(a));
        set(a, ViewIds.uploadInput, "561");
        assertEquals(band, save(a));
        set(a, ViewIds.uploadInput, "560");
        assertSaved(";d:2000;u:560;", save(a));

        // The upload unit may be Mbps: 8000 Kbps down gives [1056, 2064], and 2 Mbps is 2000 Kbps.
        a = open(6, 1000, 8000, 1500, -1);
        ((Spinner) a.findViewById(ViewIds.uploadUnit)).setSelection(1, false);
        set(a, ViewIds.uploadInput, "2");
        assertSaved(";d:8000;u:2000;", save(a));
    }
}
