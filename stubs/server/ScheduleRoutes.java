/*
 * Stand-in backend (see BackendServer): the schedule builder and its events — schedule types and
 * schedules, sessions by day and by venue, the user's own schedule, event landing pages and
 * registration, speakers and sessions, maps, subscriptions and the itinerary. Seeded from
 * seed-schedule.json, whose days are counted from the day the stand-in starts.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

class ScheduleRoutes {
    static final int PAGE_SIZE = 5;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("h:mm a", Locale.US);

    static void register(BackendServer server, Store store) {
        store.load("seed-schedule.json");
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // the client settings the schedule screens read: their colours and the community's web address
        JsonObject client = store.object("client");
        for (Map.Entry<String, JsonElement> e : store.object("schedule_client_settings").entrySet()) client.add(e.getKey(), e.getValue());

        server.route("GET", "schedule_builder_types", call -> {
            int page = page(call);
            JsonArray types = new JsonArray();
            List<JsonObject> all = objects(store.list("schedule_types"));
            for (JsonObject type : page(all, page)) {
                JsonObject view = type.deepCopy();
                view.add("schedule_builders", builders(store, today, type.get("id").getAsInt(), 1));
                types.add(view);
            }
            JsonObject reply = new JsonObject();
            reply.add("schedule_builder_types", types);
            reply.add("page_info", pageInfo(all.size(), page));
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "schedule_builder_types/{}/schedule_builders", call -> {
            JsonObject type = byId(store.list("schedule_types"), call.id(0));
            if (type == null) return BackendServer.Reply.error(404, "no such schedule type");
            JsonObject reply = new JsonObject();
            reply.add("schedule_builders", builders(store, today, type.get("id").getAsInt(), page(call)));
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "schedule_builders/{}", call -> {
            JsonObject builder = byId(store.list("schedule_builders"), call.id(0));
            if (builder == null) return BackendServer.Reply.error(404, "no such schedule");
            JsonArray list = new JsonArray();
            list.add(builderView(store, today, builder));
            JsonObject reply = new JsonObject();
            reply.add("schedule_builders", list);
            return BackendServer.Reply.ok(reply);
        });

        // sessions of one day (date = the instant the day starts, time_zone = whose day), or found by text
        server.route("GET", "schedule_builders/{}/schedules", call -> {
            JsonObject builder = byId(store.list("schedule_builders"), call.id(0));
            if (builder == null) return BackendServer.Reply.error(404, "no such schedule");
            List<JsonObject> items;
            if (call.query.containsKey("search")) {
                String text = call.query.get("search").trim().toLowerCase(Locale.ROOT);
                items = new ArrayList<>();
                for (JsonObject item : items(store, builder)) {
                    if (!text.isEmpty() && searchText(item).contains(text)) items.add(item);
                }
            } else {
                LocalDate day = day(call);
                if (day == null) return BackendServer.Reply.error(422, "date must be an ISO instant");
                items = itemsOn(store, today, builder, day);
            }
            JsonArray schedules = new JsonArray();
            for (JsonObject item : items) schedules.add(itemView(store, today, item, call.user));
            JsonObject reply = new JsonObject();
            reply.add("schedules", schedules);
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "schedule_builders/{}/grid", call -> {
            JsonObject builder = byId(store.list("schedule_builders"), call.id(0));
            if (builder == null) return BackendServer.Reply.error(404, "no such schedule");
            LocalDate day = day(call);
            if (day == null) return BackendServer.Reply.error(422, "date must be an ISO instant");
            Map<String, JsonArray> byVenue = new TreeMap<>();
            for (JsonObject item : itemsOn(store, today, builder, day)) {
                byVenue.computeIfAbsent(item.get("venue").getAsString(), v -> new JsonArray())
                        .add(itemView(store, today, item, call.user));
            }
            JsonArray venues = new JsonArray();
            for (Map.Entry<String, JsonArray> e : byVenue.entrySet()) {
                JsonObject venue = new JsonObject();
                venue.addProperty("venue", e.getKey());
                venue.add("schedules", e.getValue());
                venues.add(venue);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("venue_type", builder.get("venue_type").getAsString());
            reply.add("venues", venues);
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "schedule_builders/{}/maps", call -> {
            JsonObject builder = byId(store.list("schedule_builders"), call.id(0));
            if (builder == null) return BackendServer.Reply.error(404, "no such schedule");
            JsonObject reply = new JsonObject();
            reply.add("maps", builder.has("maps") ? builder.get("maps") : new JsonArray());
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "schedule_builders/{}/user_schedules", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "Please sign in");
            int builderId = Integer.parseInt(call.id(0));
            List<String> asked = Arrays.asList(call.query.getOrDefault("item_ids", "").split(","));
            JsonArray ids = new JsonArray();
            for (JsonObject entry : objects(store.list("user_schedules"))) {
                if (isOf(entry, call.user, builderId) && asked.contains(entry.get("item_id").getAsString())) {
                    ids.add(entry.get("item_id").getAsInt());
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("item_ids", ids);
            return BackendServer.Reply.ok(reply);
        });

        server.route("POST", "schedule_builders/{}/user_schedules", call -> {
            BackendServer.Reply denied = signedIn(call, "Sign in to build your schedule");
            if (denied != null) return denied;
            int builderId = Integer.parseInt(call.id(0));
            if (!call.body.has("item_id")) return BackendServer.Reply.error(422, "item_id is required");
            JsonObject item = byId(store.list("schedule_items"), call.body.get("item_id").getAsString());
            if (item == null || item.get("schedule_builder_id").getAsInt() != builderId) {
                return BackendServer.Reply.error(404, "no such session in this schedule");
            }
            if (userScheduleEntry(store, call.user, builderId, item.get("id").getAsInt()) == null) {
                JsonObject entry = new JsonObject();
                entry.addProperty("user_id", call.user.get("_id").getAsString());
                entry.addProperty("schedule_builder_id", builderId);
                entry.addProperty("item_id", item.get("id").getAsInt());
                store.list("user_schedules").add(entry);
            }
            return BackendServer.Reply.ok(itemView(store, today, item, call.user));
        });

        server.route("DELETE", "schedule_builders/{}/user_schedules/{}", call -> {
            BackendServer.Reply denied = signedIn(call, "Sign in to build your schedule");
            if (denied != null) return denied;
            JsonObject entry = userScheduleEntry(store, call.user, Integer.parseInt(call.id(0)), Integer.parseInt(call.id(1)));
            if (entry == null) return BackendServer.Reply.error(404, "this session is not in your schedule");
            store.list("user_schedules").remove(entry);
            return BackendServer.Reply.ok(new JsonObject());
        });

        server.route("POST", "schedule_items/{}/join", call -> {
            BackendServer.Reply denied = signedIn(call, "Sign in to join the session");
            if (denied != null) return denied;
            JsonObject item = byId(store.list("schedule_items"), call.id(0));
            if (item == null) return BackendServer.Reply.error(404, "no such session");
            JsonObject join = new JsonObject();
            join.addProperty("user_id", call.user.get("_id").getAsString());
            join.addProperty("item_id", item.get("id").getAsInt());
            join.addProperty("joined", !call.body.has("joined") || call.body.get("joined").getAsBoolean());
            join.addProperty("at", ISO.format(LocalDateTime.now(ZoneOffset.UTC)));
            store.list("schedule_joins").add(join);
            return BackendServer.Reply.ok(join);
        });

        server.route("GET", "schedule_builders/{}/landing_page", call -> {
            JsonObject builder = byId(store.list("schedule_builders"), call.id(0));
            JsonObject page = null;
            for (JsonObject p : objects(store.list("schedule_landing_pages"))) {
                if (builder != null && p.get("schedule_builder_id").getAsInt() == builder.get("id").getAsInt()) page = p;
            }
            if (page == null || !page.get("enabled").getAsBoolean()) {
                return BackendServer.Reply.error(404, "this event has no landing page");
            }
            JsonObject view = page.deepCopy();
            JsonObject dates = builderView(store, today, builder);
            view.addProperty("id", builder.get("id").getAsInt());
            view.addProperty("schedule_builder_title", builder.get("title").getAsString());
            view.addProperty("schedule_builder_location", builder.get("location").getAsString());
            view.add("schedule_builder_start_date", dates.get("start_date"));
            view.add("schedule_builder_end_date", dates.get("end_date"));
            return BackendServer.Reply.ok(view);
        });

        server.route("GET", "schedule_builders/{}/registration", call -> {
            BackendServer.Reply denied = signedIn(call, "Sign in to register for the event");
            if (denied != null) return denied;
            JsonObject reply = new JsonObject();
            reply.addProperty("user_schedule", registration(store, call.user, Integer.parseInt(call.id(0))) != null);
            return BackendServer.Reply.ok(reply);
        });

        server.route("POST", "schedule_builders/{}/registration", call -> {
            BackendServer.Reply denied = signedIn(call, "Sign in to register for the event");
            if (denied != null) return denied;
            JsonObject builder = byId(store.list("schedule_builders"), call.id(0));
            if (builder == null) return BackendServer.Reply.error(404, "no such event");
            int builderId = builder.get("id").getAsInt();
            if (registration(store, call.user, builderId) == null) {
                JsonObject entry = new JsonObject();
                entry.addProperty("user_id", call.user.get("_id").getAsString());
                entry.addProperty("schedule_builder_id", builderId);
                entry.addProperty("registered_at", ISO.format(LocalDateTime.now(ZoneOffset.UTC)));
                store.list("event_registrations").add(entry);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("user_schedule", true);
            return BackendServer.Reply.ok(reply);
        });

        // the event's presenters as speakers (each with their sessions) and its sessions, by name
        server.route("GET", "schedule_builders/{}/speakers_sessions", call -> {
            JsonObject builder = byId(store.list("schedule_builders"), call.id(0));
            if (builder == null) return BackendServer.Reply.error(404, "no such event");
            boolean descending = "desc".equals(call.query.get("order"));
            List<JsonObject> items = items(store, builder);
            Map<String, JsonObject> speakers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            JsonArray schedules = new JsonArray();
            items.sort(byText("title", descending));
            for (JsonObject item : items) {
                JsonObject view = itemView(store, today, item, call.user);
                schedules.add(view);
                for (JsonElement p : item.getAsJsonArray("presenters")) {
                    JsonObject presenter = p.getAsJsonObject();
                    JsonObject speaker = speakers.computeIfAbsent(presenter.get("name").getAsString(), name -> {
                        JsonObject s = new JsonObject();
                        s.addProperty("speaker_name", name);
                        s.add("speaker_image", presenter.get("profile_picture"));
                        s.add("schedules", new JsonArray());
                        return s;
                    });
                    speaker.getAsJsonArray("schedules").add(view);
                }
            }
            List<JsonObject> speakerList = new ArrayList<>(speakers.values());
            speakerList.sort(byText("speaker_name", descending));
            JsonArray listOfSpeakers = new JsonArray();
            speakerList.forEach(listOfSpeakers::add);
            JsonObject reply = builderView(store, today, builder);
            reply.add("venue_type", builder.get("venue_type"));
            reply.add("list_of_speakers", listOfSpeakers);
            reply.add("schedules", schedules);
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "subscriptions", call -> {
            BackendServer.Reply denied = signedIn(call, "Please sign in");
            if (denied != null) return denied;
            JsonArray subscriptions = new JsonArray();
            for (JsonObject s : objects(store.list("user_subscriptions"))) {
                if (s.get("user_id").getAsString().equals(call.user.get("_id").getAsString())) {
                    JsonObject view = s.deepCopy();
                    view.remove("user_id");
                    subscriptions.add(view);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("subscriptions", subscriptions);
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "itineraries", call -> {
            List<JsonObject> events = new ArrayList<>();
            for (JsonObject e : objects(store.list("itinerary_events"))) {
                JsonObject view = e.deepCopy();
                view.remove("day");
                view.remove("time");
                view.addProperty("event_date", ISO.format(at(today, e.get("day").getAsInt(), e.get("time").getAsString())));
                events.add(view);
            }
            events.sort(Comparator.comparing(e -> e.get("event_date").getAsString()));
            JsonArray list = new JsonArray();
            events.forEach(list::add);
            JsonObject reply = new JsonObject();
            reply.add("itinerary_events", list);
            return BackendServer.Reply.ok(reply);
        });
    }

    // ------------------------------------------------------------------ views

    /** A type's schedules, one page. */
    private static JsonArray builders(Store store, LocalDate today, int typeId, int page) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject b : objects(store.list("schedule_builders"))) {
            if (b.get("type_id").getAsInt() == typeId) all.add(b);
        }
        JsonArray list = new JsonArray();
        for (JsonObject b : page(all, page)) list.add(builderView(store, today, b));
        return list;
    }

    /** A schedule as the app reads it: it runs from its first session's start to its last one's end. */
    private static JsonObject builderView(Store store, LocalDate today, JsonObject builder) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "title", "location", "image_url", "user_view_type", "enable_landing_page"}) {
            view.add(key, builder.get(key));
        }
        LocalDateTime start = null;
        LocalDateTime end = null;
        for (JsonObject item : items(store, builder)) {
            LocalDateTime s = at(today, item.get("day").getAsInt(), item.get("start").getAsString());
            LocalDateTime e = at(today, item.get("day").getAsInt(), item.get("end").getAsString());
            if (start == null || s.isBefore(start)) start = s;
            if (end == null || e.isAfter(end)) end = e;
        }
        if (start == null) start = end = today.atStartOfDay();
        view.addProperty("start_date", ISO.format(start));
        view.addProperty("end_date", ISO.format(end));
        return view;
    }

    /** A session as the app reads it, with whether the caller has it in their schedule. */
    private static JsonObject itemView(Store store, LocalDate today, JsonObject item, JsonObject user) {
        JsonObject view = item.deepCopy();
        int day = item.get("day").getAsInt();
        LocalDateTime start = at(today, day, item.get("start").getAsString());
        LocalDateTime end = at(today, day, item.get("end").getAsString());
        view.remove("day");
        view.remove("start");
        view.remove("end");
        view.addProperty("date", start.toLocalDate().toString());
        view.addProperty("start_time", CLOCK.format(start));
        view.addProperty("end_time", CLOCK.format(end));
        view.addProperty("start_time_date", ISO.format(start));
        view.addProperty("end_time_date", ISO.format(end));
        view.addProperty("time_zone", "UTC");
        view.addProperty("is_schedule_added", user != null
                && userScheduleEntry(store, user, item.get("schedule_builder_id").getAsInt(), item.get("id").getAsInt()) != null);
        return view;
    }

    // ------------------------------------------------------------------ data

    private static List<JsonObject> items(Store store, JsonObject builder) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : objects(store.list("schedule_items"))) {
            if (item.get("schedule_builder_id").getAsInt() == builder.get("id").getAsInt()) items.add(item);
        }
        return items;
    }

    /** The schedule's sessions on the day, in start order. */
    private static List<JsonObject> itemsOn(Store store, LocalDate today, JsonObject builder, LocalDate day) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : items(store, builder)) {
            if (today.plusDays(item.get("day").getAsInt()).equals(day)) items.add(item);
        }
        items.sort(Comparator.comparing(i -> i.get("start").getAsString()));
        return items;
    }

    private static String searchText(JsonObject item) {
        StringBuilder text = new StringBuilder(item.get("title").getAsString()).append(' ').append(item.get("venue").getAsString());
        for (JsonElement p : item.getAsJsonArray("presenters")) text.append(' ').append(p.getAsJsonObject().get("name").getAsString());
        return text.toString().toLowerCase(Locale.ROOT);
    }

    private static boolean isOf(JsonObject entry, JsonObject user, int builderId) {
        return entry.get("user_id").getAsString().equals(user.get("_id").getAsString())
                && entry.get("schedule_builder_id").getAsInt() == builderId;
    }

    private static JsonObject userScheduleEntry(Store store, JsonObject user, int builderId, int itemId) {
        for (JsonObject entry : objects(store.list("user_schedules"))) {
            if (isOf(entry, user, builderId) && entry.get("item_id").getAsInt() == itemId) return entry;
        }
        return null;
    }

    private static JsonObject registration(Store store, JsonObject user, int builderId) {
        for (JsonObject entry : objects(store.list("event_registrations"))) {
            if (isOf(entry, user, builderId)) return entry;
        }
        return null;
    }

    /** Only signed-in members (not guests) may change their schedule or register. */
    private static BackendServer.Reply signedIn(BackendServer.Call call, String message) {
        if (call.user == null || (call.user.has("is_guest") && call.user.get("is_guest").getAsBoolean())) {
            return BackendServer.Reply.error(401, message);
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private static LocalDateTime at(LocalDate today, int day, String clock) {
        return LocalDateTime.of(today.plusDays(day), LocalTime.parse(clock));
    }

    /** The day, in the caller's time zone, that starts at the instant "date". */
    private static LocalDate day(BackendServer.Call call) {
        try {
            ZoneId zone = ZoneId.of(call.query.getOrDefault("time_zone", "UTC"));
            return Instant.parse(call.query.get("date")).atZone(zone).toLocalDate();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int page(BackendServer.Call call) {
        try {
            return Math.max(1, Integer.parseInt(call.query.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static List<JsonObject> page(List<JsonObject> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static JsonObject pageInfo(int total, int page) {
        JsonObject info = new JsonObject();
        boolean more = page * PAGE_SIZE < total;
        info.addProperty("next_page", more ? page + 1 : 0);
        if (more) info.addProperty("next", String.valueOf(page + 1));
        return info;
    }

    private static Comparator<JsonObject> byText(String key, boolean descending) {
        Comparator<JsonObject> order = Comparator.comparing(o -> o.get(key).getAsString(), String.CASE_INSENSITIVE_ORDER);
        return descending ? order.reversed() : order;
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonObject o : objects(list)) {
            if (o.get("id").getAsString().equals(id)) return o;
        }
        return null;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }
}
