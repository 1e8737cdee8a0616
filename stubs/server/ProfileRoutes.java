/*
 * Stand-in backend (see BackendServer): profiles and people. A user's profile fields live on the
 * user; who follows whom is each user's "following" list (the forum stand-in keeps whom they
 * ignore and their reports). Uploaded pictures go to "images", store listings of the
 * visit-mobile directory are "store_pois".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

class ProfileRoutes {
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9._-]{3,30}$");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    /** Users per page of a paged list that names no per_page. */
    private static final int DEFAULT_PAGE_SIZE = 20;
    /** Fields a user may change on their profile (UpdateUser), besides the checked ones. */
    private static final String[] PLAIN_FIELDS = {"first_name", "last_name", "bio", "location", "gender",
            "mobile_number", "mobile_country_code", "country", "state", "city", "address", "zipcode",
            "time_zone", "ad_id", "avatar_org", "avatar_thumb", "background"};

    static void register(BackendServer server, Store store) {
        store.load("seed-profile.json");
        mergeProfiles(store);

        server.route("PUT", "users/{}", call -> updateUser(store, call));

        server.route("POST", "users/{}/follow", call -> relation(store, call, "following", true));
        server.route("POST", "users/{}/unfollow", call -> relation(store, call, "following", false));

        server.route("POST", "images", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Invalid token");
            String data = text(call.body, "data");
            if (data.isEmpty()) return BackendServer.Reply.error(422, "No picture");
            try {
                java.util.Base64.getDecoder().decode(data);
            } catch (IllegalArgumentException e) {
                return BackendServer.Reply.error(422, "The picture is not base64");
            }
            JsonObject image = call.body.deepCopy();
            String imageId = Store.newId();
            image.addProperty("_id", imageId);
            image.addProperty("owner_id", id(call.user));
            image.addProperty("url", server.baseUrl() + "images/" + imageId);
            store.list("images").add(image);
            JsonObject reply = new JsonObject();
            reply.addProperty("_id", imageId);
            reply.add("url", image.get("url"));
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "images/{}", call -> {
            JsonObject image = store.find("images", call.id(0));
            if (image == null) return BackendServer.Reply.error(404, "No such picture");
            return BackendServer.Reply.ok(image);
        });

        server.route("GET", "users/{}/following", call -> {
            JsonObject user = findUser(store, call.id(0));
            if (user == null) return BackendServer.Reply.error(404, "User Not Found");
            List<String> following = strings(user, "following");
            return page(store, call, u -> following.contains(id(u)));
        });

        server.route("GET", "users/{}/followers", call -> {
            JsonObject user = findUser(store, call.id(0));
            if (user == null) return BackendServer.Reply.error(404, "User Not Found");
            return page(store, call, u -> strings(u, "following").contains(id(user)));
        });

        server.route("GET", "people/suggestions", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Invalid token");
            List<String> following = strings(call.user, "following");
            List<String> ignored = strings(call.user, "ignored_users");
            return page(store, call, u -> !id(u).equals(id(call.user)) && !following.contains(id(u))
                    && !ignored.contains(id(u)) && isMember(u));
        });

        server.route("GET", "people/search", call -> {
            String q = call.query.getOrDefault("q", "").trim().toLowerCase(Locale.US);
            if (q.isEmpty()) return BackendServer.Reply.error(422, "A search needs a query");
            return page(store, call, u -> isMember(u) && (text(u, "username").toLowerCase(Locale.US).contains(q)
                    || text(u, "first_name").toLowerCase(Locale.US).contains(q)
                    || text(u, "last_name").toLowerCase(Locale.US).contains(q)));
        });

        server.route("GET", "users/{}/self_publish", call -> {
            JsonObject user = findUser(store, call.id(0));
            if (user == null) return BackendServer.Reply.error(404, "User Not Found");
            boolean verified = "true".equalsIgnoreCase(text(user, "verified")) || "1".equals(text(user, "verified"));
            JsonObject detail = new JsonObject();
            detail.addProperty("user_id", id(user));
            detail.addProperty("can_publish_content", verified && flag(user, "can_publish_content"));
            detail.addProperty("can_go_live", verified && flag(user, "can_go_live"));
            return BackendServer.Reply.ok(detail);
        });

        server.route("GET", "people/{}/store", call -> {
            for (JsonElement e : store.list("store_pois")) {
                JsonObject poi = e.getAsJsonObject();
                if (text(poi, "username").equalsIgnoreCase(call.id(0))) return BackendServer.Reply.ok(poi);
            }
            return BackendServer.Reply.error(404, "No store for " + call.id(0));
        });

        server.route("POST", "people/{}/rename", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Invalid token");
            String newName = text(call.body, "username");
            if (!text(call.user, "username").equalsIgnoreCase(newName)) {
                return BackendServer.Reply.error(403, "Only the store's owner may rename it");
            }
            int moved = 0;
            for (JsonElement e : store.list("store_pois")) {
                JsonObject poi = e.getAsJsonObject();
                if (text(poi, "username").equalsIgnoreCase(call.id(0))) {
                    poi.addProperty("username", newName);
                    moved++;
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("moved", moved);
            return BackendServer.Reply.ok(reply);
        });
    }

    /** The user whose id or (case ignored) username is key, or null. */
    static JsonObject findUser(Store store, String key) {
        JsonObject user = store.find("users", key);
        if (user != null) return user;
        for (JsonElement e : store.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (text(u, "username").equalsIgnoreCase(key)) return u;
        }
        return null;
    }

    /**
     * A user as the caller sees them: SessionRoutes.publicView plus how the two follow each
     * other and the counts of followers and followed users. The stored follow and ignore lists
     * stay private, except that users see their own ignore list.
     */
    static JsonObject profileView(Store store, JsonObject user, JsonObject caller) {
        JsonObject view = SessionRoutes.publicView(user, caller);
        String userId = id(user);
        List<String> following = strings(user, "following");
        int followers = 0;
        for (JsonElement e : store.list("users")) {
            if (strings(e.getAsJsonObject(), "following").contains(userId)) followers++;
        }
        view.addProperty("followers_count", followers);
        view.addProperty("following_count", following.size());
        view.remove("following");
        boolean self = caller != null && id(caller).equals(userId);
        if (!self) view.remove("ignored_users");
        if (caller != null && !self) {
            boolean iFollow = strings(caller, "following").contains(userId);
            boolean theyFollow = following.contains(id(caller));
            view.addProperty("is_following", iFollow);
            view.addProperty("is_follower", theyFollow);
            view.addProperty("is_friend", iFollow && theyFollow);
        }
        return view;
    }

    private static BackendServer.Reply updateUser(Store store, BackendServer.Call call) {
        if (call.user == null) return BackendServer.Reply.error(401, "Invalid token");
        JsonObject user = findUser(store, call.id(0));
        if (user == null) return BackendServer.Reply.error(404, "User Not Found");
        if (!id(user).equals(id(call.user))) return BackendServer.Reply.error(403, "Only the user may change their profile");
        JsonObject body = call.body;

        JsonObject invalid = new JsonObject();
        if (body.has("username")) {
            String username = text(body, "username").trim();
            if (!USERNAME.matcher(username).matches()) {
                invalid.add("username", validatorError("username", "The username is not valid"));
            } else {
                JsonObject holder = findUser(store, username);
                if (holder != null && holder != user) {
                    invalid.add("username", validatorError("username", "The username is taken"));
                }
            }
        }
        if (body.has("email")) {
            String email = text(body, "email").trim();
            if (!EMAIL.matcher(email).matches()) {
                invalid.add("email", validatorError("email", "The email address is not valid"));
            } else {
                for (JsonElement e : store.list("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (u != user && text(u, "email").equalsIgnoreCase(email)) {
                        invalid.add("email", validatorError("email", "The email address is taken"));
                    }
                }
            }
        }
        if (body.has("password") && text(body, "password").length() < 6) {
            invalid.add("password", validatorError("password", "is shorter than the minimum allowed length (6)"));
        }
        String birthdate = null;
        if (body.has("birthdate") && !body.get("birthdate").isJsonNull()) {
            birthdate = serverDate(text(body, "birthdate"));
            if (birthdate == null) invalid.add("birthdate", validatorError("birthdate", "The birth date is not valid"));
        }
        // a guest who gives a username, email and password signs up (CreateAccountSimpleFragment)
        boolean signsUp = flag(user, "is_guest") && body.has("username") && body.has("email") && body.has("password");
        if (invalid.size() > 0) return new BackendServer.Reply(422, invalid);

        for (String field : PLAIN_FIELDS) {
            if (body.has(field)) user.add(field, body.get(field));
        }
        if (body.has("username")) user.addProperty("username", text(body, "username").trim());
        if (body.has("email")) user.addProperty("email", text(body, "email").trim());
        if (body.has("password")) user.addProperty("password", text(body, "password"));
        // splash: a guest who gives a username, an email and a password is a member from now on
        if (flag(user, "is_guest") && body.has("username") && body.has("email") && body.has("password")) {
            user.addProperty("is_guest", false);
        }
        if (birthdate != null) user.addProperty("birthdate", birthdate);
        // an Apple account's profile is completed by the completion form (it asks the registration fields checked)
        if (user.has("apple_profile_completed") && "true".equals(text(body, "validate_regfield"))) user.addProperty("apple_profile_completed", true);
        if (body.has("auto_update_location")) user.add("auto_update_location", body.get("auto_update_location"));
        if (body.has("dynamic_fields") && body.get("dynamic_fields").isJsonObject()) {
            JsonObject fields = user.has("dynamic_fields") ? user.getAsJsonObject("dynamic_fields") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject("dynamic_fields").entrySet()) {
                fields.add(e.getKey(), e.getValue());
            }
            user.add("dynamic_fields", fields);
        }
        if (signsUp) {
            // the guest is a member now: signs in with the username and password just set
            user.addProperty("is_guest", false);
            user.remove("guest_uuid");
        }
        return BackendServer.Reply.ok(profileView(store, user, call.user));
    }

    /** Adds (or removes) the path's user to (from) the caller's list. */
    private static BackendServer.Reply relation(Store store, BackendServer.Call call, String list, boolean add) {
        if (call.user == null) return BackendServer.Reply.error(401, "Invalid token");
        JsonObject target = findUser(store, call.id(0));
        if (target == null) return BackendServer.Reply.error(404, "User Not Found");
        if (id(target).equals(id(call.user))) return BackendServer.Reply.error(422, "Users cannot do that to themselves");
        JsonArray ids = array(call.user, list);
        JsonArray kept = new JsonArray();
        for (JsonElement e : ids) if (!e.getAsString().equals(id(target))) kept.add(e);
        if (add) kept.add(id(target));
        call.user.add(list, kept);
        return BackendServer.Reply.ok(profileView(store, target, call.user));
    }

    /**
     * A page of the users that match, seen by the caller: page (from 1) and per_page; without
     * either, all of them. page_info.next_page (and next) name the next page, 0 (null) on the last.
     */
    private static BackendServer.Reply page(Store store, BackendServer.Call call, Predicate<JsonObject> filter) {
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement e : store.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (filter.test(u)) matches.add(u);
        }
        int page = 1;
        int size = matches.size();
        try {
            if (call.query.containsKey("page")) page = Math.max(1, Integer.parseInt(call.query.get("page")));
            if (call.query.containsKey("per_page")) size = Math.max(1, Integer.parseInt(call.query.get("per_page")));
            else if (call.query.containsKey("page")) size = DEFAULT_PAGE_SIZE;
        } catch (NumberFormatException e) {
            return BackendServer.Reply.error(422, "page and per_page are numbers");
        }
        int from = (page - 1) * size;
        JsonArray users = new JsonArray();
        for (int i = from; i < matches.size() && i < from + size; i++) {
            users.add(profileView(store, matches.get(i), call.user));
        }
        boolean more = from + size < matches.size();
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("next_page", more ? page + 1 : 0);
        if (more) pageInfo.addProperty("next", String.valueOf(page + 1));
        else pageInfo.add("next", com.google.gson.JsonNull.INSTANCE);
        pageInfo.addProperty("total", matches.size());
        JsonObject reply = new JsonObject();
        reply.add("users", users);
        reply.add("page_info", pageInfo);
        return BackendServer.Reply.ok(reply);
    }





    /** The seed's profile fields ("profiles", by user id) and extra members ("members"). */
    private static void mergeProfiles(Store store) {
        JsonObject profiles = store.object("profiles");
        if (profiles != null) {
            for (Map.Entry<String, JsonElement> e : profiles.entrySet()) {
                JsonObject user = store.find("users", e.getKey());
                if (user == null) continue;
                for (Map.Entry<String, JsonElement> field : e.getValue().getAsJsonObject().entrySet()) {
                    user.add(field.getKey(), field.getValue().deepCopy());
                }
            }
        }
        for (JsonElement e : store.list("members")) {
            JsonObject member = e.getAsJsonObject();
            if (store.find("users", id(member)) == null) store.list("users").add(member.deepCopy());
        }
    }

    /** A signed-up member: neither a guest nor blocked. */
    private static boolean isMember(JsonObject user) {
        return !flag(user, "is_guest") && !flag(user, "is_blocked");
    }

    private static JsonObject validatorError(String path, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("name", "ValidatorError");
        error.addProperty("path", path);
        error.addProperty("message", message);
        return error;
    }

    /** A birth date as the app sends it (MM/dd/yyyy) in the stored form (yyyy-MM-dd), or null. */
    private static String serverDate(String text) {
        SimpleDateFormat in = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        in.setLenient(false);
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(text));
        } catch (ParseException e) {
            return null;
        }
    }

    private static String id(JsonObject o) {
        return o.get("_id").getAsString();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static double number(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsString());
        }
        return list;
    }
}
