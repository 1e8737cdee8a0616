/*
 * Stand-in backend (see BackendServer): the advanced audio player's calls: genres, albums (by
 * genre, suggested or by title, the user's favourites), the community's playlists, the tracks of
 * each, the song search and each track's audio file. Albums, tracks and playlists are cards
 * (seed-music.json); an album's and a playlist's track count and each track's album name and audio
 * address are worked out when they are served. A track's audio is a short tone made on the spot
 * (a WAV file, its pitch the track's own). The feed gets the player's shortcuts in its menu and a
 * music topic with an audio card (registered after the home area, whose lists they join).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class MusicRoutes {
    private static final int PAGE_SIZE = 20;
    private static final int SEARCH_PAGE_SIZE = 10;

    static void register(BackendServer server, Store store) {
        store.load("seed-music.json");
        // the audio player's settings and genre switch are part of the client settings
        for (Map.Entry<String, JsonElement> e : store.object("music_client_settings").entrySet()) {
            store.object("client").add(e.getKey(), e.getValue().deepCopy());
        }

        // the player's shortcuts, the music topic and its audio cards join the home area's lists
        for (JsonElement e : store.list("music_cta_buttons")) store.list("cta_buttons").add(e.deepCopy());
        for (JsonElement e : store.list("music_feed_topics")) store.list("featured_feeds").add(e.deepCopy());
        for (JsonElement e : store.list("music_feed_cards")) {
            JsonObject card = e.getAsJsonObject().deepCopy();
            String audio = audioUrl(server, text(card, "track_id"));
            card.getAsJsonObject("content").addProperty("audio_url", audio);
            card.getAsJsonObject("content").addProperty("url", audio);
            store.list("feed_cards").add(card);
        }

        // a track's audio file (fetched by the player and by downloads, without a token)
        server.route("GET", "media/tracks/{}", call -> {
            String id = call.id(0).replaceFirst("\\.wav$", "");
            if (store.find("music_tracks", id) == null) return BackendServer.Reply.error(404, "No such track");
            return BackendServer.Reply.bytes("audio/wav", tone(parseInt(id, 0)));
        });

        server.route("GET", "genres", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Invalid token");
            JsonObject reply = new JsonObject();
            reply.add("genres", store.list("genres").deepCopy());
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "albums", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Invalid token");
            Set<String> genres = csv(call.query.get("genre_ids"));
            List<JsonObject> albums = new ArrayList<>();
            for (JsonElement e : store.list("music_albums")) {
                JsonObject album = e.getAsJsonObject();
                if (!genres.isEmpty() && !genres.contains(text(album.getAsJsonObject("content"), "genre_id"))) continue;
                albums.add(album);
            }
            sort(albums, call.query.get("sort"));
            return page(call, "albums", view(server, store, albums));
        });

        server.route("GET", "albums/favorites", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Invalid token");
            Set<String> ids = csv(call.query.get("album_ids"));
            List<JsonObject> albums = new ArrayList<>();
            for (JsonElement e : store.list("music_albums")) {
                JsonObject album = e.getAsJsonObject();
                if (ids.contains(text(album, "_id"))) albums.add(album);
            }
            List<JsonObject> views = view(server, store, albums);
            views.sort(Comparator.comparing((JsonObject a) -> text(a.getAsJsonObject("content"), "genre_name"))
                    .thenComparing(a -> text(a.getAsJsonObject("content"), "title").toLowerCase(Locale.US)));
            return page(call, "albums", views);
        });

        server.route("GET", "albums/{}/songs", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Invalid token");
            JsonObject album = byContentId(store.list("music_albums"), call.id(0));
            if (album == null) return BackendServer.Reply.error(404, "No such album");
            List<JsonObject> tracks = new ArrayList<>();
            for (JsonElement e : store.list("music_tracks")) {
                JsonObject track = e.getAsJsonObject();
                if (call.id(0).equals(text(track.getAsJsonObject("content"), "album_id"))) tracks.add(track);
            }
            return cards(server, store, tracks, null);
        });

        server.route("GET", "playlists", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Invalid token");
            List<JsonObject> playlists = new ArrayList<>();
            for (JsonElement e : store.list("music_playlists")) playlists.add(e.getAsJsonObject());
            sort(playlists, call.query.get("sort"));
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject playlist : playlists) {
                JsonObject view = playlist.deepCopy();
                JsonObject content = view.getAsJsonObject("content");
                content.addProperty("active_audio_tracks_count", playlistTracks(store, playlist).size());
                content.remove("track_ids");
                views.add(view);
            }
            return page(call, "playlists", views);
        });

        server.route("GET", "playlists/{}/songs", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Invalid token");
            JsonObject playlist = byContentId(store.list("music_playlists"), call.id(0));
            if (playlist == null) return BackendServer.Reply.error(404, "No such playlist");
            return cards(server, store, playlistTracks(store, playlist), null);
        });

        server.route("GET", "search/audio", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Invalid token");
            String q = call.query.getOrDefault("q", "").trim().toLowerCase(Locale.US);
            Set<String> types = csv(call.query.get("card_types"));
            List<JsonObject> matches = new ArrayList<>();
            if (!q.isEmpty()) {
                for (JsonElement e : store.list("music_tracks")) {
                    JsonObject track = e.getAsJsonObject();
                    if (!types.isEmpty() && !types.contains(text(track, "type"))) continue;
                    JsonObject content = track.getAsJsonObject("content");
                    JsonObject album = byContentId(store.list("music_albums"), text(content, "album_id"));
                    String albumTitle = album == null ? "" : text(album.getAsJsonObject("content"), "title");
                    if (text(content, "title").toLowerCase(Locale.US).contains(q)
                            || text(content, "artist").toLowerCase(Locale.US).contains(q)
                            || albumTitle.toLowerCase(Locale.US).contains(q)) {
                        matches.add(track);
                    }
                }
            }
            int page = Math.max(1, parseInt(call.query.get("page"), 1));
            int from = (page - 1) * SEARCH_PAGE_SIZE;
            List<JsonObject> shown = matches.subList(Math.min(from, matches.size()), Math.min(from + SEARCH_PAGE_SIZE, matches.size()));
            String next = from + SEARCH_PAGE_SIZE < matches.size()
                    ? server.baseUrl() + "search/audio?q=" + URLEncoder.encode(q, StandardCharsets.UTF_8) + "&page=" + (page + 1)
                    : null;
            JsonObject group = cards(server, store, shown, next).body.getAsJsonObject();
            JsonObject reply = new JsonObject();
            reply.add("audio_track", group);
            return BackendServer.Reply.ok(reply);
        });
    }

    /** Albums as served: the genre's name and the number of tracks they hold. */
    private static List<JsonObject> view(BackendServer server, Store store, List<JsonObject> albums) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject album : albums) {
            JsonObject view = album.deepCopy();
            JsonObject content = view.getAsJsonObject("content");
            JsonObject genre = store.find("genres", text(content, "genre_id"));
            content.addProperty("genre_name", genre == null ? "" : text(genre, "name"));
            int count = 0;
            for (JsonElement e : store.list("music_tracks")) {
                if (text(content, "id").equals(text(e.getAsJsonObject().getAsJsonObject("content"), "album_id"))) count++;
            }
            content.addProperty("active_audio_tracks_count", count);
            views.add(view);
        }
        return views;
    }

    /** {"cards": [...], "pagination": {"next": ...}}: tracks with their album's name and audio address. */
    private static BackendServer.Reply cards(BackendServer server, Store store, List<JsonObject> tracks, String next) {
        JsonArray cards = new JsonArray();
        for (JsonObject track : tracks) {
            JsonObject card = track.deepCopy();
            JsonObject content = card.getAsJsonObject("content");
            JsonObject album = byContentId(store.list("music_albums"), text(content, "album_id"));
            if (album != null) content.addProperty("album_name", text(album.getAsJsonObject("content"), "title"));
            String audio = audioUrl(server, text(card, "_id"));
            content.addProperty("audio_url", audio);
            content.addProperty("url", audio);
            cards.add(card);
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("next", next);
        JsonObject reply = new JsonObject();
        reply.add("cards", cards);
        reply.add("pagination", pagination);
        return BackendServer.Reply.ok(reply);
    }

    private static String audioUrl(BackendServer server, String trackId) {
        return server.baseUrl() + "media/tracks/" + trackId + ".wav";
    }

    /** Two seconds of a sine tone as a WAV file (8 kHz, 8-bit mono), its pitch set by the track. */
    private static byte[] tone(int trackId) {
        int rate = 8000;
        int samples = rate * 2;
        double hz = 220 + (Math.floorMod(trackId, 12)) * 40;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        wav.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + Math.round(100 * Math.sin(2 * Math.PI * hz * i / rate))));
        }
        return wav.array();
    }

    private static List<JsonObject> playlistTracks(Store store, JsonObject playlist) {
        List<JsonObject> tracks = new ArrayList<>();
        JsonObject content = playlist.getAsJsonObject("content");
        if (!content.has("track_ids")) return tracks;
        for (JsonElement id : content.getAsJsonArray("track_ids")) {
            JsonObject track = store.find("music_tracks", id.getAsString());
            if (track != null) tracks.add(track);
        }
        return tracks;
    }

    /** "title" lists by title, anything else in the community's suggested order (rank). */
    private static void sort(List<JsonObject> cards, String sort) {
        if ("title".equals(sort)) {
            cards.sort(Comparator.comparing(c -> text(c.getAsJsonObject("content"), "title").toLowerCase(Locale.US)));
        } else {
            cards.sort(Comparator.comparingInt(c -> parseInt(text(c, "rank"), Integer.MAX_VALUE)));
        }
    }

    /** One page: page_size rows from the pid cursor (an offset), page_info.next the next cursor. */
    private static BackendServer.Reply page(BackendServer.Call call, String key, List<JsonObject> rows) {
        int size = Math.max(1, parseInt(call.query.get("page_size"), PAGE_SIZE));
        int from = Math.max(0, parseInt(call.query.get("pid"), 0));
        JsonArray out = new JsonArray();
        for (int i = from; i < rows.size() && i < from + size; i++) out.add(rows.get(i));
        JsonObject info = new JsonObject();
        boolean more = from + size < rows.size();
        info.addProperty("next", more ? String.valueOf(from + size) : null);
        info.addProperty("next_page", more ? from / size + 2 : 0);
        JsonObject body = new JsonObject();
        body.add(key, out);
        body.add("page_info", info);
        return BackendServer.Reply.ok(body);
    }

    private static JsonObject byContentId(JsonArray cards, String contentId) {
        for (JsonElement e : cards) {
            JsonObject card = e.getAsJsonObject();
            if (text(card.getAsJsonObject("content"), "id").equals(contentId)) return card;
        }
        return null;
    }

    private static Set<String> csv(String value) {
        Set<String> items = new HashSet<>();
        if (value == null) return items;
        for (String item : Arrays.asList(value.split(","))) {
            if (!item.trim().isEmpty()) items.add(item.trim());
        }
        return items;
    }

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
