/*
 * Runs the sign-in screens through SplashFlow helpers against a backend whose store each test
 * edits first, for client settings, login limits or a user's devices. Results are read in three
 * ways: the fragment or web page the splash shows, the message of the dialog it raises, and the
 * next activity it starts. Server records such as verification links and device lists are checked
 * afterwards. One test calls the backend's email_verification address over plain HTTP in place of
 * opening the emailed link.
 */
package com.obvomex.ObvoMex.splash;

import static com.obvomex.ObvoMex.splash.SplashFlow.click;
import static com.obvomex.ObvoMex.splash.SplashFlow.dialogMessage;
import static com.obvomex.ObvoMex.splash.SplashFlow.nextScreen;
import static com.obvomex.ObvoMex.splash.SplashFlow.page;
import static com.obvomex.ObvoMex.splash.SplashFlow.register;
import static com.obvomex.ObvoMex.splash.SplashFlow.signIn;
import static com.obvomex.ObvoMex.splash.SplashFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.ActivityVerifyEmail;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import server.BackendServer;

/**
 * The account around sign-in: forgot password, email verification after registering,
 * and the sign-in refusals the form explains (blocked user, too many devices).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // No one is signed in here; each test signs in, registers or sets up a guest itself.
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void forgotPasswordOpensTheClientsPage() throws Exception {
        // The forgot-password address is written into the stored client before the splash is
        // built.
        server.store().object("client").addProperty("forgot_password_url", "https://www.obvomex.example/password/forgot");
        SplashActivity splash = SplashFlow.splashFromLauncher().get();
        click(splash, R.id.btnLogin);
        click(splash, R.id.tvForgotPassword);
        // The page shows as a WebViewFragment inside the splash rather than in a new activity, and
        // the web view's last loaded URL must equal the stored address exactly.
        assertTrue(page(splash) instanceof WebViewFragment);
        WebView web = splash.findViewById(R.id.web_view);
        assertEquals("https://www.obvomex.example/password/forgot", shadowOf(web).getLastLoadedUrl());
        assertEquals(splash.getString(R.string.forgot_password_title), splash.getSupportActionBar().getTitle().toString());

        // Back pops the web page; idling the main looper lets the fragment transaction run before
        // the form is checked.
        splash.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page(splash) instanceof com.obvomex.ObvoMex.ui.fragment.UserFormFragment);
    }

    @Test
    public void registeringWithVerificationAsksToVerify_resendsTheLink_andClosesOnceVerified() throws Exception {
        // registration_controls.verify_email turns on the verification step for new accounts.
        JsonObject controls = new JsonObject();
        controls.addProperty("verify_email", true);
        server.store().object("client").add("registration_controls", controls);
        SplashActivity splash = SplashFlow.splashFromLauncher().get();
        register(splash, "verifier9", "verifier9@example.org", "Verify#2026");
        TestBackend.idleUntil(() -> nextScreen(splash) != null);
        assertEquals(ActivityVerifyEmail.class.getName(), nextScreen(splash));
        // Registering has created exactly one verification link for this user.
        assertEquals(1, links().size());

        ActivityController<ActivityVerifyEmail> controller = org.robolectric.Robolectric
                .buildActivity(ActivityVerifyEmail.class, shadowOf(splash).getNextStartedActivity()).setup();
        ActivityVerifyEmail verify = controller.get();
        assertTrue(((TextView) verify.findViewById(R.id.dynamictext)).getText().toString().contains("verifier9@example.org"));

        click(verify, R.id.resend_email_link);
        // The first wait also ends on a dialog message, so it is the second wait that requires a
        // second link to exist.
        TestBackend.idleUntil(() -> dialogMessage(verify) != null || links().size() == 2);
        TestBackend.idleUntil(() -> links().size() == 2);

        // The user opens the link from the email, then comes back to the app.
        String token = links().get(1).getAsJsonObject().get("token").getAsString();
        // The token of the second link is sent to email_verification; getInputStream sends the
        // request, and the response must be 200.
        HttpURLConnection open = (HttpURLConnection) new URL(server.baseUrl() + "email_verification?token=" + token).openConnection();
        try (InputStream in = open.getInputStream()) {
            assertEquals(200, open.getResponseCode());
        }
        // Pausing and resuming the screen leads it to finish, with the session's user marked
        // verified and AppLauncherActivity started next.
        controller.pause().resume();
        TestBackend.idleUntil(verify::isFinishing);
        assertTrue(AppSession.getInstance().getMainUser().isEmailVerified());
        assertEquals(AppLauncherActivity.class.getName(), nextScreen(verify));
    }

    @Test
    public void blockedUserIsToldWhy() throws Exception {
        SplashActivity splash = SplashFlow.splashFromLauncher().get();
        // This seeded account is blocked, so sign-in is refused and the dialog gives the reason.
        signIn(splash, "rex", "Secret#789");
        TestBackend.idleUntil(() -> dialogMessage(splash) != null);
        assertEquals("Your account was blocked on Jan 15, 2026. Please write to support@obvomex.example.", dialogMessage(splash));
    }

    @Test
    public void tooManyDevices_logsTheOthersOutAndSignsIn() throws Exception {
        // With max_devices at 1 and another device already stored for the user, this sign-in is
        // over the limit.
        server.store().object("login_settings").addProperty("max_devices", 1);
        SplashFlow.storedUser(server, "maria").add("devices", new com.google.gson.JsonArray());
        SplashFlow.storedUser(server, "maria").getAsJsonArray("devices").add("other-phone");
        SplashActivity splash = SplashFlow.splashFromLauncher().get();
        signIn(splash, "maria", "Secret#123");
        TestBackend.idleUntil(() -> dialogMessage(splash) != null);
        assertTrue(dialogMessage(splash).contains("the most allowed"));

        // The dialog is found among the splash's fragments; the last ButtonDialogFragment found is
        // used, and the click throws a NullPointerException if there is none.
        com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment dialog = null;
        for (androidx.fragment.app.Fragment f : splash.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment) dialog = (com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment) f;
        }
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the session holds the signed-in user, and the stored device list has
        // exactly one entry, which is not other-phone.
        TestBackend.idleUntil(() -> nextScreen(splash) != null);
        assertEquals("maria", AppSession.getInstance().getMainUser().getUsername());
        JsonObject maria = SplashFlow.storedUser(server, "maria");
        assertEquals(1, maria.getAsJsonArray("devices").size());
        assertTrue(!maria.getAsJsonArray("devices").contains(new com.google.gson.JsonPrimitive("other-phone")));
    }

    /** No first-commit file opens the form, so it is started directly in the app's fragment host. */
    @Test
    public void aGuestGivesUsernameEmailAndPassword_andIsAMemberFromThen() throws Exception {
        // The guest is added to the store's users and made the main user of both AppSession and
        // AppDelegate; the asserts below read this same JsonObject, so they pass only if the
        // server changes the stored object itself.
        JsonObject guest = new JsonObject();
        guest.addProperty("_id", "g77");
        guest.addProperty("guest_uuid", "g77");
        guest.addProperty("is_guest", true);
        guest.addProperty("access_token", "tok-g77");
        server.store().list("users").add(guest);
        AppSession.getInstance().setMainUser(com.obvomex.ObvoMex.utils.ConversionHelper.objectFromJson(guest.toString(),
                com.obvomex.ObvoMex.api.model.response.MainUser.class));
        com.obvomex.ObvoMex.AppDelegate.getInstance().setMainUser(AppSession.getInstance().getMainUser());

        // The Builder starts DialogActivity holding CreateAccountSimpleFragment; the intent
        // recorded on the application is then built into the form.
        new com.obvomex.ObvoMex.ui.activity.DialogActivity.Builder(org.robolectric.RuntimeEnvironment.getApplication())
                .fragmentClass(com.obvomex.ObvoMex.ui.fragment.CreateAccountSimpleFragment.class).show();
        com.obvomex.ObvoMex.ui.activity.DialogActivity form = org.robolectric.Robolectric.buildActivity(
                com.obvomex.ObvoMex.ui.activity.DialogActivity.class,
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        type(form, R.id.username, "kept.guest");
        type(form, R.id.email, "kept@example.org");
        type(form, R.id.password, "Kept#2026");
        // The profile field is saved under bio on the stored user.
        type(form, R.id.profile, "Morning runs only.");
        click(form, R.id.create_account);
        TestBackend.idleUntil(form::isFinishing);

        assertTrue(!guest.get("is_guest").getAsBoolean());
        assertEquals("kept@example.org", guest.get("email").getAsString());
        assertEquals("Morning runs only.", guest.get("bio").getAsString());
        assertEquals("kept.guest", AppSession.getInstance().getMainUser().getUsername());
        assertTrue(!AppSession.getInstance().getMainUser().isGuest());
    }

    /**
     * Looks up the registered account's id on each call and keeps the verification_links entries
     * with that user_id, in store order, so index 1 is the resent link.
     */
    private com.google.gson.JsonArray links() {
        com.google.gson.JsonArray mine = new com.google.gson.JsonArray();
        String id = SplashFlow.storedUser(server, "verifier9").get("_id").getAsString();
        for (JsonElement e : server.store().list("verification_links")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(id)) mine.add(e);
        }
        return mine;
    }
}
