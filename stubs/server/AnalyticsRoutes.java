/*
 * Stand-in backend (see BackendServer): analytics sessions and events, kept in order.
 */
package server;

import com.google.gson.JsonObject;

class AnalyticsRoutes {

    static void register(BackendServer server, Store store) {
        server.route("POST", "analytics/sessions", call -> {
            JsonObject session = call.body.deepCopy();
            String id = Store.newId();
            session.addProperty("_id", id);
            store.list("analytics_sessions").add(session);
            JsonObject data = new JsonObject();
            data.addProperty("tass_id", id);
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return BackendServer.Reply.ok(reply);
        });

        server.route("POST", "analytics/sessions/{}/end", call -> {
            JsonObject session = store.find("analytics_sessions", call.id(0));
            if (session == null) return BackendServer.Reply.error(404, "no such session");
            session.add("last_active", call.body.get("last_active"));
            session.addProperty("ended", true);
            return BackendServer.Reply.ok(session);
        });

        server.route("POST", "analytics/events", call -> {
            store.list("analytics_events").add(call.body.deepCopy());
            return BackendServer.Reply.ok(new JsonObject());
        });
    }
}
