/*
 * Stand-in backend (see BackendServer): the main feed's calls: feed topics, the user's topics,
 * the community's groups, the feed's topic and group filters and the programmatic ad settings.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Loads seed-feed.json into the shared Store, then binds five routes that answer from it:
 * "feed_topics", "feed_filters" and "app_version" are read straight from the store, the PUT keeps
 * the caller's chosen topics on the caller's user object, and "groups" copies each group and swaps
 * its member and request lists for a member count and the caller's membership status. inFeedFilter
 * is a static test that passes a card only when some card topic and some card group appears in the
 * comma-separated "feed_topics" and "groups" query values, and skips either test whose value is
 * absent or blank.
 */
class FeedRoutes {

    static void register(BackendServer server, Store store) {
        store.load("seed-feed.json");

        server.route("GET", "feed_topics", call -> {
            JsonObject reply = new JsonObject();
            reply.add("feed_topics", store.list("feed_topics"));
            return BackendServer.Reply.ok(reply);
        });

        server.route("PUT", "users/me/feed_topics", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            JsonArray topics = call.body.has("feed_topics") ? call.body.getAsJsonArray("feed_topics") : new JsonArray();
            call.user.add("selected_feed_topics", topics.deepCopy());
            return BackendServer.Reply.ok(new JsonObject());
        });

        server.route("GET", "feed_filters", call -> BackendServer.Reply.ok(store.object("feed_filters")));
        server.route("GET", "app_version", call -> BackendServer.Reply.ok(store.object("app_version")));

        server.route("GET", "groups", call -> {
            JsonArray groups = new JsonArray();
            for (JsonElement e : store.list("groups")) {
                JsonObject group = e.getAsJsonObject().deepCopy();
                JsonArray members = group.has("members") ? group.getAsJsonArray("members") : new JsonArray();
                group.remove("members");
                group.addProperty("total_members_count", members.size());
                if (call.user != null && members.contains(call.user.get("_id"))) {
                    group.addProperty("membership_status", 0);
                } else if (call.user != null && group.has("requests") && group.getAsJsonArray("requests").contains(call.user.get("_id"))) {
                    group.addProperty("membership_status", 1); // forum: a locked group's join request
                }
                group.remove("requests");
                groups.add(group);
            }
            JsonObject reply = new JsonObject();
            reply.add("forum_groups", groups);
            return BackendServer.Reply.ok(reply);
        });

        // The community's programmatic (AdMob) ad settings, stamped with the server's time.
        server.route("GET", "programmatic_ads/settings", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            JsonObject reply = store.object("programmatic_ads").deepCopy();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            reply.addProperty("current_time", format.format(new Date()));
            return BackendServer.Reply.ok(reply);
        });
    }

    /**
     * The main feed's filters on a card: its topic (the card's topic or one of its feed topics and
     * sub topics) among "feed_topics", and one of the groups it is posted to among "groups"; an
     * absent filter lets every card through.
     */
    static boolean inFeedFilter(JsonObject card, BackendServer.Call call) {
        List<String> topics = csv(call.query.get("feed_topics"));
        if (!topics.isEmpty()) {
            List<String> cardTopics = strings(card, "feed_topics");
            if (card.has("feed_topic_id")) cardTopics.add(card.get("feed_topic_id").getAsString());
            if (!anyIn(cardTopics, topics)) return false;
        }
        List<String> groups = csv(call.query.get("groups"));
        return groups.isEmpty() || anyIn(strings(card, "groups"), groups);
    }

    private static boolean anyIn(List<String> values, List<String> wanted) {
        for (String value : values) {
            if (wanted.contains(value)) return true;
        }
        return false;
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> values = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) values.add(e.getAsString());
        }
        return values;
    }

    private static List<String> csv(String text) {
        List<String> values = new ArrayList<>();
        if (text == null || text.isEmpty()) return values;
        for (String value : text.split(",")) {
            if (!value.trim().isEmpty()) values.add(value.trim());
        }
        return values;
    }
}
