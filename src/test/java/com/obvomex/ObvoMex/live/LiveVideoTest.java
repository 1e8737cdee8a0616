/*
 * Robolectric tests of the live video screens: going live, broadcasting from the phone, watching a
 * stream, the notice after a chat ends, and live-commenting videos. Each test starts a
 * BackendServer in setUp, and the assertions read its store (feed_cards, live_streams) to confirm
 * what the app sent. Some tests enter through the real UI with startFeed and openTopic, then
 * follow the started screen. Others sign in directly and build an activity from an intent carrying
 * a card bundle, using openChat or card(). Timed behaviour is driven by advancing or idling the
 * main Looper's shadow, and dialogs are reached through their fragment tags.
 */
package com.obvomex.ObvoMex.live;

import static com.obvomex.ObvoMex.Screens.find;
import static com.obvomex.ObvoMex.Screens.follow;
import static com.obvomex.ObvoMex.live.LiveTestSupport.card;
import static com.obvomex.ObvoMex.live.LiveTestSupport.chatExtras;
import static com.obvomex.ObvoMex.live.LiveTestSupport.clickPositive;
import static com.obvomex.ObvoMex.live.LiveTestSupport.dialogText;
import static com.obvomex.ObvoMex.live.LiveTestSupport.messageDialog;
import static com.obvomex.ObvoMex.live.LiveTestSupport.openTopic;
import static com.obvomex.ObvoMex.live.LiveTestSupport.signIn;
import static com.obvomex.ObvoMex.live.LiveTestSupport.startFeed;
import static com.obvomex.ObvoMex.live.LiveTestSupport.startNext;
import static com.obvomex.ObvoMex.live.LiveTestSupport.tapOnCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.customexoplayer.BrightCoveVideoPlayer;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.GoLiveActivity;
import com.obvomex.ObvoMex.ui.activity.LiveCommentingVideoActivity;
import com.obvomex.ObvoMex.ui.fragment.LiveCommentingVideoPlayFragment;
import com.obvomex.ObvoMex.ui.activity.LiveVideoChatActivity;
import com.obvomex.ObvoMex.ui.dialogs.SelfPublishTypeDialog;
import com.obvomex.ObvoMex.ui.fragment.BrightCoveStreamingFragment;
import com.obvomex.ObvoMex.ui.fragment.LiveVideoArchivedFragment;
import com.quabetia.android.CameraPreview;
import com.quabetia.android.QuabetiaPublisher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

/**
 * Live video: going live from the self-publish choice and broadcasting from the phone,
 * watching a stream, the ended chat's notice and a live-commenting video.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {
    /**
     * Started fresh for each test; openChat and liveCard read its store, so cards 9601 and 9603
     * come from the data it starts with.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aBroadcastersGoLiveButtonOnATopicOpensGoLive() throws Exception {
        // nina may publish: the topic screen shows her the go-live button, which asks for the
        // camera and microphone before the self-publish choice
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeaturedFeedActivity topic = openTopic(startFeed("u110", "nina", "tok-nina"), "Training");
        // The null check comes first because the button may not be in the layout yet, and calling
        // getVisibility() on null would throw. Clicking before the button is visible would not
        // reach the self-publish choice.
        TestBackend.idleUntil(() -> topic.findViewById(R.id.fab_add) != null && topic.findViewById(R.id.fab_add).getVisibility() == View.VISIBLE);
        topic.findViewById(R.id.fab_add).performClick();
        DialogFragment[] shown = new DialogFragment[1];
        // The one-slot array lets the lambda hand out the fragment it found. getDialog() is also
        // checked because it stays null until the fragment has built its dialog.
        TestBackend.idleUntil(() -> (shown[0] = (DialogFragment) topic.getSupportFragmentManager().findFragmentByTag(SelfPublishTypeDialog.TAG)) != null
                && shown[0].getDialog() != null);
        shadowOf(((AlertDialog) shown[0].getDialog()).getListView()).performItemClick(1); // "Go live"
        GoLiveActivity screen = follow(topic, GoLiveActivity.class);
        // The go-live screen is reached with its go-live button shown, which confirms that nina's
        // path from the topic leads there.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_go_live).getVisibility());
    }

    @Test
    public void theSelfPublishChoiceOpensGoLiveWhichOnlyVerifiedBroadcastersPass() throws Exception {
        // The dialog is shown on a bare FragmentActivity, so the choice is tested apart from any
        // topic screen.
        signIn("u100", "maria", "tok-maria");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new SelfPublishTypeDialog().show(host.getSupportFragmentManager(), SelfPublishTypeDialog.TAG);
        // Runs the pending fragment transaction from show(); without this, findFragmentByTag would
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choice = (AlertDialog) ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(SelfPublishTypeDialog.TAG)).getDialog();
        shadowOf(choice.getListView()).performItemClick(1); // "Go live"

        // startNext consumes the intent the dialog started, checks its class, and builds
        // GoLiveActivity from it.
        GoLiveActivity goLive = startNext(GoLiveActivity.class);
        ((EditText) goLive.findViewById(R.id.et_live_title)).setText("Maria's long run");
        goLive.findViewById(R.id.btn_go_live).performClick();
        // maria (u100) presses go live and must be refused; the refusal arrives as the
        // ButtonDialogFragment message.
        TestBackend.idleUntil(() -> messageDialog(goLive) != null);

        assertEquals("Only verified broadcasters can go live", dialogText(messageDialog(goLive), android.R.id.message));
        // startNext already took GoLive's intent, so null here means the refusal started no
        // further screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // No card carries the entered title, so the refusal came before any feed card was created.
        for (JsonElement e : server.store().list("feed_cards")) {
            assertFalse("Maria's long run".equals(e.getAsJsonObject().get("name").getAsString()));
        }
    }

    @Test
    public void goingLiveStartsAndStopsThePublisherAsTheScreenOrders() throws Exception {
        signIn("u110", "nina", "tok-nina");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Built without extras; nina (u110) is expected to pass the check that stopped maria.
        GoLiveActivity goLive = Robolectric.buildActivity(GoLiveActivity.class).setup().get();
        ((EditText) goLive.findViewById(R.id.et_live_title)).setText("Track night, live");
        goLive.findViewById(R.id.btn_go_live).performClick();
        // GoLive finishes once the server has accepted the title; waiting for that makes the chat
        // intent available to startNext.
        TestBackend.idleUntil(goLive::isFinishing);

        LiveVideoChatActivity chat = startNext(LiveVideoChatActivity.class);
        TestBackend.idleUntil(() -> chat.findViewById(R.id.preview) != null);
        QuabetiaPublisher publisher = ((CameraPreview) chat.findViewById(R.id.preview)).getPublisher();
        TextView startStop = chat.findViewById(R.id.start_stop);
        // The label switches to STOP once publishing has begun, so the publisher's events are
        // complete when checked below.
        TestBackend.idleUntil(() -> "STOP".contentEquals(startStop.getText()));
        JsonObject card = liveCard("Track night, live");
        JsonObject stream = server.store().list("live_streams").get(0).getAsJsonObject();
        // The list is compared as a whole, in order: the camera is opened twice, the output is set
        // to 1920x1080 and stopped once, then publishing starts to the rtmp_url of the only stream
        // in the store.
        assertEquals(Arrays.asList("camera on", "output 1920x1080", "camera on", "stop", "publish " + stream.get("rtmp_url").getAsString()),
                publisher.getEvents());
        assertTrue(publisher.isPublishing());
        // While the chat is live, the card's content.status is true.
        assertTrue(card.getAsJsonObject("content").get("status").getAsBoolean());

        // ten seconds on, the screen asks whether the stream reached the server: it did
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The preceding idleFor moved the looper clock by ten seconds, which lets the delayed
        // check run; its success shows as the you_are_live toast, and the stream's state and the
        // card's last_live_at are checked after that.
        TestBackend.idleUntil(() -> chat.getString(R.string.you_are_live).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stream.get("state").getAsBoolean());
        assertTrue(card.getAsJsonObject("content").has("last_live_at"));

        // The click takes effect at once, with no idling: the label reads START, publishing stops,
        // and "stop" is the publisher's latest event.
        startStop.performClick(); // STOP
        assertEquals("START", startStop.getText().toString());
        assertFalse(publisher.isPublishing());
        assertEquals("stop", last(publisher.getEvents()));

        // The owner's close asks for confirmation; after the positive button, both the card's
        // status and the stream's state turn false.
        chat.findViewById(R.id.iv_close_live_chat).performClick();
        TestBackend.idleUntil(() -> messageDialog(chat) != null);
        clickPositive(messageDialog(chat)); // end the live chat
        TestBackend.idleUntil(chat::isFinishing);
        assertFalse(card.getAsJsonObject("content").get("status").getAsBoolean());
        assertFalse(stream.get("state").getAsBoolean());
    }

    @Test
    public void aViewerWatchesTheStreamAndLeavesItRunning() throws Exception {
        // the Training topic lists the coach's live chat (broadcast from a computer): its comment
        // button opens the stream
        FeaturedFeedActivity topic = openTopic(startFeed("u100", "maria", "tok-maria"), "Training");
        tapOnCard(topic, "Coach Q&A, live from the club house", R.id.ivComment);
        LiveVideoChatActivity chat = follow(topic, LiveVideoChatActivity.class);
        TestBackend.idleUntil(() -> chat.getSupportFragmentManager().findFragmentById(R.id.live_video_container) instanceof BrightCoveStreamingFragment);
        // The streaming fragment puts its player as the first child of fr_PlayerMergedView; the
        // cast fails if something else is placed there.
        BrightCoveVideoPlayer player = (BrightCoveVideoPlayer) ((android.view.ViewGroup) chat.findViewById(R.id.fr_PlayerMergedView)).getChildAt(0);
        TestBackend.idleUntil(player::isPlaying);
        // The id played must equal this fixed id from the data the server starts with for the
        // coach's card.
        assertEquals("6301234567001", player.getCurrentVideo().getId());

        // A viewer's close shows no dialog: one idle finishes the screen, and card 9601 remains
        // live.
        chat.findViewById(R.id.iv_close_live_chat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.isFinishing());
        assertTrue(server.store().find("feed_cards", "9601").getAsJsonObject("content").get("status").getAsBoolean());
    }

    @Test
    public void whenTheBroadcasterEndsTheChatViewersGetTheEndedNotice() throws Exception {
        // Two sessions in one test: nina ends card 9601 as its owner (owner flag true), then maria
        // opens the same card as a viewer.
        signIn("u110", "nina", "tok-nina");
        LiveVideoChatActivity own = openChat(9601, true);
        TestBackend.idleUntil(() -> own.getSupportFragmentManager().findFragmentById(R.id.live_video_container) instanceof BrightCoveStreamingFragment);
        own.findViewById(R.id.iv_close_live_chat).performClick();
        TestBackend.idleUntil(() -> messageDialog(own) != null);
        clickPositive(messageDialog(own));
        TestBackend.idleUntil(own::isFinishing);

        // The first session is dropped before signing maria in, so her requests do not carry
        // nina's session.
        TestBackend.forgetSession();
        signIn("u100", "maria", "tok-maria");
        LiveVideoChatActivity chat = openChat(9601, false);
        // Once the chat has ended, the viewer gets the archived fragment instead of the streaming
        // one.
        TestBackend.idleUntil(() -> chat.getSupportFragmentManager().findFragmentById(R.id.live_video_container) instanceof LiveVideoArchivedFragment);
        // Lets the archived fragment finish showing its title before the text is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(chat.getWindow().getDecorView(), chat.getString(R.string.live_chat_archived_title)));

        chat.findViewById(R.id.iv_close_live_chat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aLiveCommentingVideoPlaysTheCardsVideo() throws Exception {
        signIn("u100", "maria", "tok-maria");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveCommentingVideoActivity.class);
        // Card 9603 is read from the store and passed under the "newsfeeditem" key as a bundle,
        // the same form the feed passes.
        intent.putExtra("newsfeeditem", com.obvomex.ObvoMex.utils.ConversionHelper.bundleFromObject(card(server, 9603)));
        LiveCommentingVideoActivity screen = Robolectric.buildActivity(LiveCommentingVideoActivity.class, intent).setup().get();
        View progress = screen.findViewById(R.id.progressbar);
        // The hidden progress bar marks the end of loading. After that, the video plays in
        // player_view, not in the Brightcove view, and the comment list is shown.
        TestBackend.idleUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.player_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.brightcove_video_view).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.live_commenting_comments_container).getVisibility());
    }

    @Test
    public void aLiveCommentingVideoWithoutItsCardCloses() throws Exception {
        signIn("u100", "maria", "tok-maria");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveCommentingVideoActivity.class);
        // An empty bundle holds no card, so the screen finishes during setup().
        intent.putExtra("newsfeeditem", new android.os.Bundle());
        assertTrue(Robolectric.buildActivity(LiveCommentingVideoActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void aYouTubeVideoThatCantBeReadSaysSoAndCloses() throws Exception {
        signIn("u100", "maria", "tok-maria");
        // deepCopy keeps the changed url out of the stored card 9603, so other reads of that card
        // still see its own url.
        JsonObject youtube = server.store().find("feed_cards", "9603").deepCopy();
        youtube.getAsJsonObject("content").addProperty("url", "https://www.youtube.com/watch?v=abc123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveCommentingVideoActivity.class);
        intent.putExtra("newsfeeditem", com.obvomex.ObvoMex.utils.ConversionHelper.bundleFromObject(
                com.obvomex.ObvoMex.utils.ConversionHelper.objectFromJson(youtube.toString(), com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem.class)));
        LiveCommentingVideoActivity screen = Robolectric.buildActivity(LiveCommentingVideoActivity.class, intent).setup().get();
        // a pinch while there is no player yet changes nothing
        ((LiveCommentingVideoPlayFragment) screen.getSupportFragmentManager().findFragmentById(R.id.live_commenting_video_container)).zoomIn();
        // Waits for the error dialog, which appears after the attempt to read the YouTube url has
        // failed.
        DialogFragment[] shown = new DialogFragment[1];
        TestBackend.idleUntil(() -> (shown[0] = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment")) != null);
        AlertDialog dialog = (AlertDialog) shown[0].getDialog();
        // The message is error_stream_api_parse; pressing the positive button and idling must
        // finish the screen.
        assertEquals(screen.getString(R.string.error_stream_api_parse), dialogText(dialog, android.R.id.message));
        clickPositive(dialog);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    /**
     * Skips the feed and builds the chat straight from card cardId; owner decides whether the
     * screen runs as the broadcaster or as a viewer.
     */
    private LiveVideoChatActivity openChat(int cardId, boolean owner) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveVideoChatActivity.class);
        intent.putExtras(chatExtras(card(server, cardId), owner));
        return Robolectric.buildActivity(LiveVideoChatActivity.class, intent).setup().get();
    }

    /**
     * Returns the first card whose name equals the title, or fails the test if none matches.
     */
    private JsonObject liveCard(String title) {
        for (JsonElement e : server.store().list("feed_cards")) {
            if (title.equals(e.getAsJsonObject().get("name").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no card " + title);
    }

    /**
     * The publisher's most recent event; an empty list throws IndexOutOfBoundsException.
     */
    private static String last(List<String> events) {
        return events.get(events.size() - 1);
    }
}
