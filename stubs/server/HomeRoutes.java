/*
 * Stand-in backend (see BackendServer): the home screens (carousel, CTA buttons and rows, HTML
 * widget, merchandise strip), the feed topics and the cards: pages of a topic or of the whole
 * feed, one card, likes, favourites, poll votes, completions, reward redemptions and deals. Its
 * seed cards ("home_cards") join the common "feed_cards" (a live chat card's state is the live
 * area's).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class HomeRoutes {

    /** Cards in one page of a list. */
    static final int PAGE_SIZE = 5;

    static void register(BackendServer server, Store store) {
        store.load("seed-home.json");
        // the home area's cards join the common list of feed cards
        JsonArray feedCards = store.list("feed_cards");
        for (JsonElement e : store.list("home_cards")) {
            if (store.find("feed_cards", str(e.getAsJsonObject(), "_id")) == null) feedCards.add(e.getAsJsonObject().deepCopy());
        }
        cards(store); // every card gets its likes, favourites and poll votes lists
        // The home screen's client settings join the client the session loads (those another
        // area's seed already sets stay as they are).
        JsonObject client = store.object("client");
        for (Map.Entry<String, JsonElement> e : store.object("client_home").entrySet()) {
            if (!client.has(e.getKey())) client.add(e.getKey(), e.getValue());
        }

        server.route("GET", "home/carousel", call -> {
            JsonObject reply = store.object("home_carousel").deepCopy();
            JsonArray cards = new JsonArray();
            for (JsonObject card : cards(store)) {
                if (bool(card, "on_carousel") && forAudience(card, call)) cards.add(cardView(store, card, call.user));
            }
            reply.add("cards", cards);
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "home/cta_buttons", call -> {
            JsonObject reply = new JsonObject();
            reply.add("cta_buttons", buttons(store, store.list("cta_buttons"), call));
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "home/cta_rows", call -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : store.list("cta_rows")) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.add("cta_buttons", buttons(store, row.getAsJsonArray("cta_buttons"), call));
                rows.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.add("cta_rows", rows);
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "home/html_widget", call -> BackendServer.Reply.ok(store.object("html_widget")));

        server.route("GET", "home/products", call -> {
            JsonArray cards = new JsonArray();
            for (JsonObject card : cards(store)) {
                if ("product".equals(str(card, "type")) && forAudience(card, call)) cards.add(cardView(store, card, call.user));
            }
            JsonObject reply = new JsonObject();
            reply.add("cards", cards);
            reply.addProperty("has_product", cards.size() > 0);
            reply.addProperty("device_time", System.currentTimeMillis());
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "featured_feeds", call -> {
            JsonObject reply = store.object("featured_feeds_main").deepCopy();
            reply.add("featured_feeds", store.list("featured_feeds").deepCopy());
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "featured_feeds/{}/cards", call -> {
            int topic;
            try {
                topic = Integer.parseInt(call.id(0));
            } catch (NumberFormatException e) {
                return BackendServer.Reply.error(404, "no such feed topic");
            }
            if (topic != -1 && store.find("featured_feeds", call.id(0)) == null) return BackendServer.Reply.error(404, "no such feed topic");
            List<JsonObject> matching = new ArrayList<>();
            for (JsonObject card : cards(store)) {
                if ((topic == -1 || num(card, "feed_topic_id") == topic) && matches(card, call)) matching.add(card);
            }
            return BackendServer.Reply.ok(page(store, matching, call, "featured_feeds/" + topic + "/cards"));
        });

        server.route("GET", "feed/cards", call -> {
            List<JsonObject> matching = new ArrayList<>();
            for (JsonObject card : cards(store)) {
                if (!matches(card, call)) continue;
                if (!FeedRoutes.inFeedFilter(card, call)) continue;
                if ("liked".equals(call.query.get("interaction")) && (call.user == null || likeOf(card, uid(call.user)) == null)) continue;
                matching.add(card);
            }
            return BackendServer.Reply.ok(page(store, matching, call, "feed/cards"));
        });

        server.route("GET", "cards/{}", call -> {
            JsonObject card = store.find("feed_cards", call.id(0));
            if (card == null) return BackendServer.Reply.error(404, "This post was removed");
            JsonObject reply = new JsonObject();
            reply.add("card", cardView(store, card, call.user));
            return BackendServer.Reply.ok(reply);
        });

        server.route("POST", "cards/{}/like", call -> onCard(store, call, card -> {
            String type = str(call.body, "like_type").isEmpty() ? "like" : str(call.body, "like_type");
            JsonArray likes = card.getAsJsonArray("likes");
            removeUser(likes, uid(call.user));
            JsonObject like = new JsonObject();
            like.addProperty("user", uid(call.user));
            like.addProperty("like_type", type);
            likes.add(like);
            return BackendServer.Reply.ok(cardView(store, card, call.user));
        }));

        server.route("DELETE", "cards/{}/like", call -> onCard(store, call, card -> {
            removeUser(card.getAsJsonArray("likes"), uid(call.user));
            return BackendServer.Reply.ok(cardView(store, card, call.user));
        }));

        server.route("POST", "cards/{}/favorite", call -> onCard(store, call, card -> {
            JsonArray favorites = card.getAsJsonArray("favorites");
            if (!favorites.contains(new JsonPrimitive(uid(call.user)))) favorites.add(uid(call.user));
            return BackendServer.Reply.ok(cardView(store, card, call.user));
        }));

        server.route("DELETE", "cards/{}/favorite", call -> onCard(store, call, card -> {
            card.getAsJsonArray("favorites").remove(new JsonPrimitive(uid(call.user)));
            return BackendServer.Reply.ok(cardView(store, card, call.user));
        }));

        // The favourites screen removes a favourite by the discussion that holds the post: a card's
        // discussion here, a forum post's in the forum's routes.
        server.routeFirst("DELETE", "favorites/{}", call -> {
            for (JsonObject card : cards(store)) {
                if (!call.id(0).equals(str(card, "discussion_id"))) continue;
                if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
                card.getAsJsonArray("favorites").remove(new JsonPrimitive(uid(call.user)));
                return BackendServer.Reply.ok(cardView(store, card, call.user));
            }
            return null;
        });

        server.route("GET", "users/me/favorites", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            JsonPrimitive me = new JsonPrimitive(uid(call.user));
            List<JsonObject> favorites = new ArrayList<>();
            if ("forum".equals(call.query.get("type"))) {
                for (JsonElement e : store.list("discussions")) {
                    JsonObject d = e.getAsJsonObject();
                    if (!d.has("favorites") || !d.getAsJsonArray("favorites").contains(me)) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("_id", str(d, "_id"));
                    item.addProperty("group_uuid", str(d, "_id"));
                    item.addProperty("type", "forum");
                    item.addProperty("title", str(d, "name"));
                    favorites.add(item);
                }
            } else {
                for (JsonObject card : cards(store)) {
                    if (!card.getAsJsonArray("favorites").contains(me)) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("_id", str(card, "_id"));
                    item.addProperty("feed_id", str(card, "_id"));
                    item.addProperty("group_uuid", str(card, "discussion_id"));
                    item.addProperty("type", "feed");
                    item.addProperty("title", str(card, "title"));
                    item.addProperty("image_url", str(card, "large_photo_url"));
                    favorites.add(item);
                }
            }
            int page = Math.max(1, intOf(call.query.get("page"), 1));
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(favorites.size(), page * PAGE_SIZE); i++) rows.add(favorites.get(i));
            JsonObject reply = new JsonObject();
            reply.add("favorites", rows);
            // the page after this one, 0 when this was the last
            reply.addProperty("next_page", page * PAGE_SIZE < favorites.size() ? page + 1 : 0);
            return BackendServer.Reply.ok(reply);
        });

        server.route("POST", "cards/{}/poll_votes", call -> onCard(store, call, card -> {
            if (!"poll".equals(str(card, "type"))) return BackendServer.Reply.error(422, "This post is not a poll");
            String option = str(call.body, "option_id");
            if (!optionIds(card).contains(option)) return BackendServer.Reply.error(422, "Choose one of the poll's answers");
            JsonArray votes = card.getAsJsonArray("poll_votes");
            removeUser(votes, uid(call.user));
            JsonObject vote = new JsonObject();
            vote.addProperty("user", uid(call.user));
            vote.addProperty("option_id", option);
            votes.add(vote);
            JsonObject reply = new JsonObject();
            reply.add("options", pollOptions(card));
            return BackendServer.Reply.ok(reply);
        }));

        server.route("POST", "cards/{}/complete", call -> onCard(store, call, card -> {
            JsonObject attempt = new JsonObject();
            attempt.addProperty("user", uid(call.user));
            attempt.addProperty("feed_id", str(card, "_id"));
            attempt.addProperty("type", str(call.body, "type").isEmpty() ? str(card, "type") : str(call.body, "type"));
            attempt.addProperty("attempted_at", now());
            double points = call.body.has("points") ? call.body.get("points").getAsDouble() : 0;
            attempt.addProperty("points", points);
            attempt.addProperty("right_answers", call.body.has("right_answers") ? call.body.get("right_answers").getAsInt() : 0);
            store.list("card_completions").add(attempt);
            if (points > 0) {
                call.user.addProperty("coin_balance", dbl(call.user, "coin_balance") + points);
                call.user.addProperty("score", dbl(call.user, "score") + points);
            }
            JsonArray unlocked = call.user.has("unlocked_content") ? call.user.getAsJsonArray("unlocked_content") : new JsonArray();
            if (!unlocked.contains(new JsonPrimitive(str(card, "_id")))) unlocked.add(str(card, "_id"));
            call.user.add("unlocked_content", unlocked);
            JsonArray mine = new JsonArray();
            for (JsonElement e : store.list("card_completions")) {
                if (uid(call.user).equals(str(e.getAsJsonObject(), "user"))) mine.add(e);
            }
            JsonObject reply = new JsonObject();
            reply.add("user_attempts", mine);
            return BackendServer.Reply.ok(reply);
        }));

        server.route("POST", "cards/{}/redeem", call -> onCard(store, call, card -> {
            JsonObject content = card.getAsJsonObject("content");
            if (bool(content, "is_sold_out") || num(content, "quantity_available") <= 0) {
                return BackendServer.Reply.error(409, str(content, "sold_out_text").isEmpty() ? "This reward is gone" : str(content, "sold_out_text"));
            }
            int taken = 0;
            for (JsonElement e : store.list("redemptions")) {
                JsonObject r = e.getAsJsonObject();
                if (uid(call.user).equals(str(r, "user")) && str(card, "_id").equals(str(r, "feed_id"))) taken++;
            }
            if (content.has("max_redemption_per_user") && taken >= num(content, "max_redemption_per_user")) {
                return BackendServer.Reply.error(409, "You have redeemed this reward as often as you can");
            }
            double cost = dbl(content, "point_cost");
            if (dbl(call.user, "coin_balance") < cost) return BackendServer.Reply.error(402, "Not enough coins");
            call.user.addProperty("coin_balance", dbl(call.user, "coin_balance") - cost);
            content.addProperty("quantity_available", num(content, "quantity_available") - 1);
            if (num(content, "quantity_available") == 0) content.addProperty("is_sold_out", true);
            JsonObject redemption = new JsonObject();
            redemption.addProperty("user", uid(call.user));
            redemption.addProperty("feed_id", str(card, "_id"));
            redemption.addProperty("redeemed_at", now());
            store.list("redemptions").add(redemption);
            JsonObject reply = new JsonObject();
            reply.addProperty("coin_balance", dbl(call.user, "coin_balance"));
            return BackendServer.Reply.ok(reply);
        }));

        server.route("GET", "deals/{}", call -> {
            JsonObject card = cardByContentId(store, call.id(0));
            if (card == null || !"deal".equals(str(card, "type"))) return BackendServer.Reply.error(404, "no such deal");
            JsonObject content = card.getAsJsonObject("content");
            if (bool(content, "deal_expired")) return BackendServer.Reply.error(406, str(content, "deal_expired_text"));
            JsonObject reply = new JsonObject();
            reply.addProperty("is_sold_out", bool(content, "is_sold_out"));
            reply.addProperty("sold_out_text", str(content, "sold_out_text"));
            reply.addProperty("redemptions_left", num(content, "quantity_available"));
            JsonArray views = card.has("deal_views") ? card.getAsJsonArray("deal_views") : new JsonArray();
            if (call.user != null) views.add(uid(call.user));
            card.add("deal_views", views);
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "galleries/{}", call -> {
            JsonObject card = cardByContentId(store, call.id(0));
            if (card == null) return BackendServer.Reply.error(404, "no such gallery");
            JsonObject content = card.getAsJsonObject("content");
            JsonObject reply = new JsonObject();
            reply.add("photos", content.has("gallery_photos") ? content.get("gallery_photos").deepCopy() : new JsonArray());
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "cards/{}/schedule", call -> {
            JsonObject card = store.find("feed_cards", call.id(0));
            if (card == null || !card.has("schedule")) return BackendServer.Reply.error(404, "no schedule for this post");
            return BackendServer.Reply.ok(card.getAsJsonObject("schedule"));
        });
    }

    interface CardAction {
        BackendServer.Reply apply(JsonObject card);
    }

    /** Runs the action on the card the path names, for a signed-in user. */
    private static BackendServer.Reply onCard(Store store, BackendServer.Call call, CardAction action) {
        if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
        JsonObject card = store.find("feed_cards", call.id(0));
        if (card == null) return BackendServer.Reply.error(404, "This post was removed");
        for (String list : Arrays.asList("likes", "favorites", "poll_votes")) {
            if (!card.has(list)) card.add(list, new JsonArray());
        }
        return action.apply(card);
    }

    private static List<JsonObject> cards(Store store) {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonElement e : store.list("feed_cards")) {
            JsonObject card = e.getAsJsonObject();
            for (String list : Arrays.asList("likes", "favorites", "poll_votes")) {
                if (!card.has(list)) card.add(list, new JsonArray());
            }
            cards.add(card);
        }
        return cards;
    }

    private static JsonObject cardByContentId(Store store, String contentId) {
        for (JsonObject card : cards(store)) {
            if (card.has("content") && contentId.equals(str(card.getAsJsonObject("content"), "id"))) return card;
        }
        return null;
    }

    /**
     * The card as the user sees it: its likes and favourite, its comment count, a poll's shares
     * and the user's own vote, and the topic it belongs to.
     */
    static JsonObject cardView(Store store, JsonObject card, JsonObject user) {
        JsonObject view = card.deepCopy();
        view.remove("likes");
        view.remove("favorites");
        view.remove("poll_votes");
        view.remove("deal_views");
        view.remove("on_carousel");
        view.remove("audience");
        JsonArray likes = card.getAsJsonArray("likes");
        view.addProperty("likes_count", likes.size());
        JsonObject frequency = new JsonObject();
        for (JsonElement e : likes) {
            String type = str(e.getAsJsonObject(), "like_type");
            frequency.addProperty(type, (frequency.has(type) ? frequency.get(type).getAsInt() : 0) + 1);
        }
        view.add("like_frequency", frequency);
        JsonObject mine = user == null ? null : likeOf(card, uid(user));
        view.addProperty("has_liked", mine == null ? 0 : 1);
        if (mine != null) view.addProperty("like_type", str(mine, "like_type"));
        view.addProperty("is_favorite", user != null && card.getAsJsonArray("favorites").contains(new JsonPrimitive(uid(user))));
        view.addProperty("total_comments", num(card, "total_comments"));
        if (card.has("feed_topic_id")) {
            JsonObject topic = store.find("featured_feeds", String.valueOf(num(card, "feed_topic_id")));
            if (topic != null) view.add("theme_info", topic.deepCopy());
        }
        if ("poll".equals(str(card, "type"))) {
            JsonObject content = view.getAsJsonObject("content");
            content.add("options", pollOptions(card));
            String voted = null;
            for (JsonElement e : card.getAsJsonArray("poll_votes")) {
                if (user != null && uid(user).equals(str(e.getAsJsonObject(), "user"))) voted = str(e.getAsJsonObject(), "option_id");
            }
            content.addProperty("choosen_poll_option_id", voted == null ? -1 : Long.parseLong(voted));
        }
        return view;
    }

    private static JsonObject likeOf(JsonObject card, String userId) {
        for (JsonElement e : card.getAsJsonArray("likes")) {
            if (userId.equals(str(e.getAsJsonObject(), "user"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static List<String> optionIds(JsonObject card) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : card.getAsJsonObject("content").getAsJsonArray("options")) ids.add(str(e.getAsJsonObject(), "_id"));
        return ids;
    }

    /** A poll's options, each with its whole-number share of the votes. */
    private static JsonArray pollOptions(JsonObject card) {
        JsonArray votes = card.getAsJsonArray("poll_votes");
        JsonArray options = new JsonArray();
        for (JsonElement e : card.getAsJsonObject("content").getAsJsonArray("options")) {
            JsonObject option = e.getAsJsonObject().deepCopy();
            int count = 0;
            for (JsonElement v : votes) {
                if (str(option, "_id").equals(str(v.getAsJsonObject(), "option_id"))) count++;
            }
            option.addProperty("votes", count);
            option.addProperty("percentage", votes.size() == 0 ? 0 : Math.round(100f * count / votes.size()));
            options.add(option);
        }
        return options;
    }

    /** The buttons the asking user may see, with the card or topic each one opens. */
    private static JsonArray buttons(Store store, JsonArray source, BackendServer.Call call) {
        JsonArray buttons = new JsonArray();
        if (source == null) return buttons;
        for (JsonElement e : source) {
            JsonObject button = e.getAsJsonObject().deepCopy();
            if (!forAudience(button, call)) continue;
            if (num(button, "feed_item_id") != 0) {
                cards(store);
                JsonObject card = store.find("feed_cards", String.valueOf(num(button, "feed_item_id")));
                if (card != null) button.add("card", cardView(store, card, call.user));
            }
            if (button.has("featured_feed_id")) {
                JsonObject topic = store.find("featured_feeds", String.valueOf(num(button, "featured_feed_id")));
                if (topic != null) button.add("featured_feed", topic.deepCopy());
            }
            button.remove("audience");
            buttons.add(button);
        }
        return buttons;
    }

    /**
     * Content limited to an audience ({"gender": ..., "min_age": ...}) shows only to askers who
     * fit it; content without one shows to everyone.
     */
    private static boolean forAudience(JsonObject item, BackendServer.Call call) {
        if (!item.has("audience")) return true;
        JsonObject audience = item.getAsJsonObject("audience");
        if (audience.has("gender") && !str(audience, "gender").equalsIgnoreCase(call.query.getOrDefault("gender", ""))) return false;
        if (audience.has("min_age") && intOf(call.query.get("age"), 0) < num(audience, "min_age")) return false;
        return true;
    }

    /** The card types and search text of a card list. */
    private static boolean matches(JsonObject card, BackendServer.Call call) {
        if (!forAudience(card, call)) return false;
        List<String> types = csv(call.query.get("card_types"));
        if (!types.isEmpty() && !types.contains(str(card, "type"))) return false;
        String q = call.query.get("q");
        if (q != null && !q.isEmpty()) {
            String text = (str(card, "title") + " " + str(card.getAsJsonObject("content"), "title") + " "
                    + str(card.getAsJsonObject("content"), "caption")).toLowerCase(Locale.ROOT);
            return text.contains(q.toLowerCase(Locale.ROOT));
        }
        return true;
    }

    /** One page of cards with its links: {"cards": [...], "pagination": {"prev", "next"}}. */
    private static JsonObject page(Store store, List<JsonObject> cards, BackendServer.Call call, String path) {
        int page = Math.max(1, intOf(call.query.get("page"), 1));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(cards.size(), page * PAGE_SIZE); i++) rows.add(cardView(store, cards.get(i), call.user));
        JsonObject pagination = new JsonObject();
        if (page > 1) pagination.addProperty("prev", path + "?page=" + (page - 1));
        if (page * PAGE_SIZE < cards.size()) pagination.addProperty("next", path + "?page=" + (page + 1));
        JsonObject reply = new JsonObject();
        reply.add("cards", rows);
        reply.add("pagination", pagination);
        return reply;
    }

    private static void removeUser(JsonArray list, String userId) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (userId.equals(str(list.get(i).getAsJsonObject(), "user"))) list.remove(i);
        }
    }

    private static List<String> csv(String text) {
        List<String> values = new ArrayList<>();
        if (text == null || text.isEmpty()) return values;
        for (String value : text.split(",")) {
            if (!value.trim().isEmpty()) values.add(value.trim());
        }
        return values;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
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

    private static int num(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static double dbl(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static int intOf(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
