/*
 * Stand-in backend (see BackendServer): live video chats and shows. A live chat is a feed card
 * ("feed_cards", type "live_chat") whose content says whether the chat was started and is on
 * (status), who broadcasts it (owner_id) and from what (broadcast_device); its comments are a
 * forum discussion ("discussions", the card's discussion_id). A phone broadcast streams to an
 * RTMP address of a stream job ("live_streams"): the job's state turns true once the owner
 * reports the video streaming, false when the chat ends or the address is cleared. Shows are
 * cards too: series and movies ("show_series", "show_movies") filed under genres
 * ("show_genres"), the seasons of a series ("show_seasons", by series_id) and the episodes of a
 * season ("show_episodes", by season_id).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import server.BackendServer.Call;
import server.BackendServer.Reply;

class LiveRoutes {
    /** Shows in one page of a list. */
    static final int PAGE_SIZE = 10;
    /** Where the stand-in's RTMP ingest would listen. */
    static final String RTMP_INGEST = "rtmp://127.0.0.1:1935/live/";

    static void register(BackendServer server, Store store) {
        store.load("seed-live.json");
        // the live area's seed users, cards and discussions join the common lists
        addAll(store, "users", store.list("live_users"));
        addAll(store, "feed_cards", store.list("live_cards"));
        addAll(store, "discussions", store.list("live_discussions"));
        JsonObject client = store.object("client");
        for (Map.Entry<String, JsonElement> e : store.object("client_live").entrySet()) client.add(e.getKey(), e.getValue());

        // ------------------------------------------------------------------ live chats

        server.route("POST", "live_chats", call -> {
            if (call.user == null) return Reply.error(401, "Invalid token");
            if (!flag(call.user, "verified") || !flag(call.user, "can_go_live")) {
                return Reply.error(403, "Only verified broadcasters can go live");
            }
            String title = str(call.body, "title").trim();
            if (title.isEmpty()) return Reply.error(422, "A broadcast needs a title");
            String now = Instant.now().toString();

            JsonObject discussion = new JsonObject();
            discussion.addProperty("_id", Store.newId());
            discussion.addProperty("name", title);
            discussion.addProperty("created_by", uid(call.user));
            discussion.addProperty("_create_date", now);
            discussion.add("forum_group_ids", new JsonArray());
            discussion.add("likes", new JsonArray());
            discussion.add("favorites", new JsonArray());
            JsonArray followers = new JsonArray();
            followers.add(uid(call.user));
            discussion.add("followers", followers);
            discussion.add("ignored_by", new JsonArray());
            discussion.add("reports", new JsonArray());
            store.list("discussions").add(discussion);

            JsonObject content = new JsonObject();
            content.addProperty("id", nextNumber(store, "content"));
            content.addProperty("title", title);
            content.addProperty("live_chat_created", true);
            content.addProperty("status", true);
            content.addProperty("live_video_chat", true);
            content.addProperty("broadcast_device", str(call.body, "broadcast_device").isEmpty() ? "Mobile" : str(call.body, "broadcast_device"));
            content.addProperty("owner_id", uid(call.user));
            content.addProperty("started_at", now);
            JsonObject card = new JsonObject();
            card.addProperty("_id", nextNumber(store, "card"));
            card.addProperty("type", "live_chat");
            card.addProperty("name", title);
            card.add("discussion_id", discussion.get("_id"));
            card.add("content", content);
            store.list("feed_cards").add(card);

            JsonObject stream = new JsonObject();
            stream.addProperty("_id", Store.newId());
            stream.addProperty("user_id", uid(call.user));
            stream.add("card_id", card.get("_id"));
            stream.addProperty("rtmp_url", RTMP_INGEST + Store.newId());
            stream.addProperty("state", false);
            store.list("live_streams").add(stream);

            JsonObject group = new JsonObject();
            group.add("_id", discussion.get("_id"));
            group.add("name", discussion.get("name"));
            group.add("created_by", SessionRoutes.publicView(call.user, call.user));
            group.add("_create_date", discussion.get("_create_date"));
            JsonObject reply = new JsonObject();
            reply.add("card", card.deepCopy());
            reply.add("group", group);
            reply.add("rtmp_url", stream.get("rtmp_url"));
            reply.add("job_id", stream.get("_id"));
            return Reply.ok(reply);
        });

        server.route("GET", "cards/{}/live_chat", call -> {
            JsonObject card = cardByContentId(store, call.id(0));
            if (card == null) return Reply.error(404, "no such chat");
            JsonObject content = card.getAsJsonObject("content");
            JsonObject reply = new JsonObject();
            reply.addProperty("status", bool(content, "status"));
            reply.addProperty("title", str(content, "title"));
            return Reply.ok(reply);
        });

        server.route("POST", "cards/{}/live_chat/end", call -> ownChat(store, call, (card, content) -> {
            content.addProperty("status", false);
            content.addProperty("ended_at", Instant.now().toString());
            for (JsonObject stream : streamsOf(store, card)) stream.addProperty("state", false);
            return Reply.ok(new JsonObject());
        }));

        server.route("POST", "cards/{}/live_chat/status", call -> ownChat(store, call, (card, content) -> {
            if (!bool(content, "status")) return Reply.error(409, "This live chat has ended");
            content.addProperty("last_live_at", Instant.now().toString());
            return Reply.ok(new JsonObject());
        }));

        server.route("PUT", "feed_items/{}/video_chat", call -> {
            JsonObject card = store.find("feed_cards", call.id(0));
            if (card == null || !card.has("content")) return Reply.error(404, "no such chat");
            return ownChat(store, call, card, (c, content) -> {
                if (!bool(content, "status")) return Reply.error(409, "This live chat has ended");
                content.addProperty("video_width", num(call.body, "width"));
                content.addProperty("video_height", num(call.body, "height"));
                content.addProperty("streaming_since", Instant.now().toString());
                for (JsonObject stream : streamsOf(store, c)) {
                    if (!bool(stream, "cleared")) stream.addProperty("state", true);
                }
                return Reply.ok(new JsonObject());
            });
        });

        server.route("GET", "live_streams/{}/state", call -> {
            if (call.user == null) return Reply.error(401, "Invalid token");
            JsonObject stream = store.find("live_streams", call.id(0));
            if (stream == null) return Reply.error(404, "No such stream");
            if (!str(stream, "user_id").equals(uid(call.user))) return Reply.error(403, "Not your stream");
            JsonObject reply = new JsonObject();
            reply.addProperty("state", bool(stream, "state"));
            return Reply.ok(reply);
        });

        server.route("POST", "live_streams/clear", call -> {
            if (call.user == null) return Reply.error(401, "Invalid token");
            int cleared = 0;
            for (JsonElement e : store.list("live_streams")) {
                JsonObject stream = e.getAsJsonObject();
                if (!str(stream, "user_id").equals(uid(call.user)) || bool(stream, "cleared")) continue;
                stream.addProperty("cleared", true);
                stream.addProperty("state", false);
                stream.remove("rtmp_url");
                cleared++;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("cleared", cleared);
            return Reply.ok(reply);
        });

        // ------------------------------------------------------------------ shows

        server.route("GET", "shows/genres", call -> {
            JsonObject reply = new JsonObject();
            reply.add("genres", store.list("show_genres"));
            return Reply.ok(reply);
        });
        server.route("GET", "series", call -> showsPage(server, store, call, "series", store.list("show_series"), show -> true));
        server.route("GET", "movies", call -> showsPage(server, store, call, "movies", store.list("show_movies"), show -> true));

        server.route("GET", "series/{}/seasons", call -> {
            if (contentById(store.list("show_series"), call.id(0)) == null) return Reply.error(404, "No such series");
            return showsPage(server, store, call, "series/" + call.id(0) + "/seasons", store.list("show_seasons"),
                    season -> call.id(0).equals(str(season, "series_id")));
        });

        server.route("GET", "seasons/{}/episodes", call -> {
            if (contentById(store.list("show_seasons"), call.id(0)) == null) return Reply.error(404, "No such season");
            return episodes(store, call.id(0));
        });

        server.route("GET", "series/{}/episodes", call -> {
            if (contentById(store.list("show_series"), call.id(0)) == null) return Reply.error(404, "No such series");
            List<JsonObject> seasons = select(store.list("show_seasons"), s -> call.id(0).equals(str(s, "series_id")));
            if (seasons.isEmpty()) return episodes(store, "");
            return episodes(store, str(seasons.get(0).getAsJsonObject("content"), "id"));
        });
    }

    private interface ChatAction {
        Reply run(JsonObject card, JsonObject content);
    }

    /** Runs action on the live chat card with this content id, for its owner only. */
    private static Reply ownChat(Store store, Call call, ChatAction action) {
        JsonObject card = cardByContentId(store, call.id(0));
        if (card == null) return Reply.error(404, "no such chat");
        return ownChat(store, call, card, action);
    }

    private static Reply ownChat(Store store, Call call, JsonObject card, ChatAction action) {
        if (call.user == null) return Reply.error(401, "Invalid token");
        JsonObject content = card.getAsJsonObject("content");
        if (!bool(content, "live_chat_created")) return Reply.error(404, "This card has no live chat");
        if (!str(content, "owner_id").equals(uid(call.user))) return Reply.error(403, "Only the broadcaster can do this");
        return action.run(card, content);
    }

    private static List<JsonObject> streamsOf(Store store, JsonObject card) {
        return select(store.list("live_streams"), s -> str(s, "card_id").equals(str(card, "_id")));
    }

    /**
     * A page of shows (series, movies or seasons) as a card page: the cards that pass the test,
     * in the genres asked for (genre_ids) and allowed at the viewer's age (age against min_age),
     * with the paging links and the page's theme.
     */
    private static Reply showsPage(BackendServer server, Store store, Call call, String path, JsonArray all,
                                   Predicate<JsonObject> test) {
        List<String> genres = call.query.containsKey("genre_ids")
                ? Arrays.asList(call.query.get("genre_ids").split(",")) : new ArrayList<>();
        int age = call.query.containsKey("age") ? parse(call.query.get("age"), -1) : -1;
        List<JsonObject> rows = select(all, show -> {
            if (!test.test(show)) return false;
            if (age >= 0 && num(show, "min_age") > age) return false;
            if (genres.isEmpty()) return true;
            for (JsonElement g : show.has("genre_ids") ? show.getAsJsonArray("genre_ids") : new JsonArray()) {
                if (genres.contains(g.getAsString())) return true;
            }
            return false;
        });
        int page = Math.max(1, parse(call.query.get("page"), 1));
        JsonArray cards = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < rows.size() && i < page * PAGE_SIZE; i++) {
            JsonObject card = rows.get(i).deepCopy();
            card.remove("genre_ids");
            card.remove("min_age");
            card.remove("series_id");
            cards.add(card);
        }
        JsonObject pagination = new JsonObject();
        if (page > 1) pagination.addProperty("prev", server.baseUrl() + path + "?page=" + (page - 1));
        if (page * PAGE_SIZE < rows.size()) pagination.addProperty("next", server.baseUrl() + path + "?page=" + (page + 1));
        JsonObject reply = new JsonObject();
        reply.add("cards", cards);
        reply.add("pagination", pagination);
        if (store.object("show_theme") != null) reply.add("theme_info", store.object("show_theme"));
        return Reply.ok(reply);
    }

    /** The episodes of a season, by their number. */
    private static Reply episodes(Store store, String seasonId) {
        List<JsonObject> rows = select(store.list("show_episodes"), e -> seasonId.equals(str(e, "season_id")));
        rows.sort(Comparator.comparingInt(e -> num(e, "episode_number")));
        JsonArray cards = new JsonArray();
        for (JsonObject row : rows) cards.add(row);
        JsonObject reply = new JsonObject();
        reply.add("cards", cards);
        reply.add("pagination", new JsonObject());
        return Reply.ok(reply);
    }

    private static JsonObject cardByContentId(Store store, String contentId) {
        return contentById(store.list("feed_cards"), contentId);
    }

    private static JsonObject contentById(JsonArray cards, String contentId) {
        for (JsonElement e : cards) {
            JsonObject card = e.getAsJsonObject();
            if (card.has("content") && contentId.equals(str(card.getAsJsonObject("content"), "id"))) return card;
        }
        return null;
    }

    private static List<JsonObject> select(JsonArray list, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list) {
            if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** Adds the entries of more to the list name, skipping ids it already holds. */
    private static void addAll(Store store, String name, JsonArray more) {
        JsonArray list = store.list(name);
        for (JsonElement e : more) {
            JsonObject o = e.getAsJsonObject();
            if (store.find(name, str(o, "_id")) == null) list.add(o.deepCopy());
        }
    }

    /** A new number for a card or content id: one above the largest in use. */
    private static long nextNumber(Store store, String kind) {
        long max = 9000;
        for (JsonElement e : store.list("feed_cards")) {
            JsonObject card = e.getAsJsonObject();
            JsonObject o = "card".equals(kind) ? card : card.getAsJsonObject("content");
            String id = o == null ? "" : str(o, "card".equals(kind) ? "_id" : "id");
            max = Math.max(max, parse(id, 0));
        }
        return max + 1;
    }

    private static String uid(JsonObject user) {
        return user.get("_id").getAsString();
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    /** A flag stored as true, "true" or "1". */
    private static boolean flag(JsonObject o, String key) {
        String value = str(o, key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    private static int num(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static int parse(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
