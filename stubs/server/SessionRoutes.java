/*
 * Stand-in backend (see BackendServer): the calls of the session start and of guests.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class SessionRoutes {

    static void register(BackendServer server, Store store) {
        server.route("GET", "client", call -> BackendServer.Reply.ok(store.object("client")));
        server.route("GET", "community", call -> BackendServer.Reply.ok(store.object("community")));
        server.route("GET", "static_pages", call -> BackendServer.Reply.ok(store.object("static_pages")));

        server.route("GET", "users/{}", call -> {
            JsonObject user = ProfileRoutes.findUser(store, call.id(0));
            if (user == null) return BackendServer.Reply.error(404, "user not found");
            return BackendServer.Reply.ok(ProfileRoutes.profileView(store, user, call.user));
        });

        server.route("POST", "users/guest", call -> {
            JsonObject guest = new JsonObject();
            String uuid = Store.newId();
            guest.addProperty("_id", uuid);
            guest.addProperty("guest_uuid", uuid);
            guest.addProperty("is_guest", true);
            guest.addProperty("username", "guest");
            guest.addProperty("access_token", Store.newId());
            store.list("users").add(guest);
            return BackendServer.Reply.ok(publicView(guest, guest));
        });
    }

    /** A user as the caller may see it: private fields only for the user itself. */
    static JsonObject publicView(JsonObject user, JsonObject caller) {
        JsonObject view = user.deepCopy();
        view.remove("password");
        if (!view.has("community_subscriptions")) view.add("community_subscriptions", new JsonArray());
        boolean self = caller != null && caller.get("_id").getAsString().equals(user.get("_id").getAsString());
        if (!self) {
            view.remove("access_token");
            view.remove("email");
        }
        return view;
    }
}
