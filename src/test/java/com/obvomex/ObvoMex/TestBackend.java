package com.obvomex.ObvoMex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvomex.ObvoMex.utils.SharedPref;

import org.robolectric.RuntimeEnvironment;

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
        BackendServer server = BackendServer.start();
        SharedPref.getInstance(RuntimeEnvironment.getApplication()).setApiBaseUrl(server.baseUrl());
        forgetSession();
        return server;
    }

    /** Clears AppSession's in-memory copies (the stored ones go with each test's application). */
    public static void forgetSession() throws Exception {
        com.obvomex.ObvoMex.ui.activity.FeedActivity.logout();
        // the purchases the store reported live on in the process too
        com.obvomex.ObvoMex.InAppItemsBean.getInstance().setPurchasedItems(null);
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
