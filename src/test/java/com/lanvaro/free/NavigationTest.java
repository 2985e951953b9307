/*
 * Drives the main activity under Robolectric with clicks and with swipes built from raw touch
 * events, then checks which network, tabs and rule rows are shown. Rule files are seeded into the
 * app files directory before each activity is built. The shown network and tether mode sit in
 * static BWR_main fields, which are reset before each test. Dialogs, started activities,
 * broadcasts and toasts are read back through shadows.
 */
package com.lanvaro.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.core.DrawableIds;
import app.core.ViewIds;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Switching networks, remembered across starts, and the about, info, share, settings and quit actions. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Before
    public void resetStatics() {
        // The tab state lives in static fields, which outlive one test's activity.
        BWR_main.selectedNetwork = 0;
        BWR_main.lastAccessNetwork = 0;
        BWR_main.lastTetherNetwork = 0;
        BWR_main.tetherMode = 0;
    }

    /**
     * Writes each line plus a newline into a file in the app files directory, replacing any
     * earlier content; mkdirs runs first because the directory may not exist yet.
     */
    private static void seed(String file, String... lines) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, file))) {
            for (String l : lines) w.write(l + "\n");
        }
    }

    /**
     * Only the values after i: and n: vary, and the tests pass them as a rule id and a network
     * number; rule(3, 2) gives a line starting "i:3;n:2;", and every other field is fixed.
     */
    private static String rule(int id, int net) {
        return "i:" + id + ";n:" + net + ";d:-1;u:-1;fd:0;nt:3;a:5000000;r:0;e:0;fs:1;wt:0;sv:0";
    }

    private static String text(BWR_main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Counts the direct children of the rule table, one per rule: the two seeded wifi access rules
     * give 2.
     */
    private static int rows(BWR_main main) {
        return ((TableLayout) main.findViewById(ViewIds.ruleTable)).getChildCount();
    }

    /** A swipe as the user makes it: touch events dispatched to the activity across the given view. */
    private static void swipe(BWR_main main, int viewId, boolean left) {
        // For a view 1000 px wide, a left swipe runs from x 900 through 500 to 100 and a right one
        // from 100 to 900, both at the view's vertical middle.
        int[] at = new int[2];
        View view = main.findViewById(viewId);
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f, fromX = view.getWidth() * (left ? 0.9f : 0.1f), toX = view.getWidth() - fromX;
        // A down, one move half way and an up, 10 ms apart and sharing one down time, are
        // dispatched through the activity so its gesture handling sees them.
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
        // Runs what the gesture posted, so the network label is already updated when the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsToggleAndSwipeSwitchNetworksAndTheShownOneComesBackOnNextStart() throws Exception {
        // Wifi access gets rules 3 and 4 and wifi tethering (network 6) gets rule 7; usb tethering
        // gets no file, hence its empty table below.
        seed(".wifir.conf", rule(3, 2), rule(4, 2));
        seed(".twifir.conf", rule(7, 6));
        ActivityController<BWR_main> first = Robolectric.buildActivity(BWR_main.class).setup();
        BWR_main main = first.get();
        View mobileTab = main.findViewById(ViewIds.mobileTab);

        main.findViewById(ViewIds.wifiTab).performClick();
        assertEquals("Wifi Access Connection", text(main, ViewIds.networkLabel));
        assertEquals(2, rows(main));
        assertEquals("3 built-in Rules", text(main, ViewIds.ruleCountLabel));
        assertEquals(DrawableIds.tabNormal, shadowOf(mobileTab.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.networkSettingsButton).getVisibility());

        // Toggle to tethering: the tethering tabs replace the access tabs, wifi tethering first.
        main.findViewById(ViewIds.tetherToggle).performClick();
        assertEquals("Wifi Tethering Connection", text(main, ViewIds.networkLabel));
        assertEquals(1, rows(main));
        // The mobile tab is hidden, not removed, so the View found before the toggle is checked
        // again later and shows as visible once the swipes leave tethering.
        assertEquals(View.GONE, mobileTab.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.usbTetherTab).getVisibility());

        // Swipes on the page: 6 -> 7 (left), back 7 -> 6 -> 3 (right, skipping 4 and 5).
        swipe(main, ViewIds.pageView, true);
        assertEquals("Usb Tethering Connection", text(main, ViewIds.networkLabel));
        assertEquals(0, rows(main));
        swipe(main, ViewIds.pageView, false);
        swipe(main, ViewIds.pageView, false);
        // Swiping right past wifi tethering, the first tethering network, returns to access mode
        // without a toggle.
        assertEquals("Bluetooth Access Connection", text(main, ViewIds.networkLabel));
        assertEquals(View.VISIBLE, mobileTab.getVisibility());

        // Toggle back and forth: each mode comes back on the network it was left on.
        main.findViewById(ViewIds.tetherToggle).performClick();
        // Tethering was last on 6 when the swipe crossed to 3, so this toggle shows wifi tethering
        // and the next one shows Bluetooth access.
        assertEquals("Wifi Tethering Connection", text(main, ViewIds.networkLabel));
        main.findViewById(ViewIds.tetherToggle).performClick();
        assertEquals("Bluetooth Access Connection", text(main, ViewIds.networkLabel));

        // Leave on wifi tethering; the next start shows it again.
        main.findViewById(ViewIds.tetherToggle).performClick();
        // The first activity is destroyed before a second is built, and the static fields are left
        // as they were; the second then shows wifi tethering with its one row and its tab.
        first.pause().stop().destroy();
        BWR_main again = Robolectric.buildActivity(BWR_main.class).setup().get();
        assertEquals("Wifi Tethering Connection", text(again, ViewIds.networkLabel));
        assertEquals(1, rows(again));
        assertEquals(View.VISIBLE, again.findViewById(ViewIds.wifiTetherTab).getVisibility());
    }

    /**
     * A phone screen of 411 by 891 dp at xxhdpi, so the button row is measured at phone width.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, so a word that wraps shows as two lines
    public void swipesOnAPhoneStepThroughTheTabbedNetworksOnlyAndBottomWordsFitOneLine() {
        BWR_main main = Robolectric.buildActivity(BWR_main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each button in the add button's row must fit its label on one line; the label is the
        // assertion message, so a failure names the word that wrapped.
        LinearLayout buttons = (LinearLayout) main.findViewById(ViewIds.addButton).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++)
            assertEquals(((Button) buttons.getChildAt(i)).getText().toString(), 1, ((Button) buttons.getChildAt(i)).getLineCount());

        // The rule-count line (bottom bar): 3 -> 6 and back, skipping 4 and 5, which have no tab.
        main.findViewById(ViewIds.bluetoothTab).performClick();
        swipe(main, ViewIds.ruleCountLabel, true);
        assertEquals("Wifi Tethering Connection", text(main, ViewIds.networkLabel));
        swipe(main, ViewIds.ruleCountLabel, false);
        assertEquals("Bluetooth Access Connection", text(main, ViewIds.networkLabel));

        // Across the middle of an empty page.
        main.findViewById(ViewIds.wifiTab).performClick();
        // From wifi access (2) a left swipe shows Bluetooth access (3), and a right swipe returns
        // to 2.
        swipe(main, ViewIds.pageView, true);
        assertEquals("Bluetooth Access Connection", text(main, ViewIds.networkLabel));
        swipe(main, ViewIds.pageView, false);
        assertEquals("Wifi Access Connection", text(main, ViewIds.networkLabel));
    }

    @Test
    public void aboutInfoShareSettingsAndQuit() throws Exception {
        seed(".wifir.conf", rule(3, 2));
        BWR_main main = Robolectric.buildActivity(BWR_main.class).setup().get();

        // The about texts are matched only by their end, a part and their start, so the rest of
        // the wording can change; only the version line must match whole.
        main.findViewById(ViewIds.infoButton).performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertTrue(((TextView) about.findViewById(ViewIds.aboutRootText)).getText().toString()
                .endsWith(" ► You can create multiple data plans per connection"));
        assertTrue(((TextView) about.findViewById(ViewIds.aboutHowToText)).getText().toString()
                .contains("click on the Teth/Net button"));
        assertTrue(((TextView) about.findViewById(ViewIds.aboutRulesText)).getText().toString()
                .startsWith(" ► BWR rules are data plans"));
        assertEquals("  Version : 1.0 (1)", ((TextView) about.findViewById(ViewIds.aboutVersionText)).getText().toString());
        about.findViewById(ViewIds.dialogOkButton).performClick();
        assertFalse(about.isShowing());

        // Info: adding a second rule on a network is refused with the info dialog.
        main.findViewById(ViewIds.wifiTab).performClick();
        // The refused add leaves only the one seeded row.
        main.findViewById(ViewIds.addButton).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals(1, rows(main));
        info.findViewById(ViewIds.dialogCancelButton).performClick();
        assertFalse(info.isShowing());

        // Sharing starts a chooser that wraps an ACTION_SEND intent, whose text is this package's
        // store page.
        main.findViewById(ViewIds.shareButton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lanvaro.free", send.getStringExtra(Intent.EXTRA_TEXT));

        // Network settings: the settings screen of the network shown.
        main.findViewById(ViewIds.networkSettingsButton).performClick();
        // The settings button follows the shown network: on wifi access it opens the wifi network
        // picker, and on wifi tethering, after the toggle, the tethering settings component.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(ViewIds.tetherToggle).performClick();
        main.findViewById(ViewIds.networkSettingsButton).performClick();
        assertEquals("com.android.settings.TetherSettings", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(ViewIds.quitButton).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void serviceMessagesNameEachNetwork() {
        BWR_main main = Robolectric.buildActivity(BWR_main.class).setup().get();
        int[] ids = {1, 2, 3, 6, 7, 8};
        String[] names = {"Mobile", "Wifi Access", "Bluetooth Access", "Wifi Tethering", "Usb Tethering", "Bluetooth Tethering"};
        for (int i = 0; i < ids.length; i++) {
            // Ids and names pair by index, and 4 and 5, which have no tab, are not sent.
            // setPackage keeps the broadcast within this app, and idling delivers it to the
            // activity's receiver before the toast is read; for id 6 the toast is "Cleaning Wifi
            // Tethering configuration rule..".
            Intent clean = new Intent("BW_RULER.TCONFIG.CLEAN_RULE").setPackage(main.getPackageName()).putExtra("network_id", ids[i]);
            main.sendBroadcast(clean);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Cleaning " + names[i] + " configuration rule..", ShadowToast.getTextOfLatestToast());
        }
    }
}
