package com.obvomex.ObvoMex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.FavoritesActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import server.BackendServer;

/** The screens of single cards and of the favourites: the quiz, the favourites list. */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        HomeTestSupport.signInMaria();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static NewsFeedItem card(String id) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(id);
        return ((SingleCard) AppDelegate.getAPIClient().requestSync(RequestType.GetSingleCard, builder.build())).getCard();
    }

    private static void choose(QuizFlowActivity quiz, String answer) {
        RadioGroup answers = quiz.findViewById(R.id.quiz_answers);
        for (int i = 0; i < answers.getChildCount(); i++) {
            RadioButton choice = (RadioButton) answers.getChildAt(i);
            if (answer.contentEquals(choice.getText())) choice.setChecked(true);
        }
        quiz.findViewById(R.id.quiz_next).performClick();
    }

    @Test
    public void j30_favouritesListAndRemoveOne() throws Exception {
        assertTrue(RestContext.favoriteCard("502").isSuccess());
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        TestBackend.idleUntil(() -> HomeTestSupport.texts(favorites).contains("Best day for the long run?"));

        favorites.findViewById(R.id.favorite_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_leave));
        JsonObject poll = server.store().find("feed_cards", "502");
        TestBackend.idleUntil(() -> !poll.getAsJsonArray("favorites").contains(new JsonPrimitive("u100")));
        TestBackend.idleUntil(() -> !HomeTestSupport.texts(favorites).contains("Best day for the long run?"));
    }

    @Test
    public void j32_quizCompletionReachesServer() throws Exception {
        // The result page sizes its share button on every layout pass, which asks for another:
        // frames come at a device's pace here rather than back to back.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Intent intent = new Intent().putExtra(QuizFlowActivity.EXTRA_QUIZ_FEED_ITEM, ConversionHelper.objectToJson(card("503")));
        QuizFlowActivity quiz = Robolectric.buildActivity(QuizFlowActivity.class, intent).setup().get();
        choose(quiz, "21.1 km");
        choose(quiz, "slower");
        choose(quiz, "Conversational pace");

        TestBackend.idleUntil(() -> server.store().list("card_completions").size() == 1);
        JsonObject done = server.store().list("card_completions").get(0).getAsJsonObject();
        assertEquals("u100", done.get("user").getAsString());
        assertEquals("503", done.get("feed_id").getAsString());
        assertEquals(20, done.get("points").getAsInt());
        TestBackend.idleUntil(() -> HomeTestSupport.texts(quiz).contains("and got 2 of 3 answers right"));
    }
}
