package com.obvomex.ObvoMex.forum;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * What the forum tests share: signing in a seeded user with the community's settings, and reading
 * the texts a screen shows.
 */
final class ForumTestSupport {
    private ForumTestSupport() {
    }

    /** The community's settings (ObvoMexClient JSON fields besides id and name). */
    static void setClient(String fields) {
        AppSession.getInstance().setObvoMexClient(ConversionHelper.objectFromJson(
                "{\"id\":\"c1\",\"name\":\"Riverside Runners\"" + (fields.isEmpty() ? "" : "," + fields) + "}", ObvoMexClient.class));
    }

    static void signIn(String id, String username, String token) {
        AppSession.getInstance().setCommunity(ConversionHelper.objectFromJson(
                "{\"id\":\"c1\",\"name\":\"Riverside Runners\"}", Community.class));
        AppSession.getInstance().setObvoMexClient(ConversionHelper.objectFromJson(
                "{\"id\":\"c1\",\"name\":\"Riverside Runners\"}", ObvoMexClient.class));
        Screens.saveUser(id, username, token);
    }

    static void signInMaria() {
        signIn("u100", "maria", "tok-maria");
    }

    /** The stand-in's stored object with this id in the list, or null. */
    static com.google.gson.JsonObject stored(server.BackendServer server, String list, String id) {
        return server.store().find(list, id);
    }

    /**
     * Maria's saved session, the app started at its launcher and followed into the feed, which
     * starts the session (the community's settings from the stand-in).
     */
    static com.obvomex.ObvoMex.ui.activity.FeedActivity startAtFeed() throws Exception {
        Screens.saveMaria();
        com.obvomex.ObvoMex.ui.activity.FeedActivity feed = Screens.launch(com.obvomex.ObvoMex.ui.activity.FeedActivity.class);
        com.obvomex.ObvoMex.TestBackend.idleUntil(() -> AppSession.getInstance().getObvoMexClient() != null
                && AppSession.getInstance().getMainUser() != null && AppSession.getInstance().getMainUser().getEmail() != null);
        // the ready session reloads the user in the background: a change made before that copy lands would be lost
        com.obvomex.ObvoMex.TestBackend.idleUntil(() -> com.obvomex.ObvoMex.ui.activity.FeedActivity.isSessionReady()
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "update-main-user".equals(t.getName())));
        return feed;
    }

    /** Taps the screen's menu item and opens the screen it started, which must be a T. */
    static <T extends android.app.Activity> T tapMenu(android.app.Activity from, int item, Class<T> expected) throws Exception {
        org.robolectric.Shadows.shadowOf(from).clickMenuItem(item);
        return Screens.follow(from, expected);
    }

    /** Taps the view with this id in the list row showing the post named so. */
    static void tapInPost(android.widget.ListView list, String post, int viewId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.obvomex.ObvoMex.api.model.response.Group
                    && post.equals(((com.obvomex.ObvoMex.api.model.response.Group) item).getName())) {
                list.getAdapter().getView(i, null, list).findViewById(viewId).performClick();
                return;
            }
        }
        throw new AssertionError("no post \"" + post + "\"");
    }
}
