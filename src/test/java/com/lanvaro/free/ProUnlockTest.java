/*
 * Tests the unlock gate that a speed rule hits when its box is checked: while the app is unpaid
 * and locked, the box is unchecked and an unlock dialog offers an ad or a purchase. Before each
 * test one mobile rule with id 1 is written to .mobr.conf and the static tab fields are reset, and
 * After puts back the static billing and ad-load hooks. A rule counts as started only through a
 * run-rule broadcast for id 1, and the paid state is the BWR_PREMIUM_APP preference, 0 or 1.
 */
package com.lanvaro.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import app.core.LicenseManager;
import app.core.ViewIds;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The pro unlock: a mobile rule with a download speed needs a subscription or the
 * rewarded-ad unlock. The billing and ad stand-ins answer unpaid / "network error" (code 2).
 */
@RunWith(RobolectricTestRunner.class)
public class ProUnlockTest {
    private static final String SPEED_RULE = "i:1;n:1;d:512;u:0;fd:0;nt:3;a:5000000;r:0;e:0;fs:1;wt:0;sv:0";
    private Application app;

    @Before
    public void seedSpeedRule() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The tab state is static, so it is reset before the activity is built.
        BWR_main.selectedNetwork = 0;
        BWR_main.lastAccessNetwork = 0;
        BWR_main.lastTetherNetwork = 0;
        BWR_main.tetherMode = 0;
        File dir = app.getFilesDir();
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, ".mobr.conf"))) {
            w.write(SPEED_RULE + "\n");
        }
    }

    @After
    public void resetStandIns() {
        // Both hooks are static, so each test's setting goes back to no purchase and load error 2
        // before the next test.
        BillingClient.testPurchase = null;
        R0.c_2.testLoadErrorCode = 2;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BWR_main openMain() {
        BWR_main main = Robolectric.buildActivity(BWR_main.class).setup().get();
        idle(); // billing setup, purchase and product queries answer on the main looper
        return main;
    }

    private static CheckBox ruleBox(BWR_main main) {
        // The row is the view with id 1, the seeded rule's id, and its checkbox lies somewhere
        // inside it.
        View row = ((TableLayout) main.findViewById(ViewIds.ruleTable)).findViewById(1);
        return findBox(row);
    }

    /**
     * Depth-first search for the first CheckBox under v, returning null when there is none.
     */
    private static CheckBox findBox(View v) {
        if (v instanceof CheckBox) return (CheckBox) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CheckBox b = findBox(((ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        return null;
    }

    /** Checks the speed rule's box; an unpaid, locked app puts it back and opens the unlock dialog. */
    private static AlertDialog checkSpeedRule(BWR_main main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // box re-enabled after a previous try
        CheckBox box = ruleBox(main);
        box.performClick();
        assertFalse("a locked speed rule must not start", box.isChecked());
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dlg.isShowing());
        return dlg;
    }

    private int premium() {
        // A new Preferences is used on each call, so the value is whatever is stored at that
        // moment.
        return new Preferences().getPrefInt(app, "BWR_PREMIUM_APP");
    }

    /** The rule runs: BWR_main tells the rule service with this broadcast. */
    private long runBroadcasts() {
        // Recorded broadcasts accumulate over the whole test, so this counts every run of rule 1
        // since setup.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "BW_RULER_PRO.BW_RULER_RUN_RULE".equals(i.getAction()) && i.getIntExtra("rule_id", 0) == 1).count();
    }

    @Test
    public void adOptionWhoseAdFailsToLoadSaysSoAndKeepsTheRuleLocked() {
        BWR_main main = openMain();
        AlertDialog dlg = checkSpeedRule(main);
        ((RadioButton) dlg.findViewById(ViewIds.adOption)).setChecked(true);
        dlg.findViewById(ViewIds.positiveButton).performClick();
        // While the ad loads, the dialog shows its status line and progress, and its confirm
        // button stops taking clicks.
        assertEquals(View.VISIBLE, dlg.findViewById(ViewIds.statusText).getVisibility());
        assertEquals(View.VISIBLE, dlg.findViewById(ViewIds.progressIndicator).getVisibility());
        assertFalse(dlg.findViewById(ViewIds.positiveButton).isClickable());

        idle(); // the stand-in's load fails with code 2 (network error)
        assertEquals("Ad failed to load..", ShadowToast.getTextOfLatestToast());
        assertFalse(dlg.isShowing());
        // The failed load leaves every path closed: the prompt stays locked, the premium flag
        // stays 0 and there is no subscription.
        assertFalse(main.purchasePrompt.isUnlocked());
        assertEquals(0, premium());
        assertFalse(main.licenseChecker.isUserSubscribed());
        // Still locked: the next try asks again, and the rule was never started.
        checkSpeedRule(main);
        // Neither try sent a run broadcast for rule 1.
        assertEquals(0, runBroadcasts());
    }

    @Test
    public void thirdNoFillInARowUnlocksTheRuleAnyway() {
        // Load error 3 takes the no-fill path: the toasts count the retries down from 2, and the
        // third failure unlocks.
        R0.c_2.testLoadErrorCode = 3;
        BWR_main main = openMain();
        String[] toasts = {"Ad load failed.. unlock after 2-retries", "Ad load failed.. unlock after 1-retries", "Ready to go .."};
        for (String toast : toasts) {
            AlertDialog dlg = checkSpeedRule(main);
            ((RadioButton) dlg.findViewById(ViewIds.adOption)).setChecked(true);
            dlg.findViewById(ViewIds.positiveButton).performClick();
            idle();
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            assertFalse(dlg.isShowing());
        }
        assertEquals(0, premium()); // the reward unlocks this session only, not the subscription
        // After the wait re-enables the box, the click sticks and the rule runs once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ruleBox(main).performClick();
        assertTrue(ruleBox(main).isChecked());
        assertEquals(1, runBroadcasts());
    }

    @Test
    public void purchaseOptionOpensProDialogAndUnavailableBillingLeavesTheAppUnpaid() {
        BWR_main main = openMain();
        AlertDialog unlock = checkSpeedRule(main);
        ((RadioButton) unlock.findViewById(ViewIds.purchaseOption)).setChecked(true);
        unlock.findViewById(ViewIds.positiveButton).performClick();
        // Choosing purchase closes the unlock dialog and opens the pro dialog in its place.
        assertFalse(unlock.isShowing());

        AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(pro.isShowing());
        assertTrue(((TextView) pro.findViewById(ViewIds.proMessageText)).getText().toString().contains("Setting speed  is a pro feature"));
        // The yearly plan is hidden and the quarterly one is preselected.
        assertEquals(View.GONE, pro.findViewById(ViewIds.yearlyPlanOption).getVisibility());
        RadioButton quarterly = pro.findViewById(ViewIds.quarterlyPlanOption);
        assertTrue(quarterly.isChecked());
        assertEquals("3-days trial then  $3.58 /3-Months", quarterly.getText().toString());

        pro.findViewById(ViewIds.startSubButton).performClick();
        idle(); // the stand-in's purchase flow answers "billing unavailable"
        // The failed purchase closes the pro dialog without changing the paid state, so the next
        // check prompts again.
        assertFalse(pro.isShowing());
        assertEquals(0, premium());
        assertFalse(main.licenseChecker.isUserSubscribed());
        checkSpeedRule(main);
        assertEquals(0, runBroadcasts());
    }

    @Test
    public void purchaseQuerySetsThePremiumPreferenceFromTheBillingAnswer() {
        // A subscription that has lapsed: the stored flag says paid, billing finds no purchase.
        new Preferences().putPrefInt(app, "BWR_PREMIUM_APP", 1);
        BWR_main main = openMain();
        // Opening the activity already turns the stored 1 into 0.
        assertEquals(0, premium());
        AlertDialog unlock = checkSpeedRule(main);
        unlock.dismiss();

        // A pending purchase (state 2) is not paid either.
        BillingClient.testPurchase = new Purchase("bwr_main_sub", 2, "pending-token");
        // A separately built LicenseManager runs the same query, and idling delivers its answer.
        new LicenseManager("", app).startConnection(app);
        idle();
        assertEquals(0, premium());

        Purchase bought = new Purchase("bwr_main_sub", 1, "token");
        BillingClient.testPurchase = bought;
        LicenseManager license = new LicenseManager("", app);
        license.startConnection(app);
        idle();
        // Purchase state 1, unlike the pending state 2, counts as paid and sets the flag to 1.
        assertEquals(1, premium());
        assertTrue(license.isUserSubscribed());
        assertTrue("the purchase is acknowledged", bought.f());
        // The activity's own checker also reports subscribed, even though the query ran on another
        // LicenseManager.
        assertTrue(main.licenseChecker.isUserSubscribed());
        // Paid: the speed rule now starts without the unlock dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Once paid, the click keeps the box checked, opens no new dialog and sends one run
        // broadcast.
        ruleBox(main).performClick();
        assertTrue(ruleBox(main).isChecked());
        assertSame("no new unlock dialog", unlock, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, runBroadcasts());
    }
}
