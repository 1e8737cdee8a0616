/*
 * Stand-in backend (see BackendServer): coins and score, unlocking locked content, VIP and package
 * subscriptions (store purchases and card payments), saved cards, presale codes and the purchase
 * history.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PurchaseRoutes {

    /** Swag type of the coins. */
    static final int COIN_SWAG = 5;
    static final int HISTORY_PAGE_SIZE = 10;

    static void register(BackendServer server, Store store) {
        store.load("seed-purchase.json");
        // the community's coin and subscription settings are part of its client settings
        for (Map.Entry<String, JsonElement> e : store.object("purchase_client_settings").entrySet()) {
            store.object("client").add(e.getKey(), e.getValue().deepCopy());
        }
        // each seeded wallet belongs to its user
        for (Map.Entry<String, JsonElement> e : store.object("wallets").entrySet()) {
            JsonObject user = store.find("users", e.getKey());
            if (user == null) continue;
            for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) user.add(f.getKey(), f.getValue());
        }

        // ------------------------------------------------------------ coins and score

        server.route("GET", "users/{}/swags", call -> {
            BackendServer.Reply denied = selfOnly(call);
            if (denied != null) return denied;
            JsonArray swags = new JsonArray();
            if (call.user.has("coin_balance")) swags.add(coinSwag(call.user));
            JsonObject reply = new JsonObject();
            reply.add("wrap_array", swags);
            return BackendServer.Reply.ok(reply);
        });

        server.route("POST", "users/{}/swags", call -> {
            BackendServer.Reply denied = selfOnly(call);
            if (denied != null) return denied;
            if (number(call.body, "type") != COIN_SWAG) return BackendServer.Reply.error(422, "unknown swag type");
            if (call.user.has("coin_balance")) return BackendServer.Reply.error(409, "the user already has coins");
            double quantity = number(call.body, "quantity");
            if (quantity < 0) return BackendServer.Reply.error(422, "quantity can't be negative");
            call.user.addProperty("coin_balance", quantity);
            return BackendServer.Reply.ok(coinSwag(call.user));
        });

        // points > 0 credits coins, points < 0 spends them; never below zero
        server.route("POST", "users/{}/coins", call -> {
            BackendServer.Reply denied = selfOnly(call);
            if (denied != null) return denied;
            double points = number(call.body, "points");
            double balance = number(call.user, "coin_balance");
            if (balance + points < 0) return BackendServer.Reply.error(422, "You don't have enough coins.");
            call.user.addProperty("coin_balance", balance + points);
            JsonObject entry = new JsonObject();
            entry.addProperty("_id", Store.newId());
            entry.addProperty("user_id", userId(call.user));
            entry.addProperty("points", points);
            if (call.body.has("user_action")) entry.add("user_action", call.body.get("user_action"));
            if (call.body.has("group_uuid")) entry.add("group_uuid", call.body.get("group_uuid"));
            if (points < 0) entry.addProperty("unspent", -points);
            store.list("coin_transactions").add(entry);
            return BackendServer.Reply.ok(wallet(call.user));
        });

        // the score only grows; an action on an item (e.g. a like) scores once
        server.route("POST", "users/{}/score", call -> {
            BackendServer.Reply denied = selfOnly(call);
            if (denied != null) return denied;
            double points = number(call.body, "points");
            if (points < 0) return BackendServer.Reply.error(422, "the score can't go down");
            boolean awarded = false;
            if (call.body.has("user_action") && call.body.has("group_uuid")) {
                String key = userId(call.user) + "/" + call.body.get("user_action").getAsString() + "/" + call.body.get("group_uuid").getAsString();
                JsonArray done = store.list("score_awards");
                for (JsonElement e : done) if (e.getAsString().equals(key)) awarded = true;
                if (!awarded) done.add(key);
            }
            if (!awarded) call.user.addProperty("score", number(call.user, "score") + points);
            JsonObject event = new JsonObject();
            event.addProperty("user_id", userId(call.user));
            event.addProperty("points", points);
            if (call.body.has("user_action")) event.add("user_action", call.body.get("user_action"));
            event.addProperty("awarded_before", awarded);
            store.list("score_events").add(event);
            JsonObject reply = wallet(call.user);
            reply.addProperty("awarded", awarded);
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "users/{}/score", call -> {
            BackendServer.Reply denied = selfOnly(call);
            if (denied != null) return denied;
            return BackendServer.Reply.ok(wallet(call.user));
        });

        // ------------------------------------------------------------ unlocking content

        server.route("POST", "users/{}/unlocked_content/{}", call -> {
            BackendServer.Reply denied = selfOnly(call);
            if (denied != null) return denied;
            String unlockId = call.id(1);
            JsonObject user = call.user;
            if (call.body.has("purchase_type") && !call.body.get("purchase_type").isJsonNull()) {
                // bought in the store: the content must be sold as that product
                String feedId = string(call.body, "feed_id");
                JsonObject content = findContent(store, feedId);
                if (content == null) return BackendServer.Reply.error(404, "no such content");
                if (!unlockId.equals(string(content, "product_id"))) {
                    return BackendServer.Reply.error(422, "this content is not sold as " + unlockId);
                }
                BackendServer.Reply refused = server.pay(user, price(store, unlockId));
                if (refused != null) return refused;
                addUnlocked(user, feedId);
                addUnlocked(user, unlockId);
                JsonObject purchase = purchase(user, "digital_purchase", title(content), price(store, unlockId));
                purchase.addProperty("product_id", unlockId);
                store.list("purchases").add(purchase);
                return BackendServer.Reply.ok(new JsonObject());
            }
            JsonObject content = findContent(store, unlockId);
            if (content == null) return BackendServer.Reply.error(404, "no such content");
            JsonObject access = content.has("access") ? content.getAsJsonObject("access") : new JsonObject();
            double cost = access.has("coin_access") && access.get("coin_access").getAsBoolean() ? number(access, "coin_access_cost") : 0;
            if (cost <= 0) return BackendServer.Reply.error(422, "this content can't be unlocked with coins");
            if (hasUnlocked(user, unlockId)) return BackendServer.Reply.ok(new JsonObject());
            // the coins spent for it just before, else the cost now
            JsonObject spend = unusedSpend(store, userId(user), cost);
            if (spend != null) {
                spend.addProperty("unspent", number(spend, "unspent") - cost);
                spend.addProperty("spent_on", unlockId);
            } else {
                double balance = number(user, "coin_balance");
                if (balance < cost) return BackendServer.Reply.error(402, "You don't have enough coins to unlock this.");
                user.addProperty("coin_balance", balance - cost);
            }
            addUnlocked(user, unlockId);
            return BackendServer.Reply.ok(new JsonObject());
        });

        // ------------------------------------------------------------ VIP

        server.route("GET", "users/me/vip_detail", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            if (!bool(call.user, "is_obvomex_vip")) return BackendServer.Reply.error(403, "Presale codes are for VIP members.");
            JsonObject detail = store.object("vip_details").deepCopy();
            return BackendServer.Reply.ok(detail);
        });

        server.route("GET", "users/me/alternate_subscription", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            JsonObject reply = new JsonObject();
            reply.addProperty("is_obvomex_vip", bool(call.user, "is_obvomex_vip"));
            return BackendServer.Reply.ok(reply);
        });

        // a Play subscription bought on the device; the same purchase token registers once
        server.route("POST", "purchases/play", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            String token = string(call.body, "purchase_token");
            String productId = string(call.body, "subs_name");
            if (token == null || token.trim().isEmpty()) return BackendServer.Reply.error(422, "the purchase token is missing");
            JsonObject product = store.object("play_products").has(productId == null ? "" : productId)
                    ? store.object("play_products").getAsJsonObject(productId) : null;
            if (product == null || !"subscription".equals(string(product, "kind"))) {
                return BackendServer.Reply.error(422, "unknown subscription: " + productId);
            }
            for (JsonElement e : store.list("purchases")) {
                JsonObject p = e.getAsJsonObject();
                if (token.equals(string(p, "purchase_token"))) {
                    if (!userId(call.user).equals(string(p, "user_id"))) {
                        return BackendServer.Reply.error(409, "this purchase belongs to another account");
                    }
                    return BackendServer.Reply.ok(subscriptionState(call.user, p));
                }
            }
            // the store confirms the purchase before the server grants it
            BackendServer.Reply refused = server.pay(call.user, number(product, "price"));
            if (refused != null) return refused;
            int type = (int) number(product, "subscription_type");
            JsonObject purchase = purchase(call.user, "package", "VIP subscription (" + productId + ")", number(product, "price"));
            purchase.addProperty("purchase_token", token);
            purchase.addProperty("product_id", productId);
            purchase.addProperty("subscription_type", type);
            Instant now = Instant.now();
            if (type == 3) {
                String start = string(call.body, "fixed_start_date");
                String end = string(call.body, "fixed_end_date");
                purchase.addProperty("starts", start);
                purchase.addProperty("expires", end);
                call.user.addProperty("fixed_price_subscription", true);
                call.user.addProperty("can_access_content", start == null || start.isEmpty() || !Instant.parse(start).isAfter(now));
            } else {
                purchase.addProperty("expires", now.plus((long) number(product, "days"), ChronoUnit.DAYS).toString());
                call.user.addProperty("can_access_content", true);
            }
            call.user.addProperty("is_obvomex_vip", true);
            store.list("purchases").add(purchase);
            return BackendServer.Reply.ok(subscriptionState(call.user, purchase));
        });

        // ------------------------------------------------------------ packages and card payments

        server.route("GET", "subscriptions/packages", call -> {
            JsonObject reply = new JsonObject();
            reply.add("package_plans", store.list("package_plans"));
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "users/me/cards", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            JsonObject reply = new JsonObject();
            JsonObject saved = null;
            for (JsonElement e : store.list("cards")) {
                JsonObject card = e.getAsJsonObject();
                if (userId(call.user).equals(string(card, "user_id")) && bool(card, "saved")) saved = cardView(card);
            }
            reply.add("card", saved);
            return BackendServer.Reply.ok(reply);
        });

        // a card token from the card processor; unknown tokens are refused
        server.route("POST", "users/me/cards", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            String token = string(call.body, "token");
            JsonObject tokens = store.object("card_tokens");
            if (token == null || !tokens.has(token)) return BackendServer.Reply.error(402, "Your card could not be verified.");
            JsonObject card = tokens.getAsJsonObject(token).deepCopy();
            tokens.remove(token);
            card.addProperty("id", "card_" + Store.newId());
            card.addProperty("user_id", userId(call.user));
            boolean permanent = bool(call.body, "permanent");
            if (permanent) {
                for (JsonElement e : store.list("cards")) {
                    JsonObject other = e.getAsJsonObject();
                    if (userId(call.user).equals(string(other, "user_id"))) other.addProperty("saved", false);
                }
            }
            card.addProperty("saved", permanent);
            store.list("cards").add(card);
            return BackendServer.Reply.ok(cardView(card));
        });

        server.route("POST", "subscriptions/payments", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            JsonObject card = ownCard(store, call.user, string(call.body, "card_id"));
            if (card == null) return BackendServer.Reply.error(422, "Please add a card first.");
            JsonObject plan = null;
            for (JsonElement e : store.list("package_plans")) {
                JsonObject p = e.getAsJsonObject();
                if ((long) number(p, "_id") == (long) number(call.body, "package_id")) plan = p;
            }
            if (plan == null) return BackendServer.Reply.error(404, "no such package");
            int type = (int) number(call.body, "subscription_type");
            String[] keys = {"monthly", "annually", "season_pass", "fixed_period"};
            JsonObject plans = plan.getAsJsonObject("plans");
            if (type < 0 || type > 3 || !plans.has(keys[type])) return BackendServer.Reply.error(422, "this package can't be paid that way");
            double price = number(plans.getAsJsonObject(keys[type]), "price");
            String code = string(call.body, "discount_code");
            if (code != null && !code.isEmpty()) {
                JsonObject discount = null;
                for (JsonElement e : store.list("discount_codes")) {
                    JsonObject d = e.getAsJsonObject();
                    if (code.equalsIgnoreCase(string(d, "code")) && (long) number(d, "package_id") == (long) number(plan, "_id")) discount = d;
                }
                if (discount == null) return BackendServer.Reply.error(422, "This discount code is not valid.");
                price = Math.round(price * (100 - number(discount, "percent_off"))) / 100.0;
            }
            BackendServer.Reply refused = server.pay(call.user, price);
            if (refused != null) return refused;
            JsonObject purchase = purchase(call.user, "package", string(plan, "title") + " (" + keys[type] + ")", price);
            purchase.addProperty("package_id", (long) number(plan, "_id"));
            purchase.addProperty("subscription_type", type);
            purchase.addProperty("card_id", string(card, "id"));
            purchase.addProperty("is_auto_renew", bool(call.body, "is_auto_renew"));
            String receiver = string(call.body, "receiver_email");
            if (receiver != null && !receiver.isEmpty()) {
                purchase.addProperty("gift_to", receiver);
            } else {
                call.user.addProperty("is_obvomex_vip", true);
                call.user.addProperty("can_access_content", true);
                call.user.addProperty("package_id", String.valueOf((long) number(plan, "_id")));
                call.user.addProperty("package_type", keys[type].equals("fixed_period") ? "fixed_price" : keys[type]);
                call.user.addProperty("package_rank", (int) number(plan, "package_rank"));
            }
            long subscriptionId = store.list("purchases").size() + 1000L;
            purchase.addProperty("subscription_id", subscriptionId);
            store.list("purchases").add(purchase);
            JsonObject reply = new JsonObject();
            reply.addProperty("subscription_id", subscriptionId);
            reply.add("card", cardView(card));
            return BackendServer.Reply.ok(reply);
        });

        // a digital purchase paid by card: the server's price, the content unlocked
        server.route("POST", "purchases/digital", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            JsonObject card = ownCard(store, call.user, string(call.body, "card_id"));
            if (card == null) return BackendServer.Reply.error(422, "Please add a card first.");
            String contentId = string(call.body, "content_id");
            JsonObject content = findContent(store, contentId);
            JsonObject sale = content == null ? null : content.getAsJsonObject("digital_purchase_data");
            if (sale == null || string(sale, "web_product_id") == null
                    || !string(sale, "web_product_id").equals(string(call.body, "web_product_id"))) {
                return BackendServer.Reply.error(422, "this content is not sold on the web");
            }
            if (hasUnlocked(call.user, contentId)) return BackendServer.Reply.error(409, "You already have this.");
            BackendServer.Reply refused = server.pay(call.user, number(sale, "cost"));
            if (refused != null) return refused;
            JsonObject purchase = purchase(call.user, "digital_purchase", title(content), number(sale, "cost"));
            purchase.addProperty("product_id", string(sale, "web_product_id"));
            purchase.addProperty("card_id", string(card, "id"));
            store.list("purchases").add(purchase);
            addUnlocked(call.user, contentId);
            return BackendServer.Reply.ok(new JsonObject());
        });

        // the shipping address of a subscription whose plan ships merchandise
        server.route("POST", "subscriptions/{}/shipping", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            JsonObject subscription = null;
            for (JsonElement e : store.list("purchases")) {
                JsonObject p = e.getAsJsonObject();
                if (p.has("subscription_id") && p.get("subscription_id").getAsString().equals(call.id(0))
                        && userId(call.user).equals(string(p, "user_id"))) subscription = p;
            }
            if (subscription == null) return BackendServer.Reply.error(404, "no such subscription");
            String[] flags = {"monthly_merchandise_fulfillment", "annually_merchandise_fulfillment",
                    "season_pass_merchandise_fulfillment", "fixed_period_merchandise_fulfillment"};
            boolean ships = false;
            for (JsonElement e : store.list("package_plans")) {
                JsonObject plan = e.getAsJsonObject();
                if ((long) number(plan, "_id") == (long) number(subscription, "package_id")) {
                    ships = bool(plan, flags[(int) number(subscription, "subscription_type")]);
                }
            }
            if (!ships) return BackendServer.Reply.error(422, "this subscription comes without merchandise");
            for (String key : new String[]{"name", "shipping_address", "city", "zip_code", "country"}) {
                String value = string(call.body, key);
                if (value == null || value.trim().isEmpty()) return BackendServer.Reply.error(422, "Please enter your name and full address.");
            }
            JsonObject shipping = call.body.deepCopy();
            subscription.add("shipping", shipping);
            subscription.addProperty("merchandise_opted", true);
            return BackendServer.Reply.ok(new JsonObject());
        });

        // ------------------------------------------------------------ purchase history

        server.route("GET", "users/me/purchases", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            String type = call.query.get("purchase_type");
            int page = 1;
            try {
                page = Math.max(1, Integer.parseInt(call.query.getOrDefault("page", "1")));
            } catch (NumberFormatException e) {
                return BackendServer.Reply.error(422, "bad page");
            }
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : store.list("purchases")) {
                JsonObject p = e.getAsJsonObject();
                if (userId(call.user).equals(string(p, "user_id")) && (type == null || type.equals(string(p, "purchase_type")))) mine.add(p);
            }
            mine.sort((a, b) -> string(b, "purchased_at").compareTo(string(a, "purchased_at")));
            JsonArray data = new JsonArray();
            int from = (page - 1) * HISTORY_PAGE_SIZE;
            for (int i = from; i < mine.size() && i < from + HISTORY_PAGE_SIZE; i++) {
                JsonObject item = mine.get(i).deepCopy();
                item.remove("purchase_token");
                data.add(item);
            }
            JsonObject pagination = new JsonObject();
            pagination.addProperty("current", String.valueOf(page));
            pagination.addProperty("next", from + HISTORY_PAGE_SIZE < mine.size() ? String.valueOf(page + 1) : null);
            pagination.addProperty("total", mine.size());
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            reply.add("pagination", pagination);
            return BackendServer.Reply.ok(reply);
        });

        server.route("POST", "users/me/purchases/{}/refund", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            JsonObject purchase = null;
            for (JsonElement e : store.list("purchases")) {
                JsonObject p = e.getAsJsonObject();
                if (call.id(0).equals(string(p, "_id")) && userId(call.user).equals(string(p, "user_id"))) purchase = p;
            }
            if (purchase == null) return BackendServer.Reply.error(404, "no such purchase");
            if (bool(purchase, "refund_requested")) return BackendServer.Reply.error(409, "A refund was already asked for.");
            String reason = string(call.body, "reason");
            if (reason == null || reason.trim().isEmpty()) return BackendServer.Reply.error(422, "Please tell us why.");
            purchase.addProperty("refund_requested", true);
            purchase.addProperty("refund_reason", reason.trim());
            return BackendServer.Reply.ok(new JsonObject());
        });
    }

    private static JsonObject ownCard(Store store, JsonObject user, String cardId) {
        for (JsonElement e : store.list("cards")) {
            JsonObject c = e.getAsJsonObject();
            if (string(c, "id").equals(cardId) && userId(user).equals(string(c, "user_id"))) return c;
        }
        return null;
    }

    private static BackendServer.Reply selfOnly(BackendServer.Call call) {
        if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
        if (!userId(call.user).equals(call.id(0))) return BackendServer.Reply.error(403, "only for your own account");
        return null;
    }

    private static String userId(JsonObject user) {
        return user.get("_id").getAsString();
    }

    private static JsonObject coinSwag(JsonObject user) {
        JsonObject swag = new JsonObject();
        swag.addProperty("_id", "coins");
        swag.addProperty("type", COIN_SWAG);
        swag.addProperty("title", "Coins");
        JsonObject content = new JsonObject();
        content.addProperty("_id", "coins-" + userId(user));
        content.add("swag", swag);
        content.addProperty("quantity", String.valueOf(number(user, "coin_balance")));
        content.addProperty("coin_balance", number(user, "coin_balance"));
        content.addProperty("score", number(user, "score"));
        return content;
    }

    private static JsonObject wallet(JsonObject user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("_id", "wallet-" + userId(user));
        reply.addProperty("coin_balance", number(user, "coin_balance"));
        reply.addProperty("score", number(user, "score"));
        return reply;
    }

    /** A card, locked or sold, from any list that holds content with an access block. */
    static JsonObject findContent(Store store, String id) {
        if (id == null) return null;
        for (String list : new String[]{"locked_content", "feed_items", "feed_topics", "genres", "music_tracks"}) {
            for (JsonElement e : store.list(list)) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("_id") && o.get("_id").getAsString().equals(id)) return o;
            }
        }
        return null;
    }

    private static JsonObject unusedSpend(Store store, String userId, double cost) {
        JsonArray transactions = store.list("coin_transactions");
        for (int i = transactions.size() - 1; i >= 0; i--) {
            JsonObject t = transactions.get(i).getAsJsonObject();
            if (userId.equals(string(t, "user_id")) && number(t, "unspent") >= cost) return t;
        }
        return null;
    }

    private static boolean hasUnlocked(JsonObject user, String id) {
        if (!user.has("unlocked_content")) return false;
        for (JsonElement e : user.getAsJsonArray("unlocked_content")) if (e.getAsString().equals(id)) return true;
        return false;
    }

    private static void addUnlocked(JsonObject user, String id) {
        if (id == null || hasUnlocked(user, id)) return;
        if (!user.has("unlocked_content")) user.add("unlocked_content", new JsonArray());
        user.getAsJsonArray("unlocked_content").add(id);
    }

    private static JsonObject purchase(JsonObject user, String type, String title, double amount) {
        JsonObject p = new JsonObject();
        p.addProperty("_id", Store.newId());
        p.addProperty("user_id", userId(user));
        p.addProperty("purchase_type", type);
        p.addProperty("title", title);
        p.addProperty("amount", amount);
        p.addProperty("currency", "USD");
        p.addProperty("quantity", 1);
        p.addProperty("status", "paid");
        p.addProperty("order_number", type.substring(0, 1).toUpperCase() + "-" + (System.nanoTime() % 100000));
        p.addProperty("purchased_at", Instant.now().toString());
        return p;
    }

    private static JsonObject subscriptionState(JsonObject user, JsonObject purchase) {
        JsonObject reply = new JsonObject();
        reply.addProperty("_id", string(purchase, "_id"));
        reply.addProperty("is_obvomex_vip", bool(user, "is_obvomex_vip"));
        reply.addProperty("can_access_content", bool(user, "can_access_content"));
        reply.addProperty("fixed_price_subscription", bool(user, "fixed_price_subscription"));
        reply.addProperty("subs_name", string(purchase, "product_id"));
        reply.addProperty("expires", string(purchase, "expires"));
        return reply;
    }

    private static JsonObject cardView(JsonObject card) {
        JsonObject view = card.deepCopy();
        view.remove("user_id");
        view.remove("saved");
        return view;
    }

    private static String title(JsonObject content) {
        if (content.has("content") && content.getAsJsonObject("content").has("title")) {
            return content.getAsJsonObject("content").get("title").getAsString();
        }
        return string(content, "name");
    }

    private static double price(Store store, String productId) {
        JsonObject products = store.object("play_products");
        return products.has(productId) ? number(products.getAsJsonObject(productId), "price") : 0;
    }

    static double number(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    static String string(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
