/*
 * Robolectric tests of sign-in through partners: OpenID, Facebook and Apple, each against a
 * BackendServer started per test. For the web sign-ins, the test builds the activity the splash
 * started and reads the authorize address its WebView loaded. It posts that page's form to the
 * server with submitForm and hands the 302 Location to the WebView's client, as a browser would.
 * For Facebook it fills the FacebookActivity fields found by tag. In every case returnResult then
 * delivers the partner screen's result to the splash, which routes a new account to
 * ProfileCompletionActivity and a complete one to AppLauncherActivity. Constants.IS_OPENID_ENABLED
 * is a static flag; the OpenID test sets it and tearDown resets it.
 */
package com.obvomex.ObvoMex.splash;

import static com.obvomex.ObvoMex.splash.SplashFlow.click;
import static com.obvomex.ObvoMex.splash.SplashFlow.nextScreen;
import static com.obvomex.ObvoMex.splash.SplashFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.AppleLoginActivity;
import com.obvomex.ObvoMex.ui.activity.OpenIdLoginActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileCompletionActivity;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

/**
 * Sign-in through partners: OpenID, Facebook with the profile completion a new
 * Facebook account goes through, and Apple. The partners' pages are the stand-in's;
 * the test plays the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    /**
     * Started in setUp and stopped in tearDown for every test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        // The static flag outlives the test instance, so it is put back before the next test runs.
        Constants.IS_OPENID_ENABLED = false;
        server.stop();
    }

    @Test
    public void openIdSignInOnThePartnersPage_signsTheUserIn() throws Exception {
        // Set before the splash is built.
        Constants.IS_OPENID_ENABLED = true;
        SplashActivity splash = SplashFlow.splashFromLauncher().get();
        click(splash, R.id.login_with_openid_layout);
        // getNextStartedActivity consumes the intent the click started; the OpenID screen is built
        // from it with the same extras.
        Intent toProvider = shadowOf(splash).getNextStartedActivity();
        OpenIdLoginActivity openId = Robolectric.buildActivity(OpenIdLoginActivity.class, toProvider).setup().get();

        WebView web = openId.findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        // The URL is the assertion message, so a failure shows what was actually loaded.
        assertTrue(page, page.startsWith(server.baseUrl() + "openid/authorize?"));
        // query returns a new LinkedHashMap, so the credentials can be added and are posted along
        // with the page's own parameters.
        Map<String, String> form = SplashFlow.query(page);
        form.put("username", "tom");
        form.put("password", "Secret#456");
        // submitForm fails unless the server answers 302 and returns its Location header.
        String redirect = SplashFlow.submitForm(server.baseUrl() + "openid/authorize", form);
        // Passing the redirect to the client stands for the browser following it; the screen must
        // then finish with a result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        assertTrue(openId.isFinishing());

        // receiveResult delivers the finished screen's result code and intent to the splash as an
        // activity result.
        SplashFlow.returnResult(splash, openId);
        TestBackend.idleUntil(() -> nextScreen(splash) != null);
        assertEquals("tom", AppSession.getInstance().getMainUser().getUsername());
        assertEquals("tok-tom", AppSession.getInstance().getMainUser().getAccess_token());
        assertEquals(AppLauncherActivity.class.getName(), nextScreen(splash));
    }

    /** From the launcher: Facebook sign-in with a new account, to the profile completion it opens. */
    private static ProfileCompletionActivity completionAfterNewFacebookAccount() throws Exception {
        SplashActivity splash = SplashFlow.splashFromLauncher().get();
        // btnLogin opens the sign-in page, where the Facebook button is.
        click(splash, R.id.btnLogin);
        click(splash, R.id.btnLoginFacebookConnectLayout);

        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ((EditText) facebook.getWindow().getDecorView().findViewWithTag(FacebookActivity.FIELD_NAME)).setText("Ines Lima");
        ((EditText) facebook.getWindow().getDecorView().findViewWithTag(FacebookActivity.FIELD_EMAIL)).setText("ines@example.org");
        // Continue submits the typed name and email as the Facebook account.
        facebook.getWindow().getDecorView().findViewWithTag(FacebookActivity.BUTTON_CONTINUE).performClick();
        SplashFlow.returnResult(splash, facebook);
        TestBackend.idleUntil(() -> nextScreen(splash) != null);
        // A new Facebook account is routed to profile completion, not to the launcher.
        assertEquals(ProfileCompletionActivity.class.getName(), nextScreen(splash));
        // follow consumes that intent and builds the completion screen from it.
        return SplashFlow.follow(splash, ProfileCompletionActivity.class).get();
    }

    @Test
    public void newFacebookAccountCompletesItsProfile_thenSignsInWithIt() throws Exception {
        // The new account still has its Facebook id as username: the user completes the profile.
        ProfileCompletionActivity completion = completionAfterNewFacebookAccount();
        // The made-up username and email are not offered; the name from Facebook is.
        assertTrue(((EditText) completion.findViewById(R.id.etRegisterUsername)).getText().toString().isEmpty());
        // Username and email start empty; only the first name taken from the Facebook name is
        // filled in.
        assertTrue(((EditText) completion.findViewById(R.id.etRegisterEmail)).getText().toString().isEmpty());
        assertEquals("Ines", ((EditText) completion.findViewById(R.id.user_firstname)).getText().toString());
        type(completion, R.id.etRegisterUsername, "ines.lima");
        type(completion, R.id.etRegisterEmail, "ines@example.org");
        type(completion, R.id.etRegisterPassword, "Ines#2026x");
        // btnsave_continue submits the completed profile.
        click(completion, R.id.btnsave_continue);
        TestBackend.idleUntil(() -> nextScreen(completion) != null);
        assertEquals(AppLauncherActivity.class.getName(), nextScreen(completion));

        JsonObject stored = SplashFlow.storedUser(server, "ines.lima");
        assertNotNull(stored);
        // The stored record keeps the first name that came from Facebook.
        assertEquals("Ines", stored.get("first_name").getAsString());
        assertEquals("ines.lima", AppSession.getInstance().getMainUser().getUsername());
    }

    @Test
    public void anEmptyUsernameOnProfileCompletionShowsTheRequiredMessage() throws Exception {
        ProfileCompletionActivity completion = completionAfterNewFacebookAccount();
        type(completion, R.id.etRegisterEmail, "ines@example.org");
        type(completion, R.id.etRegisterPassword, "Ines#2026x");
        click(completion, R.id.btnsave_continue);
        // Only the main looper is idled, since this check is expected to fail before any request.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(completion.getString(R.string.error_username_required), SplashFlow.dialogMessage(completion));
        assertFalse(completion.isFinishing());
        // No screen was started, so the user stays on completion.
        assertNull(nextScreen(completion));
    }

    @Test
    public void appleSignIn_newAccountCompletesItsProfile_thenSignsInStraightToTheApp() throws Exception {
        JsonObject apple = new JsonObject();
        apple.addProperty("enabled", true);
        apple.addProperty("client_id", "com.obvomex.signin");
        apple.addProperty("redirect_uri", "https://app.obvomex.example/apple/callback");
        // Adds Apple login settings to the client object in the store before the splash is built.
        server.store().object("client").add("apple_login_settings", apple);

        SplashActivity splash = appleSignIn("ana@icloud.example");
        assertEquals(ProfileCompletionActivity.class.getName(), nextScreen(splash));
        // The first Apple sign-in creates a user with the name from the form but an incomplete
        // profile.
        assertEquals("Ana", AppSession.getInstance().getMainUser().getFirstName());
        assertFalse(AppSession.getInstance().getMainUser().isAppleProfileCompleted());

        ProfileCompletionActivity completion = SplashFlow.follow(splash, ProfileCompletionActivity.class).get();
        type(completion, R.id.etRegisterUsername, "ana.reis");
        type(completion, R.id.etRegisterEmail, "ana@example.org");
        type(completion, R.id.etRegisterPassword, "Ana#2026xy");
        click(completion, R.id.btnsave_continue);
        TestBackend.idleUntil(() -> nextScreen(completion) != null);
        assertEquals(AppLauncherActivity.class.getName(), nextScreen(completion));

        // signed out, the same Apple account signs in again: its profile is complete
        AppDelegate.getInstance().endSession(true);
        // Apple profile now complete, so the second sign-in must skip completion.
        SplashActivity again = appleSignIn("ana@icloud.example");
        assertEquals(AppLauncherActivity.class.getName(), nextScreen(again));
        assertEquals("ana.reis", AppSession.getInstance().getMainUser().getUsername());
        assertTrue(AppSession.getInstance().getMainUser().isAppleProfileCompleted());
    }

    /** Signs in on the splash with the Apple account of that email, on the stand-in's Apple page. */
    private SplashActivity appleSignIn(String email) throws Exception {
        // Each call starts from the launcher, so the caller must have no main user in the session.
        SplashActivity splash = SplashFlow.splashFromLauncher().get();
        click(splash, R.id.btnLogin);
        click(splash, R.id.ll_apple_login_button);
        AppleLoginActivity appleLogin = Robolectric.buildActivity(AppleLoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        WebView web = appleLogin.findViewById(R.id.sign_in_web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        // The WebView must have loaded the server's Apple authorize page.
        assertTrue(page, page.startsWith(server.baseUrl() + "apple/auth/authorize?"));

        // Copied into a HashMap so the account's email and names can be added to the page's
        // parameters.
        Map<String, String> form = new HashMap<>(SplashFlow.query(page));
        form.put("email", email);
        form.put("first_name", "Ana");
        form.put("last_name", "Reis");
        String redirect = SplashFlow.submitForm(server.baseUrl() + "apple/auth/authorize", form);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        // Following the redirect must finish the Apple screen with a result.
        assertTrue(appleLogin.isFinishing());

        SplashFlow.returnResult(splash, appleLogin);
        TestBackend.idleUntil(() -> nextScreen(splash) != null);
        // The splash is returned with its next intent still queued, since nextScreen only peeks.
        return splash;
    }
}
