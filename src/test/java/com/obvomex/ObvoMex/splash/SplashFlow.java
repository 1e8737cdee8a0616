package com.obvomex.ObvoMex.splash;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: drives the start as a user does, from the launcher to the splash and its forms.
 */
final class SplashFlow {
    private SplashFlow() {
    }

    /** Starts the launcher with no saved user and follows it through the feed to the splash. */
    static ActivityController<SplashActivity> splashFromLauncher() throws InterruptedException {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the launcher opens the feed, which starts the session and sends a signed-out user on
        com.obvomex.ObvoMex.ui.activity.FeedActivity feed = com.obvomex.ObvoMex.Screens.launch(com.obvomex.ObvoMex.ui.activity.FeedActivity.class);
        TestBackend.idleUntil(() -> shadowOf(feed).peekNextStartedActivity() != null);
        Intent next = shadowOf(feed).getNextStartedActivity();
        if (!SplashActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the launcher opened " + next.getComponent().getClassName());
        }
        return Robolectric.buildActivity(SplashActivity.class, next).setup();
    }

    /** The page the splash container shows (the splash, a form or a web page). */
    static Fragment page(SplashActivity activity) {
        return activity.getContainerFragment().getChildFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
    }

    /** Opens the splash's registration form and registers with these details. */
    static void register(SplashActivity splash, String username, String email, String password) {
        click(splash, R.id.btnRegister);
        type(splash, R.id.etRegisterUsername, username);
        type(splash, R.id.etRegisterEmail, email);
        type(splash, R.id.etRegisterPassword, password);
        click(splash, R.id.btnRegister);
    }

    /** Opens the splash's sign-in form and signs in with this username or email and password. */
    static void signIn(SplashActivity splash, String usernameOrEmail, String password) {
        click(splash, R.id.btnLogin);
        type(splash, R.id.etLoginUserNameOrEmail, usernameOrEmail);
        type(splash, R.id.etLoginPassword, password);
        click(splash, R.id.btnLogin);
    }

    /** The message of the dialog the screen shows now, or null. */
    static String dialogMessage(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ButtonDialogFragment && ((DialogFragment) f).isAdded()) {
                return f.requireArguments().getString("message");
            }
        }
        return null;
    }

    /** Where the app goes next: the class of the activity the screen started last. */
    static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Starts the screen the activity started last. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, nextIntent(from, cls)).setup();
    }

    /** The intent of the screen the activity started last, which must be of that class. */
    static Intent nextIntent(Activity from, Class<? extends Activity> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getName() + " but got " + (next == null ? "nothing" : next.getComponent()));
        }
        return next;
    }

    /** The stand-in's record of the user with that username, or null. */
    static com.google.gson.JsonObject storedUser(server.BackendServer server, String username) {
        for (com.google.gson.JsonElement e : server.store().list("users")) {
            com.google.gson.JsonObject user = e.getAsJsonObject();
            if (user.has("username") && username.equals(user.get("username").getAsString())) return user;
        }
        return null;
    }

    /**
     * What a browser does on a partner's sign-in page: posts the form to the stand-in and gives the
     * address its redirect (302) sends the browser to.
     */
    static String submitForm(String url, java.util.Map<String, String> fields) throws java.io.IOException {
        StringBuilder body = new StringBuilder();
        for (java.util.Map.Entry<String, String> e : fields.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(java.net.URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(java.net.URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (java.io.OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 302) throw new AssertionError("the page answered " + connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /** The query parameters of an address. */
    static java.util.Map<String, String> query(String url) {
        android.net.Uri uri = android.net.Uri.parse(url);
        java.util.Map<String, String> values = new java.util.LinkedHashMap<>();
        for (String name : uri.getQueryParameterNames()) values.put(name, uri.getQueryParameter(name));
        return values;
    }

    /** Hands the result the started screen finished with back to the screen that started it. */
    static void returnResult(Activity caller, Activity started) {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(started);
        shadowOf(caller).receiveResult(started.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Starts the launcher and follows it to the feed it opens (which starts the session). */
    static com.obvomex.ObvoMex.ui.activity.FeedActivity feedFromLauncher() throws InterruptedException {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return com.obvomex.ObvoMex.Screens.launch(com.obvomex.ObvoMex.ui.activity.FeedActivity.class);
    }

    /** The titles of the cards the feed's list shows. */
    static java.util.List<String> feedTitles(com.obvomex.ObvoMex.ui.activity.FeedActivity feed) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        Fragment news;
        try {
            java.lang.reflect.Field field = com.obvomex.ObvoMex.ui.activity.FeedActivity.class.getDeclaredField("newsFeedFragment");
            field.setAccessible(true);
            news = (Fragment) field.get(feed);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        View view = news == null ? null : news.getView();
        android.widget.ListView list = view == null ? null : view.findViewById(android.R.id.list);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Taps the shown view holding this text (or its nearest tappable parent); false while there is none. */
    static boolean tapText(View root, String text) {
        View view = com.obvomex.ObvoMex.Screens.find(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) return false;
        view.performClick();
        return true;
    }

}
