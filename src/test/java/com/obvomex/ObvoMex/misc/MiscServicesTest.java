/*
 * Runs four independent checks against the local test backend with a saved user. The sign-in
 * dialog for sharing loads the authorize page in a WebView and lets other pages load; on the
 * callback scheme or a load error it hands the URL or the error text to its listener and closes.
 * The analytics manager opens a session, sends events tagged with it and ends it. The API client's
 * cache switch routes start-up calls through the cache while it serves, and the ffmpeg runner
 * reports success or failure through its handler. tearDown resets the shared switch and session id
 * so one test cannot leak into the next.
 */
package com.obvomex.ObvoMex.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.ScreenImpressionAnalyticType;
import com.obvomex.ObvoMex.sharing.TwitterAuth;
import com.obvomex.ObvoMex.sharing.TwitterDialog;
import com.obvomex.ObvoMex.utils.FFmpegExecutor;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * The Twitter sign-in page for sharing, the analytics events, the CloudFlare switch of
 * the API client and the ffmpeg runner.
 */
@RunWith(RobolectricTestRunner.class)
public class MiscServicesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;
    /**
     * Collects listener and handler calls in order, as plain strings, for both the sign-in test
     * and the ffmpeg test.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        Screens.saveMaria();
    }

    @After
    public void tearDown() {
        // The AppDelegate instance outlives each test, so the cache switch and the analytics
        // session id are cleared before the server stops.
        AppDelegate.getInstance().setUseCloudFlare(false);
        AppDelegate.getInstance().setTassSessionID(null);
        server.stop();
    }

    /**
     * Searches the view tree depth-first for the first view of the given type and returns null
     * when there is none; it is used to reach the WebView the dialog builds.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theSignInPageHandsBackTheCallbackUrl_orTheError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwitterAuth.TwDialogListener listener = new TwitterAuth.TwDialogListener() {
            @Override public void onComplete(String value) { heard.add("complete " + value); }
            @Override public void onError(String value) { heard.add("error " + value); }
        };
        TwitterDialog dialog = new TwitterDialog(activity, "https://api.twitter.com/oauth/authorize?oauth_token=t1", listener);
        dialog.show();
        WebView page = find(dialog.getWindow().getDecorView(), WebView.class);
        assertEquals("https://api.twitter.com/oauth/authorize?oauth_token=t1", shadowOf(page).getLastLoadedUrl());

        // An ordinary page returns false so the WebView loads it; a URL on the callback scheme
        // returns true, is reported to onComplete, and dismisses the dialog.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://api.twitter.com/login"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "x-oauthflow-twitter://twitterlogin?oauth_verifier=v9"));
        assertFalse(dialog.isShowing());

        TwitterDialog failing = new TwitterDialog(activity, "https://api.twitter.com/oauth/authorize?oauth_token=t2", listener);
        failing.show();
        WebView failingPage = find(failing.getWindow().getDecorView(), WebView.class);
        // A load error goes to onError with its description and dismisses this second dialog; the
        // first dialog's complete is the only earlier entry.
        shadowOf(failingPage).getWebViewClient().onReceivedError(failingPage, -2, "net::ERR_NAME_NOT_RESOLVED", "https://api.twitter.com/");
        assertEquals(List.of("complete x-oauthflow-twitter://twitterlogin?oauth_verifier=v9", "error net::ERR_NAME_NOT_RESOLVED"), heard);
        assertFalse(failing.isShowing());
    }

    @Test
    public void analyticsEventsReachTheServerInTheirSession() throws Exception {
        TammAnalyticsManager.callNewTammAnalyticsSession(TammAnalyticsManager.ENTITY_NAME_SESSION, "start",
                "2026-12-17", "2026-12-17", AppSession.getInstance().getMainUser());
        // the session this server opened (an id left from an earlier test is not one of its own)
        TestBackend.idleUntil(() -> AppDelegate.getInstance().getTassSessionID() != null
                && server.store().find("analytics_sessions", AppDelegate.getInstance().getTassSessionID()) != null);
        // Every later event must carry this session id.
        String session = AppDelegate.getInstance().getTassSessionID();

        TammAnalyticsManager.callScreenImpressionAnalytic(ScreenImpressionAnalyticType.FEED);
        TammAnalyticsManager.callCtaInteractionAnalytics(42L);
        // Ending the session marks it ended and sets its last activity to the end date given here.
        TammAnalyticsManager.callNewTammAnalyticsEndSession(TammAnalyticsManager.ENTITY_NAME_SESSION, "end", "2026-12-18");
        TestBackend.idleUntil(() -> server.store().find("analytics_sessions", session).has("ended"));

        List<String> events = new ArrayList<>();
        for (JsonElement e : server.store().list("analytics_events")) {
            JsonObject event = e.getAsJsonObject();
            assertEquals(session, event.get("tass_id").getAsString());
            // Each event is reduced to its kind plus either the screen name or the call-to-action
            // id, whichever it has.
            events.add(event.get("kind").getAsString() + " " + (event.has("screen") ? event.get("screen").getAsString() : event.get("cta_id").getAsString()));
        }
        // Exactly the two events appear, in send order; the session start and end show up only on
        // the session record, not as events.
        assertEquals(List.of("screen_impression FEED", "cta_interaction 42"), events);
        assertEquals("2026-12-18", server.store().find("analytics_sessions", session).get("last_active").getAsString());
    }

    @Test
    public void whileTheCacheServesTheStartUpCallsGoThroughIt_andAnswerAsTheirOwnType() throws Exception {
        final boolean[] checked = {false};
        // The check runs asynchronously and calls back when done; the one-element array lets the
        // lambda set a flag the test polls.
        RestContext.checkForCloudFlare(() -> checked[0] = true);
        TestBackend.idleUntil(() -> checked[0]);
        assertTrue(AppDelegate.getInstance().doUseCloudFlare());

        Response client = AppDelegate.getAPIClient().requestSync(RequestType.GetObvoMexClient, null);
        Response filters = AppDelegate.getAPIClient().requestSync(RequestType.GetObvoMexFeedFilters, null);
        assertTrue(client.isSuccess() && filters.isSuccess());
        assertEquals(RequestType.GetObvoMexClient, client.getRequestType());
        assertEquals(RequestType.GetObvoMexFeedFilters, filters.getRequestType());
        assertEquals("Riverside Runners", ((ObvoMexClient) client).getName());
        // Both calls went to the cache's per-client paths, which the server records in order.
        assertEquals("[\"cdn/1/client\",\"cdn/1/feed_filters\"]", server.store().list("cdn_requests").toString());

        // the cache stops serving: the next check turns the switch off and calls go to the API
        server.store().object("cdn").addProperty("enabled", false);
        // The flag is reset so the wait below sees this second check and not the first.
        checked[0] = false;
        RestContext.checkForCloudFlare(() -> checked[0] = true);
        TestBackend.idleUntil(() -> checked[0]);
        assertFalse(AppDelegate.getInstance().doUseCloudFlare());
        assertTrue(AppDelegate.getAPIClient().requestSync(RequestType.GetObvoMexClient, null).isSuccess());
        // Still two cache requests: with the switch off, the client call went straight to the API.
        assertEquals(2, server.store().list("cdn_requests").size());
    }

    @Test
    public void ffmpegConvertsAFileTheTestMakes_andFailsOnAMissingOne() throws Exception {
        File wav = folder.newFile("tone.wav");
        writeTone(wav);
        File m4a = new File(folder.getRoot(), "tone.m4a");
        FFmpegExecutor.FFmpegResponseHandler handler = new FFmpegExecutor.FFmpegResponseHandler() {
            @Override public void onSuccess() { heard.add("success"); }
            @Override public void onFailed() { heard.add("failed"); }
        };

        // Converts the generated WAV to AAC in an m4a file; -y allows the output to be
        // overwritten.
        FFmpegExecutor.Companion.execute(new String[]{"-y", "-i", wav.getPath(), "-c:a", "aac", m4a.getPath()}, handler);
        // The handler is called asynchronously, so the test waits for the first entry.
        TestBackend.idleUntil(() -> heard.size() == 1);
        assertEquals("success", heard.get(0));
        assertTrue(m4a.length() > 0);

        // The input file was never created, so this run reports failed.
        FFmpegExecutor.Companion.execute(new String[]{"-y", "-i", new File(folder.getRoot(), "none.wav").getPath(), m4a.getPath() + ".mp4"}, handler);
        TestBackend.idleUntil(() -> heard.size() == 2);
        assertEquals("failed", heard.get(1));
    }

    /** A quarter second of a 440 Hz tone as 16-bit mono PCM WAV. */
    private static void writeTone(File file) throws Exception {
        // 8000 samples per second over a quarter second gives 2000 samples, which is 4000 data
        // bytes at two bytes each.
        int rate = 8000;
        int samples = rate / 4;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // WAV is little-endian while DataOutputStream writes big-endian, hence every
            // reverseBytes call.
            out.writeBytes("RIFF");
            // The RIFF size counts everything after this field: 36 header bytes plus the data,
            // 4036 here.
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            // The format chunk is 16 bytes: format 1 (PCM), 1 channel, the sample rate, byte rate
            // 16000 = rate × 2, block align 2 and 16 bits per sample.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            // The data chunk length is 4000 bytes.
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int i = 0; i < samples; i++) {
                // A 440 Hz sine scaled to ±8000, inside the signed 16-bit range.
                out.writeShort(Short.reverseBytes((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000)));
            }
        }
    }
}
