package com.obvomex.ObvoMex.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the home tests share: a signed-in member with the community's settings as the stand-in
 * serves them, and the texts a screen shows.
 */
final class HomeTestSupport {
    private HomeTestSupport() {
    }

    /**
     * Signs maria in and loads the client settings (home screen, topics) from the stand-in, the
     * way the splash screen does. Play Billing never answers here, so the purchases are known to be
     * none; the location permission is granted so no permission prompt covers the screen.
     */
    static void signInMaria() {
        AppSession.getInstance().setCommunity(ConversionHelper.objectFromJson(
                "{\"id\":\"c1\",\"name\":\"Riverside Runners\"}", Community.class));
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(
                "{\"_id\":\"u100\",\"username\":\"maria\",\"access_token\":\"tok-maria\",\"level\":\"silver\"}", MainUser.class));
        Response client = AppDelegate.getAPIClient().requestSync(RequestType.GetObvoMexClient, RequestBuilder.getBuilder().build());
        AppSession.getInstance().setObvoMexClient((ObvoMexClient) client);
        InAppItemsBean.getInstance().setPurchasedItems(new HashMap<>());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Maria's session as the app keeps it between runs (her user with its token), the purchases
     * known to be none (Play Billing never answers here) and the location permission granted, so
     * no prompt covers the screens.
     */
    static void saveMaria() {
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(
                "{\"_id\":\"u100\",\"username\":\"maria\",\"access_token\":\"tok-maria\"}", MainUser.class));
        InAppItemsBean.getInstance().setPurchasedItems(new HashMap<>());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Starts the app at its launcher and follows it (once the session it starts is ready) to the
     * screen it opens, which must be of that class.
     */
    static <T extends Activity> T launch(Class<T> expected) throws InterruptedException {
        AppLauncherActivity launcher = Robolectric.buildActivity(AppLauncherActivity.class).setup().get();
        TestBackend.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        return follow(launcher, expected);
    }

    /** The screen the activity started last, which must be of that class, opened. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " opened nothing");
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened " + next.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Idles until the view shows that text; a timeout names the texts it shows. */
    static void waitFor(View root, String text) throws InterruptedException {
        try {
            TestBackend.idleUntil(() -> texts(root).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
    }

    /** The texts of the visible text views of the screen, in layout order. */
    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View view) {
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

    /** Taps the view showing this text (the nearest clickable view holding it). */
    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view under root showing this text (the nearest clickable view holding it). */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on screen: " + texts(root));
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) throw new AssertionError("\"" + text + "\" is not tappable");
        view.performClick();
    }

    private static View find(View view, String text) {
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
}
