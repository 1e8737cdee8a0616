/*
 * Stand-in backend (see BackendServer): the store directory (visit mobile) and the CloudFlare
 * cache in front of the start-up and feed calls.
 *
 * The directory: "visit_sections" (a city or a store, with its look and map centre),
 * "visit_pois" (the points of interest, each in one section) and "visit_filters" (server-side
 * filters of a section: the subcategories they keep). A point's owner is the user whose store
 * listing (profile's "store_pois") names it.
 *
 * The cache: "cdn" says whether it serves; it answers the same stored objects as the API under
 * cdn/..., and logs each path it served in "cdn_requests".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Supplier;

class MiscRoutes {

    static void register(BackendServer server, Store store) {
        store.load("seed-misc.json");

        server.route("GET", "visit_mobile/list_sections/{}", call -> {
            JsonObject section = byId(store.list("visit_sections"), call.id(0));
            if (section == null) return BackendServer.Reply.error(404, "No such section");
            JsonObject filter = null;
            String filterId = call.query.get("filter_id");
            if (filterId != null) {
                filter = byId(store.list("visit_filters"), filterId);
                if (filter == null || !filter.get("list_section_id").getAsString().equals(call.id(0))) {
                    return BackendServer.Reply.error(404, "No such filter in this section");
                }
            }
            JsonArray entries = new JsonArray();
            for (JsonElement e : store.list("visit_pois")) {
                JsonObject poi = e.getAsJsonObject();
                if (!poi.get("list_section_id").getAsString().equals(call.id(0))) continue;
                if (filter != null && !sharesOne(poi.getAsJsonArray("subcategories"), filter.getAsJsonArray("subcategories"))) continue;
                JsonObject entry = poi.deepCopy();
                entry.addProperty("username", ownerOf(store, poi.get("id").getAsInt()));
                entries.add(entry);
            }
            JsonObject reply = section.deepCopy();
            reply.add("list_section_entries", entries);
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "cdn/status", call -> {
            if (!cdnServes(store)) return BackendServer.Reply.error(503, "The cache is not serving this community");
            return BackendServer.Reply.ok(store.object("cdn"));
        });
        cached(server, store, "cdn/{}/client", () -> store.object("client"));
        cached(server, store, "cdn/{}/community", () -> store.object("community"));
        cached(server, store, "cdn/static_pages", () -> store.object("static_pages"));
        cached(server, store, "cdn/app_version", () -> store.object("app_version"));
        cached(server, store, "cdn/{}/feed_filters", () -> store.object("feed_filters"));
        cached(server, store, "cdn/{}/genres", () -> {
            JsonObject reply = new JsonObject();
            reply.add("genres", store.list("genres").deepCopy());
            return reply;
        });
    }

    /** The cache's copy of what the API serves; a community id in the path must be this community's. */
    private static void cached(BackendServer server, Store store, String path, Supplier<JsonElement> content) {
        server.route("GET", path, call -> {
            if (!cdnServes(store)) return BackendServer.Reply.error(503, "The cache is not serving this community");
            if (!call.ids.isEmpty() && !call.id(0).equals(store.object("community").get("id").getAsString())) {
                return BackendServer.Reply.error(404, "No such community");
            }
            store.list("cdn_requests").add(path.replace("{}", call.ids.isEmpty() ? "" : call.id(0)));
            return BackendServer.Reply.ok(content.get());
        });
    }

    private static boolean cdnServes(Store store) {
        JsonObject cdn = store.object("cdn");
        return cdn != null && cdn.has("enabled") && cdn.get("enabled").getAsBoolean();
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsString().equals(id)) return o;
        }
        return null;
    }

    private static boolean sharesOne(JsonArray values, JsonArray wanted) {
        if (values == null || wanted == null) return false;
        for (JsonElement v : values) {
            if (wanted.contains(v)) return true;
        }
        return false;
    }

    /** The username of the store listing that names this point of interest, or "". */
    private static String ownerOf(Store store, int poiId) {
        for (JsonElement e : store.list("store_pois")) {
            JsonObject listing = e.getAsJsonObject();
            if (listing.has("list_section_entry_id") && listing.get("list_section_entry_id").getAsInt() == poiId) {
                return listing.get("username").getAsString();
            }
        }
        return "";
    }
}
