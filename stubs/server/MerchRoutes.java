/*
 * Stand-in backend (see BackendServer): merchandise, its categories, holds while the buyer checks
 * out, the shopping cart, orders paid with the user's cards (PurchaseRoutes keeps the cards) and the
 * shout-out order form. Seeded from seed-merch.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

class MerchRoutes {

    static void register(BackendServer server, Store store) {
        store.load("seed-merch.json");
        // the community's store settings join the client settings; the product cards join the feed's cards
        for (java.util.Map.Entry<String, JsonElement> e : store.object("merch_client_settings").entrySet()) {
            store.object("client").add(e.getKey(), e.getValue());
        }
        for (JsonElement e : store.list("merch_cards")) store.list("feed_cards").add(e.getAsJsonObject().deepCopy());

        server.route("GET", "merchandise_categories", call -> {
            JsonObject reply = new JsonObject();
            reply.add("categories", store.list("merchandise_categories").deepCopy());
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "merchandise/{}", call -> {
            JsonObject product = product(store, call.id(0));
            if (product == null) return BackendServer.Reply.error(404, "This product is no longer available");
            return BackendServer.Reply.ok(productView(store, product));
        });

        // Holds a quantity of a product for the buyer while they check out.
        server.route("POST", "merchandise/{}/block", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Please sign in");
            JsonObject product = product(store, call.id(0));
            if (product == null) return BackendServer.Reply.error(404, "This product is no longer available");
            int quantity = intOf(call.body, "quantity", 1);
            String invalid = checkOrder(store, product, quantity, call.body.getAsJsonArray("variant_type_values"));
            if (invalid != null) return BackendServer.Reply.error(422, invalid);
            JsonObject block = new JsonObject();
            block.addProperty("purchase_id", nextNumber(store.list("merchandise_blocks"), "purchase_id", 9001));
            block.addProperty("user_id", userId(call));
            block.add("merchandise_id", product.get("_id"));
            block.addProperty("quantity", quantity);
            block.add("variant_type_values", arrayOf(call.body, "variant_type_values"));
            block.addProperty("status", "held");
            store.list("merchandise_blocks").add(block);
            JsonObject reply = block.deepCopy();
            reply.remove("user_id");
            return BackendServer.Reply.ok(reply);
        });

        // Gives held quantities back (the buyer cancelled or the hold timed out).
        server.route("POST", "merchandise_blocks/release", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Please sign in");
            int released = 0;
            for (JsonElement id : arrayOf(call.body, "purchase_ids")) {
                JsonObject block = block(store, id.getAsString());
                if (block != null && userId(call).equals(block.get("user_id").getAsString())
                        && "held".equals(block.get("status").getAsString())) {
                    block.addProperty("status", "released");
                    released++;
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("released", released);
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "cart", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Please sign in");
            JsonArray items = new JsonArray();
            for (JsonElement e : store.list("cart_items")) {
                JsonObject item = e.getAsJsonObject();
                if (userId(call).equals(item.get("user_id").getAsString())) items.add(cartItemView(store, item));
            }
            JsonObject reply = new JsonObject();
            reply.add("cart_items", items);
            reply.addProperty("cart_count", cartCount(store, userId(call)));
            return BackendServer.Reply.ok(reply);
        });

        // Adds a product with its chosen variant values; the same choice again adds to the quantity.
        server.route("POST", "cart", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Please sign in");
            JsonObject product = product(store, call.body.has("merchandise_id") ? call.body.get("merchandise_id").getAsString() : "");
            if (product == null) return BackendServer.Reply.error(404, "This product is no longer available");
            int quantity = intOf(call.body, "quantity", 1);
            JsonArray values = arrayOf(call.body, "variant_type_values");
            JsonObject item = null;
            for (JsonElement e : store.list("cart_items")) {
                JsonObject o = e.getAsJsonObject();
                if (userId(call).equals(o.get("user_id").getAsString()) && o.get("merchandise_id").equals(product.get("_id"))
                        && o.get("variant_type_values").equals(values)) {
                    item = o;
                }
            }
            int total = quantity + (item == null ? 0 : item.get("quantity").getAsInt());
            String invalid = checkOrder(store, product, total, values);
            if (invalid != null) return BackendServer.Reply.error(422, invalid);
            if (item == null) {
                item = new JsonObject();
                item.addProperty("id", nextNumber(store.list("cart_items"), "id", 1));
                item.addProperty("user_id", userId(call));
                item.add("merchandise_id", product.get("_id"));
                item.add("variant_type_values", values);
                store.list("cart_items").add(item);
            }
            item.addProperty("quantity", total);
            item.addProperty("is_gifted", call.body.has("is_gifted") && call.body.get("is_gifted").getAsBoolean());
            item.addProperty("gift_msg", call.body.has("gift_msg") ? call.body.get("gift_msg").getAsString() : "");
            call.user.addProperty("cart_count", cartCount(store, userId(call)));
            return BackendServer.Reply.ok(cartItemView(store, item));
        });

        server.route("PUT", "cart/{}", call -> {
            JsonObject item = ownCartItem(store, call);
            if (item == null) return BackendServer.Reply.error(404, "This item is no longer in your cart");
            int quantity = intOf(call.body, "quantity", 1);
            String invalid = checkOrder(store, product(store, item.get("merchandise_id").getAsString()), quantity,
                    item.getAsJsonArray("variant_type_values"));
            if (invalid != null) return BackendServer.Reply.error(422, invalid);
            item.addProperty("quantity", quantity);
            call.user.addProperty("cart_count", cartCount(store, userId(call)));
            return BackendServer.Reply.ok(cartItemView(store, item));
        });

        server.route("POST", "cart/{}/remove", call -> {
            JsonObject item = ownCartItem(store, call);
            if (item == null) return BackendServer.Reply.error(404, "This item is no longer in your cart");
            store.list("cart_items").remove(item);
            call.user.addProperty("cart_count", cartCount(store, userId(call)));
            return BackendServer.Reply.ok(new JsonObject());
        });

        // Pays a held product (or the whole cart) with one of the user's cards.
        server.route("POST", "orders", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Please sign in");
            JsonObject card = userCard(store, userId(call), call.body.has("id") && !call.body.get("id").isJsonNull() ? call.body.get("id").getAsString() : "");
            if (card == null) return BackendServer.Reply.error(402, "Please add a valid card");
            String key = call.body.has("idempotency_key") && !call.body.get("idempotency_key").isJsonNull() ? call.body.get("idempotency_key").getAsString() : null;
            JsonObject earlier = key == null ? null : find(store.list("merchandise_orders"), "idempotency_key", key);
            if (earlier != null) {
                JsonObject reply = earlier.deepCopy();
                reply.remove("user_id");
                return BackendServer.Reply.ok(reply);
            }
            JsonArray lines = new JsonArray();
            JsonObject block = null;
            JsonArray cart = new JsonArray();
            if (call.body.has("merchandise_purchase_id")) {
                block = block(store, call.body.get("merchandise_purchase_id").getAsString());
                if (block == null || !userId(call).equals(block.get("user_id").getAsString())
                        || !"held".equals(block.get("status").getAsString())) {
                    return BackendServer.Reply.error(404, "Your booking has expired");
                }
                lines.add(orderLine(store, block.get("merchandise_id").getAsString(), block.get("quantity").getAsInt(),
                        block.getAsJsonArray("variant_type_values")));
            } else if (call.body.has("from_cart") && call.body.get("from_cart").getAsBoolean()) {
                for (JsonElement e : store.list("cart_items")) {
                    if (userId(call).equals(e.getAsJsonObject().get("user_id").getAsString())) cart.add(e);
                }
                if (cart.size() == 0) return BackendServer.Reply.error(422, "Your cart is empty");
                for (JsonElement e : cart) {
                    JsonObject item = e.getAsJsonObject();
                    String invalid = checkOrder(store, product(store, item.get("merchandise_id").getAsString()),
                            item.get("quantity").getAsInt(), item.getAsJsonArray("variant_type_values"));
                    if (invalid != null) return BackendServer.Reply.error(422, invalid);
                }
                for (JsonElement e : cart) {
                    JsonObject item = e.getAsJsonObject();
                    lines.add(orderLine(store, item.get("merchandise_id").getAsString(), item.get("quantity").getAsInt(),
                            item.getAsJsonArray("variant_type_values")));
                }
            } else {
                return BackendServer.Reply.error(422, "Nothing to pay for");
            }
            if (call.body.has("shout_out_id")) {
                JsonObject shoutOut = find(store.list("merchandise_shout_outs"), "id", call.body.get("shout_out_id").getAsString());
                if (shoutOut == null || !userId(call).equals(shoutOut.get("user_id").getAsString())) {
                    return BackendServer.Reply.error(404, "The shout-out form was not found");
                }
            }
            double total = 0;
            for (JsonElement line : lines) total += line.getAsJsonObject().get("total").getAsDouble();
            BackendServer.Reply refused = server.pay(call.user, total);
            if (refused != null) return refused;
            if (block != null) block.addProperty("status", "paid");
            for (JsonElement line : lines) {
                JsonObject product = product(store, line.getAsJsonObject().get("merchandise_id").getAsString());
                product.addProperty("stock_quantity", product.get("stock_quantity").getAsInt() - line.getAsJsonObject().get("quantity").getAsInt());
            }
            for (JsonElement e : cart) store.list("cart_items").remove(e);
            if (cart.size() > 0) call.user.addProperty("cart_count", 0);
            JsonObject order = new JsonObject();
            order.addProperty("order_id", nextNumber(store.list("merchandise_orders"), "order_id", 5001));
            order.addProperty("user_id", userId(call));
            order.addProperty("card_id", card.get("id").getAsString());
            order.add("items", lines);
            order.addProperty("total", Math.round(total * 100) / 100.0);
            for (String field : new String[]{"email", "shipping_address", "city", "state", "country", "zip_code", "shout_out_id",
                    "discount_code", "idempotency_key", "shopify_draft_order_id"}) {
                if (call.body.has(field) && !call.body.get(field).isJsonNull()) order.add(field, call.body.get(field));
            }
            store.list("merchandise_orders").add(order);
            JsonObject reply = order.deepCopy();
            reply.remove("user_id");
            return BackendServer.Reply.ok(reply);
        });

        // Forgets one of the user's cards (the cards are PurchaseRoutes' list).
        server.route("POST", "users/me/cards/{}/remove", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Please sign in");
            JsonObject card = userCard(store, userId(call), call.id(0));
            if (card == null) return BackendServer.Reply.error(404, "This card is not saved");
            store.list("cards").remove(card);
            return BackendServer.Reply.ok(new JsonObject());
        });

        // The price of a package plan with a discount code (PurchaseRoutes' codes and plans) taken off.
        server.route("POST", "discount_codes/apply", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Please sign in");
            String code = call.body.has("discount_code") ? call.body.get("discount_code").getAsString() : "";
            String planId = call.body.has("package_plan_id") ? call.body.get("package_plan_id").getAsString() : "";
            JsonObject plan = find(store.list("package_plans"), "_id", planId);
            String[] types = {"monthly", "annually", "season_pass", "fixed_period"};
            int type = intOf(call.body, "plan_type", -1);
            JsonObject plans = plan == null ? null : plan.getAsJsonObject("plans");
            if (plans == null || type < 0 || type > 3 || !plans.has(types[type])) return BackendServer.Reply.error(404, "This plan is not sold");
            JsonObject discount = null;
            for (JsonElement e : store.list("discount_codes")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("code").getAsString().equalsIgnoreCase(code) && d.get("package_id").getAsString().equals(planId)) discount = d;
            }
            if (discount == null) return BackendServer.Reply.error(422, "This discount code is not valid.");
            double price = plans.getAsJsonObject(types[type]).get("price").getAsDouble();
            JsonObject reply = new JsonObject();
            reply.addProperty("effective_price", Math.round(price * (100 - discount.get("percent_off").getAsDouble())) / 100.0);
            return BackendServer.Reply.ok(reply);
        });

        // Stores the filled shout-out form of a shout-out product; mandatory fields must be filled.
        server.route("POST", "merchandise/shout_outs", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Please sign in");
            JsonObject product = product(store, call.body.has("product_id") ? call.body.get("product_id").getAsString() : "");
            if (product == null || !product.has("shout_out_form_fields")) {
                return BackendServer.Reply.error(404, "This product takes no shout-out form");
            }
            JsonObject info;
            try {
                info = JsonParser.parseString(call.body.get("videoshoutout_info").getAsString()).getAsJsonObject();
            } catch (RuntimeException e) {
                return BackendServer.Reply.error(422, "The shout-out form could not be read");
            }
            for (JsonElement e : product.getAsJsonArray("shout_out_form_fields")) {
                JsonObject field = e.getAsJsonObject();
                String key = field.get("name").getAsString().toLowerCase(Locale.ROOT).replace(" ", "_");
                boolean empty = !info.has(key) || info.get(key).getAsString().trim().isEmpty();
                if (field.get("is_mandatory").getAsBoolean() && empty) {
                    return BackendServer.Reply.error(422, field.get("name").getAsString() + " is Mandatory");
                }
            }
            JsonObject shoutOut = new JsonObject();
            shoutOut.addProperty("id", String.valueOf(nextNumber(store.list("merchandise_shout_outs"), "number", 1)));
            shoutOut.addProperty("number", nextNumber(store.list("merchandise_shout_outs"), "number", 1));
            shoutOut.addProperty("user_id", userId(call));
            shoutOut.add("product_id", product.get("_id"));
            shoutOut.add("info", info);
            store.list("merchandise_shout_outs").add(shoutOut);
            JsonObject videoShoutOut = new JsonObject();
            videoShoutOut.add("id", shoutOut.get("id"));
            JsonObject reply = new JsonObject();
            reply.add("video_shout_out", videoShoutOut);
            return BackendServer.Reply.ok(reply);
        });
    }

    private static String userId(BackendServer.Call call) {
        return call.user.get("_id").getAsString();
    }

    private static JsonObject product(Store store, String id) {
        return store.find("merchandise", id);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    private static JsonObject block(Store store, String purchaseId) {
        return find(store.list("merchandise_blocks"), "purchase_id", purchaseId);
    }

    private static JsonObject ownCartItem(Store store, BackendServer.Call call) {
        if (call.user == null) return null;
        JsonObject item = find(store.list("cart_items"), "id", call.id(0));
        return item != null && userId(call).equals(item.get("user_id").getAsString()) ? item : null;
    }

    private static JsonObject userCard(Store store, String userId, String cardId) {
        JsonObject card = find(store.list("cards"), "id", cardId);
        return card != null && userId.equals(card.get("user_id").getAsString()) ? card : null;
    }

    private static int intOf(JsonObject body, String key, int fallback) {
        try {
            return body.has(key) ? body.get(key).getAsInt() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static JsonArray arrayOf(JsonObject body, String key) {
        return body.has(key) && body.get(key).isJsonArray() ? body.getAsJsonArray(key).deepCopy() : new JsonArray();
    }

    private static int nextNumber(JsonArray list, String key, int first) {
        int next = first;
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key)) next = Math.max(next, o.get(key).getAsInt() + 1);
        }
        return next;
    }

    /** The stock not held by anyone's checkout. */
    private static int available(Store store, JsonObject product) {
        int held = 0;
        for (JsonElement e : store.list("merchandise_blocks")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("merchandise_id").equals(product.get("_id")) && "held".equals(b.get("status").getAsString())) {
                held += b.get("quantity").getAsInt();
            }
        }
        return product.get("stock_quantity").getAsInt() - held;
    }

    /** Null when the quantity and the variant values can be ordered, else why not. */
    private static String checkOrder(Store store, JsonObject product, int quantity, JsonArray values) {
        if (product == null) return "This product is no longer available";
        if (quantity < 1) return "Please choose a quantity";
        int max = product.has("max_quantity_per_order") ? product.get("max_quantity_per_order").getAsInt() : quantity;
        if (quantity > max) return "You can order at most " + max + " of this product";
        int available = available(store, product);
        if (available <= 0) return "This product is out of stock";
        if (quantity > available) return "Only " + available + " left in stock";
        JsonArray types = product.getAsJsonArray("variant_types");
        int chosen = values == null ? 0 : values.size();
        if (chosen != types.size()) return "Please choose " + describe(types);
        for (JsonElement t : types) {
            JsonObject type = t.getAsJsonObject();
            boolean ok = false;
            for (JsonElement v : values) {
                JsonObject value = v.getAsJsonObject();
                if (value.get("title").getAsString().equals(type.get("title").getAsString())
                        && value.has("name") && type.getAsJsonArray("values").contains(value.get("name"))) {
                    ok = true;
                }
            }
            if (!ok) return "Please choose a " + type.get("title").getAsString().toLowerCase(Locale.ROOT);
        }
        return null;
    }

    private static String describe(JsonArray types) {
        StringBuilder text = new StringBuilder();
        for (JsonElement t : types) {
            if (text.length() > 0) text.append(" and ");
            text.append(t.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT));
        }
        return text.toString();
    }

    private static JsonObject orderLine(Store store, String productId, int quantity, JsonArray values) {
        JsonObject product = product(store, productId);
        double items = product.get("price").getAsDouble() * quantity;
        double shipping = product.has("shipping_price") ? Double.parseDouble(product.get("shipping_price").getAsString()) : 0;
        double tax = items * (product.has("tax_percent") ? product.get("tax_percent").getAsDouble() : 0) / 100;
        JsonObject line = new JsonObject();
        line.add("merchandise_id", product.get("_id"));
        line.add("title", product.get("title"));
        line.addProperty("quantity", quantity);
        line.add("variant_type_values", values);
        line.addProperty("total", Math.round((items + shipping + tax) * 100) / 100.0);
        return line;
    }

    private static int cartCount(Store store, String userId) {
        int count = 0;
        for (JsonElement e : store.list("cart_items")) {
            JsonObject item = e.getAsJsonObject();
            if (userId.equals(item.get("user_id").getAsString())) count += item.get("quantity").getAsInt();
        }
        return count;
    }

    /** A product as the app reads it: its categories named, and what is left to buy. */
    private static JsonObject productView(Store store, JsonObject product) {
        JsonObject view = product.deepCopy();
        JsonArray categories = new JsonArray();
        for (JsonElement id : product.getAsJsonArray("category_ids")) {
            JsonObject category = find(store.list("merchandise_categories"), "id", id.getAsString());
            if (category != null) categories.add(category.deepCopy());
        }
        view.remove("category_ids");
        view.add("categories", categories);
        view.addProperty("available_quantity", Math.max(0, available(store, product)));
        double items = product.get("price").getAsDouble();
        view.addProperty("tax", Math.round(items * (product.has("tax_percent") ? product.get("tax_percent").getAsDouble() : 0)) / 100.0);
        return view;
    }

    private static JsonObject cartItemView(Store store, JsonObject item) {
        JsonObject view = item.deepCopy();
        view.remove("user_id");
        JsonObject product = product(store, item.get("merchandise_id").getAsString());
        if (product != null) {
            JsonObject merchandise = productView(store, product);
            merchandise.add("variant_type_values", item.get("variant_type_values"));
            view.add("merchandise", merchandise);
        }
        return view;
    }
}
