/*
 * Stand-in backend (see BackendServer): the data it serves, in memory, seeded from seed.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Store {
    private final JsonObject data;

    private Store(JsonObject data) {
        this.data = data;
    }

    static Store seeded() {
        return new Store(read("seed.json"));
    }

    /** Adds the top-level entries of another seed file (an area's data, e.g. "seed-forum.json"). */
    void load(String seedFile) {
        for (java.util.Map.Entry<String, JsonElement> e : read(seedFile).entrySet()) data.add(e.getKey(), e.getValue());
    }

    private static JsonObject read(String seedFile) {
        try (InputStream in = Store.class.getResourceAsStream("/server/" + seedFile)) {
            if (in == null) throw new IllegalStateException("server/" + seedFile + " is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A top-level object of the seed, e.g. "client". */
    public JsonObject object(String name) {
        return data.getAsJsonObject(name);
    }

    /** A top-level list of the seed, e.g. "users"; made empty on first use when absent. */
    public JsonArray list(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** The element of the list whose "_id" is id, or null. */
    public JsonObject find(String list, String id) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("_id") && o.get("_id").getAsString().equals(id)) return o;
        }
        return null;
    }

    public JsonObject userByToken(String token) {
        if (token == null) return null;
        for (JsonElement e : list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("access_token") && token.equals(u.get("access_token").getAsString())) return u;
        }
        return null;
    }

    public static String newId() {
        return UUID.randomUUID().toString();
    }
}
