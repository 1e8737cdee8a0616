package com.obvomex.ObvoMex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvomex.ObvoMex.utils.SharedPref;

import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * Test helper: starts the backend stand-in in-process, points the app's API base address at it
 * and forgets the session a previous test left in the app's singletons.
 */
public final class TestBackend {
    private TestBackend() {
    }

    public static BackendServer start() throws Exception {
        // Robolectric's geocoder answers the old synchronous place search only after a long wait,
        // on the main thread that runs a location field's filter: the test device has none
        org.robolectric.shadows.ShadowGeocoder.setIsPresent(false);
        BackendServer server = BackendServer.start();
        SharedPref.getInstance(RuntimeEnvironment.getApplication()).setApiBaseUrl(server.baseUrl());
        endEarlierSessionStarts();
        forgetSession();
        return server;
    }

    /**
     * A session start that an earlier test left running asks the current client for the user, so
     * it would go on against this server and answer this test's screens: it ends first, and its
     * answers reach no one.
     */
    private static void endEarlierSessionStarts() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("session-start".equals(thread.getName())) thread.join(20000);
        }
        Field listener = AppDelegate.class.getDeclaredField("sessionListener");
        listener.setAccessible(true);
        listener.set(AppDelegate.getInstance(), new WeakReference<AppDelegate.SessionListener>(null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clears AppSession's in-memory copies (the stored ones go with each test's application), the
     * feed's ready session and the purchases the store last listed.
     */
    public static void forgetSession() throws Exception {
        com.obvomex.ObvoMex.ui.activity.FeedActivity.logout();
        InAppItemsBean.getInstance().setPurchasedItems(null);
        for (Field f : AppSession.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
                    && !java.util.Map.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                f.set(AppSession.getInstance(), null);
            }
        }
    }

    /** Runs the main looper until the condition holds (background calls answer on it). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
