/*
 * Tests TrafficThrottle and Preferences by comparing the shell scripts they produce against exact
 * expected text. The tc tests build into the temporary folder and read back the bwfile written
 * there. The iptables tests point the data dir at captureDir, so each root-shell run leaves its
 * script in run.out, which ran() reads and then deletes. setUp makes AsyncTask work run inline,
 * and the main looper is idled where work is posted back.
 */
package com.lanvaro.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Throttling. Every interface is the made-up "test0". The scripts that the root shell
 * would run against the host's iptables are caught instead: see {@link #captureDir()}.
 */
@RunWith(RobolectricTestRunner.class)
public class ThrottleTest {
    /**
     * A fresh folder for each test, so bwfile, run and run.out never carry over from one test to
     * the next.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask background work runs on the calling thread, so a test need only idle the main
        // looper for what that work posts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void writesTheTcScriptOfEachMode() throws Exception {
        File dir = tmp.getRoot();
        Preferences limits = new Preferences();
        limits.setDataDir(dir.getPath());
        // Stores limits for tethering networks 6, 7 and 8 in the same data dir. Mode 2's basic
        // script below turns them into classes 15 to 17 with fw handles 1006 to 1008.
        limits.setTetherLimit(6, 300);
        limits.setTetherLimit(7, 400);
        limits.setTetherLimit(8, 500);
        // basic is the opening for new mode 1: handle 1 and a 5600kbit root class even at speed
        // 2000, while new mode 8 gets handle 8 at 10000. q prefixes a qdisc line under a class of
        // handle 1.
        String basic = setup(1, 5600), q = "tc q add dev test0 parent 1:";

        // Mode 0 only tears down. After the opening lines it deletes the root qdisc again,
        // whatever new mode is given.
        assertEquals(basic + "tc q del dev test0 root || true \n", build(dir, 0, 1, 2000));
        assertEquals(setup(8, 10000) + "tc q del dev test0 root || true \n", build(dir, 0, 8, 2000));
        // A second build on the same throttle writes its own script only.
        TrafficThrottle twice = new TrafficThrottle(dir.getPath(), app);
        // The mode-1 lines from this first call must not survive into the second script, so each
        // build rewrites bwfile rather than appending to it.
        twice.buildCommands(1, 6, "test0", 2000, 2000);
        twice.buildCommands(0, 1, "test0", 2000, 2000);
        assertEquals(basic + "tc q del dev test0 root || true \n", Files.readString(new File(dir, "bwfile").toPath()));

        // Mode 1 with new mode 6 at 2000 adds only class 14 at prio 1, with rate and ceil both
        // equal to the speed, plus its qdisc.
        assertEquals(setup(6, 10000)
                + "tc c add dev test0 parent 6:1 classid 6:14 htb prio 1 rate 2000kbit ceil 2000kbit overhead 32 \n"
                + "tc q add dev test0 parent 6:14 handle 14:  htb \n", build(dir, 1, 6, 2000));

        // In this template, %1$d is the handle, %2$d the guaranteed rate and %3$d the ceiling of
        // classes 13 and 12. Port 53 traffic is filtered into class 12. Basic mode 2 at 20000
        // fills it with 1, 5432 and 5600, and advanced new mode 7 at 2000 fills it with 7, 9700
        // and 10000.
        String shared = "tc q add dev test0 parent %1$d:14 handle 14:  htb \n"
                + "tc c add dev test0 parent %1$d:1 classid %1$d:13 htb prio 0 rate %2$dkbit ceil %3$dkbit  overhead 32 \n"
                + "tc q add dev test0 parent %1$d:13 handle 13:  htb \n"
                + "tc c add dev test0 parent %1$d:1 classid %1$d:12 htb prio 0 rate %2$dkbit ceil %3$dkbit  overhead 32 \n"
                + "tc q add dev test0 parent %1$d:12 handle 12:  htb \n"
                + "tc f add dev test0 parent %1$d: protocol ip prio 0 u32 match ip dport 53 0xffff flowid %1$d:12 \n";
        // Basic mode 2 gives each tethering network its own class, fed by the tethering packets'
        // marks (1000 + network id, see applyPreroutingMark) at that network's stored limit.
        assertEquals(basic + "tc c add dev test0 parent 1:1 classid 1:14 htb prio 0 rate 1700kbit ceil 2000kbit overhead 32 \n"
                + String.format(shared, 1, 5432, 5600)
                + "tc c add dev test0 parent 1:1 classid 1:15 htb prio 0 rate 300kbit ceil 300kbit  overhead 32 \n" + q + "15 handle 15:  htb \n"
                + "tc c add dev test0 parent 1:1 classid 1:16 htb prio 0 rate 400kbit ceil 400kbit  overhead 32 \n" + q + "16 handle 16:  htb \n"
                + "tc c add dev test0 parent 1:1 classid 1:17 htb prio 0 rate 500kbit ceil 500kbit  overhead 32 \n" + q + "17 handle 17:  htb \n"
                + "tc f add dev test0 parent 1: prio 1 handle 1000 fw  flowid 1:12 \n"
                + "tc f add dev test0 parent 1: prio 1 handle 1006 fw  flowid 1:15 \n"
                + "tc f add dev test0 parent 1: prio 1 handle 1007 fw  flowid 1:16 \n"
                + "tc f add dev test0 parent 1: prio 1 handle 1008 fw  flowid 1:17 \n", build(dir, 2, 2, 20000));
        // Advanced mode 2 has no per-tethering classes: their ten slots stay blank lines.
        assertEquals(setup(7, 10000) + "tc c add dev test0 parent 7:1 classid 7:14 htb prio 0 rate 1700kbit ceil 2000kbit overhead 32 \n"
                + String.format(shared, 7, 9700, 10000) + " \n".repeat(10), build(dir, 2, 7, 2000));

        // Mode 3 with new mode 3 also uses handle 1 at 5600. Its classes have distinct priorities:
        // 14 at 3, 13 at 1 with 1200kbit, 15 at 4 with 100kbit, and 12 at 2. Ports 443 and 80 are
        // filtered into class 12 alongside port 53.
        assertEquals(basic + "tc c add dev test0 parent 1:1 classid 1:14 htb prio 3 rate 1700kbit ceil 2000kbit overhead 32 \n"
                + q + "14 handle 14:  htb \n"
                + "tc c add dev test0 parent 1:1 classid 1:13 htb prio 1 rate 1200kbit ceil 2000kbit  overhead 32 \n"
                + q + "13 handle 13:  htb \n"
                + "tc f add dev test0 parent 1: protocol ip prio 0 u32 match ip dport 53 0xffff flowid 1:12 \n"
                + "tc c add dev test0 parent 1:1 classid 1:15 htb prio 4 rate 100kbit ceil 100kbit  overhead 32 \n"
                + q + "15 handle 15:  htb \n"
                + "tc c add dev test0 parent 1:1 classid 1:12 htb prio 2 rate 1700kbit ceil 2000kbit  overhead 32 \n"
                + q + "12 handle 12:  htb \n"
                + "tc f add dev test0 parent 1: protocol ip prio 1 u32 match ip dport 443 0xffff flowid 1:12 \n"
                + "tc f add dev test0 parent 1: protocol ip prio 1 u32 match ip dport 80 0xffff flowid 1:12 \n", build(dir, 3, 3, 20000));
    }

    @Test
    public void scalesRuleSpeedsToTcRatesTenfoldInBasicModesOnly() throws Exception {
        File dir = tmp.getRoot();
        // Mode 1's class 14 carries the device speed: {rule speed, full speed, new_mode, tc rate}.
        long[][] cases = {{2000, 2000, 1, 200}, {25005, 25005, 2, 2500}, {5608, 5608, 1, 5608},
                {2000, 2000, 6, 2000}, {10000, 10000, 8, 10000}, {0, 1000, 1, 700}, {0, 1000, 7, 700}};
        for (long[] c : cases) {
            // Index 3 is the first line after setup's three, which is mode 1's class 14 line.
            String rate = build(dir, 1, (int) c[2], c[0], c[1]).split("\n")[3];
            // The regex keeps only the rate and ceil values, so prio and class id are not
            // compared. The case array in the message identifies a failing row.
            assertEquals(Arrays.toString(c), c[3] + "kbit ceil " + c[3] + "kbit", rate.replaceAll(".* rate (\\S+) ceil (\\S+) .*", "$1 ceil $2"));
        }
    }

    @Test
    public void onAnUnrootedDeviceThrottlingTouchesNothing() throws Exception {
        File dir = captureDir();
        TrafficThrottle throttle = new TrafficThrottle(dir.getPath(), app);
        // These calls pin that, without a root shell that runs the script, applyThrottle leaves
        // the data dir empty and never reaches the run script.
        throttle.applyThrottle(2, 7, "test0", 2000, 2000);
        throttle.applyThrottle(1, 1, "test0", 2000, 2000);
        assertArrayEquals(new String[0], dir.list());
        assertFalse(new File(tmp.getRoot(), "run.out").exists());
    }

    @Test
    public void iptablesMarkScriptsRunThroughTheRootShell() throws Exception {
        File dir = captureDir();
        AppsManagerTest.install("com.example.video", "Video", 10301, true);
        AppsManagerTest.install("com.example.call", "Call", 10302, true);
        // Uids are marked in the file's order: call (10302) comes first, then video (10301).
        Files.writeString(new File(dir, ".full.conf").toPath(), "com.example.call\ncom.example.video\n");
        Preferences prefs = new Preferences();
        prefs.setDataDir(dir.getPath());

        // Mode 2 on test0 rebuilds bwr_post hooked to POSTROUTING and marks each listed uid 1000.
        // The app's own uid is inserted with -I, so its CLASSIFY to 1:12 sits ahead of the
        // appended marks.
        prefs.applyAppQosAsync(app, 2, "test0");
        // Lets what the async call posted to the main looper finish before run.out is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\niptables -tmangle -F bwr_post || true\n"
                + "iptables -t mangle -D POSTROUTING -o test0 -j bwr_post || true\n"
                + "iptables -t mangle -X bwr_post || true \n"
                + "iptables -t mangle -N bwr_post\n"
                + "iptables -t mangle -I POSTROUTING -o test0 -j bwr_post\n"
                + "iptables -t mangle  -A bwr_post  -m owner --uid-owner 10302 -j MARK --set-mark 1000\n"
                + "iptables -t mangle  -A bwr_post  -m owner --uid-owner 10301 -j MARK --set-mark 1000\n"
                + "iptables -t mangle  -I bwr_post  -m owner --uid-owner " + android.os.Process.myUid() + " -j CLASSIFY --set-class 1:12\n", ran());
        // No iptpostfile is left in the data dir after the run.
        assertFalse(new File(dir, "iptpostfile").exists());

        // Network 7 gives mark 1007, the same 1000-plus-id handle that mode 2's fw filters match.
        // ran() is called right after, with no idle.
        prefs.applyPreroutingMark(7, "test0");
        // The teardown unlinks the very jump that the next lines insert, so reruns do not stack.
        assertEquals("\niptables -tmangle -F bwr_pre || true\n"
                + "iptables -t mangle -D PREROUTING -i test0 -j bwr_pre || true\n"
                + "iptables -t mangle -X bwr_pre || true\n"
                + "iptables -t mangle -N bwr_pre || true\n"
                + "iptables -t mangle -I PREROUTING -i test0 -j bwr_pre\n"
                + "iptables -t mangle -I bwr_pre -i test0 -j MARK --set-mark 1007\n", ran());
        assertFalse(new File(dir, "iptprefile").exists());
    }

    /**
     * A data dir "run d" beside a script "run". The app runs its scripts as "sh DIR/NAME 2" in the
     * root shell: with the space, sh runs "run" with "d/NAME" as its first argument, and "run"
     * only copies the app's script to run.out. So the host's iptables and tc are never called.
     */
    File captureDir() throws Exception {
        // $0 is the path of run and $1 is "d/NAME", so "$0 $1" rejoins them into the app's real
        // script path, and the copy lands beside run as run.out.
        Files.writeString(tmp.newFile("run").toPath(), "cp \"$0 $1\" \"$0.out\"\n");
        return tmp.newFolder("run d");
    }

    /**
     * Reads and deletes run.out, so the next assertion sees only the next run. It throws if
     * nothing ran.
     */
    String ran() throws Exception {
        File out = new File(tmp.getRoot(), "run.out");
        String text = Files.readString(out.toPath());
        out.delete();
        return text;
    }

    /**
     * The three opening lines of every build: drop any root qdisc, add an htb root with handle id
     * whose unclassified traffic defaults to class 14, and add root class id:1 at max kbit.
     */
    static String setup(int id, int max) {
        return "tc q del dev test0 root || true \n"
                + "tc q add dev test0 root handle " + id + ": htb  default 14  r2q 10 \n"
                + "tc c add dev test0 parent " + id + ": classid " + id + ":1 htb rate " + max + "kbit overhead 32 \n";
    }

    String build(File dir, int mode, int newMode, long speed) throws Exception {
        // Uses the same value for the rule speed and the full speed. The five-argument form is
        // there for cases where they differ.
        return build(dir, mode, newMode, speed, speed);
    }

    String build(File dir, int mode, int newMode, long real, long full) throws Exception {
        // A new TrafficThrottle for each build, so nothing carries over from earlier builds. The
        // result is whatever bwfile holds afterwards.
        new TrafficThrottle(dir.getPath(), app).buildCommands(mode, newMode, "test0", real, full);
        return Files.readString(new File(dir, "bwfile").toPath());
    }
}
