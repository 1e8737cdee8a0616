package com.obvomex.ObvoMex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper the areas share: a user saved as signed in, the app started at its launcher and
 * followed to the screens it opens, and the texts a screen shows and taps on them.
 */
public final class Screens {
    private Screens() {
    }

    /** A user's session as the app keeps it between runs: the user with its token. */
    public static void saveUser(String id, String username, String token) {
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(
                "{\"_id\":\"" + id + "\",\"username\":\"" + username + "\",\"access_token\":\"" + token + "\"}", MainUser.class));
    }

    /** Maria (u100) saved as signed in. */
    public static void saveMaria() {
        saveUser("u100", "maria", "tok-maria");
    }

    /**
     * Starts the app at its launcher and follows it (once it has opened a screen) to that screen,
     * which must be of that class.
     */
    public static <T extends Activity> T launch(Class<T> expected) throws InterruptedException {
        return follow(Robolectric.buildActivity(AppLauncherActivity.class).setup().get(), expected);
    }

    /**
     * The screen the activity started last (once it has: answers may come first), which must be
     * of that class, opened.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        TestBackend.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened " + next.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The texts of the visible text views of the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The first view under view (all of it visible) showing exactly this text, or null. */
    public static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view of the screen showing this text (the nearest clickable view holding it). */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view under root showing this text (the nearest clickable view holding it). */
    public static void tap(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on screen: " + texts(root));
        tap(view);
    }

    /** Taps the view, or the nearest clickable view holding it. */
    public static void tap(View view) {
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) throw new AssertionError("not tappable");
        view.performClick();
    }

    /** The view of the left drawer of topics and shortcuts (the feed's or the home's), once it has one; else null. */
    public static View topicsDrawer(androidx.fragment.app.FragmentActivity screen) {
        androidx.fragment.app.Fragment drawer = screen.getSupportFragmentManager().findFragmentById(R.id.navDrawerContainerLayout);
        return drawer == null ? null : drawer.getView();
    }
}
