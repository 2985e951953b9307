/*
 * Each test drives one piece through its public calls and checks the observable result under
 * Robolectric, whose paused main looper lets the timer test see posted ticks before they run. Tag
 * and Recorder are minimal coroutine context elements and completions. IdService answers the
 * proxy's transactions inside the same process, so each call runs synchronously on the test
 * thread.
 */
package app.adid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import app.billing.TimeoutRunnable;
import app.core.ItemInfo;
import app.core.NotificationChannels;
import app.core.RepeatingTimer;
import app.coroutine.CoroutineContextElement;
import app.coroutine.CoroutineContextKey;
import app.coroutine.EmptyCoroutineContext;
import app.coroutine.StartCoroutineKt;

import com.lanvaro.free.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library pieces: app.coroutine, the advertising-id proxy over a Binder, app.core.RepeatingTimer,
 * app.billing.TimeoutRunnable, app.core.NotificationChannels and Preferences.getNetworkTypeInfo.
 * In package app.adid because the proxy's constructor is package-private (as the GMS Stub's
 * asInterface would call it).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Two distinct key objects: elements under different keys coexist in one context, while a
     * second element under the same key replaces the first.
     */
    private static final CoroutineContext.Key<Tag> KEY_A = new CoroutineContext.Key<Tag>() {};
    private static final CoroutineContext.Key<Tag> KEY_B = new CoroutineContext.Key<Tag>() {};

    /**
     * A context element whose key is chosen per instance; the name shows which instance a lookup
     * returned.
     */
    private static final class Tag extends CoroutineContextElement {
        final String name;

        Tag(CoroutineContext.Key<Tag> key, String name) {
            super(key);
            this.name = name;
        }
    }

    /**
     * A completion that records every value passed to resumeWith, in order, so a test can see
     * whether, how often and with what the coroutine finished.
     */
    private static final class Recorder implements Continuation<Object> {
        final CoroutineContext context;
        final List<Object> results = new ArrayList<>();

        Recorder(CoroutineContext context) {
            this.context = context;
        }

        @Override public CoroutineContext getContext() { return context; }

        @Override public void resumeWith(Object result) { results.add(result); }
    }

    @Test
    public void startCoroutineRunsTheBlockAndResumesTheCompletion() {
        Tag tag = new Tag(KEY_A, "job");
        Recorder done = new Recorder(tag);
        // The block gets "block" as its receiver and a continuation whose context is done's, so it
        // finds the job tag: "block" + " in " + "job" gives "block in job", which is returned at
        // once and passed to done.
        StartCoroutineKt.startCoroutine((Function2<Object, Object, Object>) (receiver, cont) ->
                receiver + " in " + ((Tag) ((Continuation<?>) cont).getContext().get(KEY_A)).name, "block", done);
        assertEquals(List.of("block in job"), done.results);

        // A block that suspends resumes the completion only when its continuation is resumed.
        List<Continuation<Object>> saved = new ArrayList<>();
        Recorder later = new Recorder(EmptyCoroutineContext.INSTANCE);
        StartCoroutineKt.startCoroutine((Function2<Object, Object, Object>) (receiver, cont) -> {
            saved.add((Continuation<Object>) cont);
            // Returning the suspended marker tells startCoroutine that the result comes later,
            // through the saved continuation.
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }, null, later);
        assertTrue(later.results.isEmpty());
        saved.get(0).resumeWith("resumed");
        assertEquals(List.of("resumed"), later.results);

        // A block that throws hands the failure to the completion.
        Recorder failed = new Recorder(EmptyCoroutineContext.INSTANCE);
        StartCoroutineKt.startCoroutine((Function2<Object, Object, Object>) (receiver, cont) -> {
            throw new IllegalStateException("boom");
        }, null, failed);
        assertEquals(1, failed.results.size());
        // The recorded value is a failure result, and throwOnFailure rethrows the original
        // exception from it.
        assertEquals("boom", assertThrows(IllegalStateException.class, () -> ResultKt.throwOnFailure(failed.results.get(0))).getMessage());
    }

    @Test
    public void contextElementsAndKeysCombineLookUpRemoveAndFold() {
        Tag a = new Tag(KEY_A, "a");
        Tag b = new Tag(KEY_B, "b");
        CoroutineContext empty = EmptyCoroutineContext.INSTANCE;
        // A single element acts as a context that holds only itself.
        assertSame(a, a.get(KEY_A));
        assertNull(a.get(KEY_B));
        assertSame(a, a.minusKey(KEY_B));
        assertNull(a.minusKey(KEY_A).get(KEY_A));
        // Adding the empty context in either order returns the same instance.
        assertSame(a, a.plus(empty));
        assertSame(a, empty.plus(a));
        assertNull(empty.get(KEY_A));
        assertSame(empty, empty.minusKey(KEY_A));
        // Folding over the empty context never calls the function, so the initial value comes
        // back.
        assertEquals("start", empty.fold("start", (acc, e) -> acc + "!"));

        // fold visits a before b: ">" + "a" + "b" gives ">ab".
        CoroutineContext ab = a.plus(b);
        assertSame(a, ab.get(KEY_A));
        assertSame(b, ab.get(KEY_B));
        // Removing one of two elements leaves the other element itself as the context.
        assertSame(b, ab.minusKey(KEY_A));
        assertEquals(">ab", ab.fold(">", (acc, e) -> acc + ((Tag) e).name));
        assertEquals("a2", ((Tag) ab.plus(new Tag(KEY_A, "a2")).get(KEY_A)).name); // same key replaces

        // A key made over a base key counts as a sub key of it and casts through its function.
        CoroutineContextKey sub = new CoroutineContextKey(KEY_A, e -> e instanceof Tag ? e : null) {};
        CoroutineContextKey subOfSub = new CoroutineContextKey(sub, e -> e) {};
        // A sub key matches itself and the base key at the root of its chain, but subOfSub does
        // not match sub, the key it was built over.
        assertTrue(sub.isSubKeyOf(KEY_A) && sub.isSubKeyOf(sub) && subOfSub.isSubKeyOf(KEY_A));
        assertFalse(sub.isSubKeyOf(KEY_B) || subOfSub.isSubKeyOf(sub));
        // tryCast runs the element through the given function: the Tag passes, and an element
        // under another key gives null.
        assertSame(a, sub.tryCast(a));
        assertNull(sub.tryCast(new CoroutineContextElement(KEY_B) {}));
    }

    /**
     * Both sides use this interface token; enforceInterface on the service side throws if the data
     * parcel carries a different one.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** The service side, as the advertising-id service's Stub answers the proxy's transactions. */
    private static final class IdService extends Binder {
        boolean limited;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1:
                    if (limited) {
                        // With the flag set, the reply carries the exception instead of an id, and
                        // the proxy side rethrows it.
                        reply.writeException(new SecurityException("tracking limited"));
                    } else {
                        reply.writeNoException();
                        reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                    }
                    return true;
                case 2:
                    // Reads the flag as an int through ParcelUtil, so any nonzero value means
                    // true.
                    limited = ParcelUtil.readBoolean(data);
                    reply.writeNoException();
                    ParcelUtil.writeBoolean(reply, limited);
                    return true;
                case 6:
                    reply.writeNoException();
                    ParcelUtil.writeBoolean(reply, limited);
                    return true;
                default:
                    return false;
            }
        }
    }

    @Test
    public void advertisingIdProxyTalksToTheServiceThroughTheBinder() throws Exception {
        IdService service = new IdService();
        // A local Binder's transact calls onTransact directly on this thread, so no service
        // binding is needed.
        AdvertisingIdServiceProxy proxy = new AdvertisingIdServiceProxy(service);
        assertSame(service, proxy.asBinder());
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", proxy.getId());
        assertFalse(proxy.isLimitAdTrackingEnabled());
        // Setting the flag returns the echoed value; from then on code 1 answers with the
        // exception.
        assertTrue(proxy.setLimitAdTrackingEnabled(true));
        assertTrue(proxy.isLimitAdTrackingEnabled());
        // The service's exception comes back through the reply.
        assertEquals("tracking limited", assertThrows(SecurityException.class, proxy::getId).getMessage());
        // Clearing the flag echoes false and resets the service's own field.
        assertFalse(proxy.setLimitAdTrackingEnabled(false));
        assertFalse(service.limited);
    }

    @Test
    public void timeoutRunnableCancelsOnlyAnUnfinishedTask() throws Exception {
        AtomicInteger timeouts = new AtomicInteger();
        FutureTask<String> slow = new FutureTask<>(() -> "late");
        // The task was never run, so TimeoutRunnable cancels it and calls the callback exactly
        // once.
        new TimeoutRunnable(slow, timeouts::incrementAndGet).run();
        assertTrue(slow.isCancelled());
        assertEquals(1, timeouts.get());

        FutureTask<String> finished = new FutureTask<>(() -> "done");
        finished.run();
        new TimeoutRunnable(finished, timeouts::incrementAndGet).run();
        // A finished task and an already cancelled one are left alone and do not fire the
        // callback, so the count stays at 1.
        new TimeoutRunnable(slow, timeouts::incrementAndGet).run(); // already cancelled
        assertEquals("done", finished.get());
        assertEquals(1, timeouts.get());

        FutureTask<String> noCallback = new FutureTask<>(() -> "late");
        // A null callback is accepted: the task is still cancelled and nothing throws.
        new TimeoutRunnable(noCallback, null).run();
        assertTrue(noCallback.isCancelled());
    }

    /** Waits up to five seconds for a timer's tick to be posted to the paused main looper. */
    private static boolean tickQueued() throws InterruptedException {
        // The timer posts from another thread, so this polls every 10 ms, up to 500 times, until
        // the main looper holds a message.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        return !shadowOf(Looper.getMainLooper()).isIdle();
    }

    @Test
    public void aQueuedLastTickStopsOnlyItsOwnTimer() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        RepeatingTimer timer = new RepeatingTimer() {
            @Override public void onTick() { ticks.incrementAndGet(); }
        };
        // Cancelled while its one tick waits on the main thread.
        timer.scheduleTimer(0, 60000, true);
        assertTrue(tickQueued());
        // Cancelled after its tick is already posted; idle then runs or drops what was posted, so
        // the next part starts with an empty queue.
        timer.cancelTimer();
        shadowOf(Looper.getMainLooper()).idle();
        // Scheduled anew while the earlier timer's tick waits: both ticks run, the new timer's too.
        int before = ticks.get();
        timer.scheduleTimer(0, 60000, true);
        assertTrue(tickQueued());
        // Rescheduled while the first tick waits: the loop idles until both that tick and the new
        // one due after 300 ms have run, and the 60000 ms period keeps a third tick from arriving
        // in time.
        timer.scheduleTimer(300, 60000, false);
        for (int i = 0; i < 500 && ticks.get() < before + 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(before + 2, ticks.get());
        timer.cancelTimer();
    }

    @Test
    public void notificationChannelIsCreatedOnTheNotificationManager() {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The channel from NotificationChannels is registered, then read back by its id to check
        // that its name and importance survived.
        nm.createNotificationChannel(NotificationChannels.createNotificationChannel("bwr_rules", "Rule alerts", NotificationManager.IMPORTANCE_HIGH));
        NotificationChannel channel = nm.getNotificationChannel("bwr_rules");
        assertEquals("Rule alerts", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }

    @Test
    public void networkTypeInfoNamesEachTelephonyNetworkType() {
        // types and labels are parallel arrays: types[i] must yield labels[i], and LTE falls to
        // the same "Unknown" as NETWORK_TYPE_UNKNOWN.
        int[] types = {TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_UNKNOWN, TelephonyManager.NETWORK_TYPE_LTE};
        String[] labels = {"GSM - GPRS", "GSM - EDGE", "UMTS", "CDMA", "CDMA - EVDO 0", "CDMA - EVDO A",
                "CDMA - 2000", "UMTS - HSDPA", "UMTS - HSUPA", "UMTS - HSPA", "Unknown", "Unknown"};
        Preferences prefs = new Preferences();
        for (int i = 0; i < types.length; i++) {
            ItemInfo info = prefs.getNetworkTypeInfo(types[i]);
            // The label is trimmed before comparing, so surrounding spaces do not matter, and the
            // failure message names the failing type.
            assertEquals("type " + types[i], labels[i], info.label.trim());
            assertEquals(0, info.width);
            assertEquals(0, info.height);
        }
    }
}
