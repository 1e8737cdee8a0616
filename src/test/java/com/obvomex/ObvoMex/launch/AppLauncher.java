/*
 * Runs the app's launcher activity under Robolectric against the test backend, follows each
 * activity it starts in turn, prints the final screen's view tree and, if asked, saves that screen
 * as a PNG. main runs the one test method through JUnitCore and turns its result into the exit
 * status. The test starts the backend, resolves the launcher activity from the manifest, and can
 * save a seed user's session named by -Duser. It then builds and settles each activity in turn.
 * After each settle it looks for the next started intent, and only the last activity is dumped and
 * drawn.
 */
package com.obvomex.ObvoMex.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import com.obvomex.ObvoMex.TestBackend;

import server.BackendServer;

/**
 * Starts the app the way a launcher does (MAIN/LAUNCHER intent from the manifest), under Robolectric,
 * prints what the screen shows and, with -Dscreenshot=FILE.png, saves a PNG of the window.
 * Not a test (no *Test name): run with `mvn -q test-compile exec:exec@run-app`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    /**
     * Running through JUnitCore gives launch the RobolectricTestRunner environment; failure traces
     * go to stderr and the exit code is 0 only on success.
     */
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        // Started before any activity is built, so requests made during the launch have a backend
        // to reach.
        BackendServer backend = TestBackend.start();
        System.out.println("backend stand-in: " + backend.baseUrl());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the MAIN/LAUNCHER intent through the package manager from the manifest; null
        // ends the run without a failure.
        ResolveInfo ri = app.getPackageManager().resolveActivity(launch, 0);
        if (ri == null) {
            System.out.println("the application started; no MAIN/LAUNCHER activity is declared in the manifest yet");
            return;
        }
        System.out.println("launcher activity: " + ri.activityInfo.name);
        // Pins the intent to the resolved class, so the activity receives an explicit launch
        // intent.
        launch.setClassName(app.getPackageName(), ri.activityInfo.name);

        // -Duser=NAME: that seed user's session is saved, as after a sign-in on an earlier run
        String user = System.getProperty("user", "");
        if (!user.isEmpty()) {
            for (com.google.gson.JsonElement e : backend.store().list("users")) {
                com.google.gson.JsonObject u = e.getAsJsonObject();
                // Users with other names are skipped; each user whose username matches is saved.
                if (!user.equals(u.get("username").getAsString())) continue;
                com.google.gson.JsonObject saved = new com.google.gson.JsonObject();
                // Only the id, the username and the token are copied into the saved user.
                for (String key : new String[]{"_id", "username", "access_token"}) saved.add(key, u.get(key));
                com.obvomex.ObvoMex.AppSession.getInstance().setMainUser(com.obvomex.ObvoMex.utils.ConversionHelper
                        .objectFromJson(saved.toString(), com.obvomex.ObvoMex.api.model.response.MainUser.class));
                System.out.println("saved session: " + user);
            }
        }

        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
        // setup runs the activity through create, start and resume, as a real launch would.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        settle();
        // each screen the shown one starts comes up in turn, as Android brings it to the front
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null; ) {
            System.out.println("started: " + next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(nextClass, next).setup().get();
            settle();
        }

        View root = activity.getWindow().getDecorView();
        // The sizes come from the layout at the configured qualifiers of 360x640 dp at xhdpi.
        System.out.println("screen " + root.getWidth() + "x" + root.getHeight() + " px, title \"" + activity.getTitle() + "\":");
        dump(root, 1, activity.getResources());

        String shot = System.getProperty("screenshot");
        if (shot != null && !shot.isEmpty()) {
            // Bitmap.createBitmap rejects a zero width or height, so this needs the root to have
            // been laid out.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (OutputStream out = new FileOutputStream(shot)) {
                // PNG is lossless, so the quality value of 100 does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + shot);
        }
    }

    /** Lets posted work, delays and background calls settle (2 s of simulated time, real waits for background threads). */
    private static void settle() throws InterruptedException {
        // Alternating short simulated idles with real sleeps lets results from background threads
        // reach the main looper and run on a later step.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    private static void dump(View v, int depth, Resources res) {
        // Views that are not visible are skipped along with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // Ids with no resource entry name throw NotFoundException; such a view is printed
            // without a name.
            try { sb.append(" #").append(res.getResourceEntryName(v.getId())); } catch (Resources.NotFoundException ignored) { }
        }
        // A TextView's text is printed only when it is not empty.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" \"").append(((TextView) v).getText()).append('"');
        // The bounds are left and top within the parent, then width x height in pixels.
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, res);
        }
    }
}
