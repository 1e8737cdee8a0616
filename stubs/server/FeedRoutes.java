/*
 * Stand-in backend (see BackendServer): the main feed's calls: feed topics, the user's topics and
 * the community's groups.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
    }
}
