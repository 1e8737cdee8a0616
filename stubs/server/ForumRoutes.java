/*
 * Stand-in backend (see BackendServer): the forum (discussions, their comments and likes, the
 * forum groups and their members), direct messages, notifications, mention suggestions, and
 * ignoring and reporting users. Data from seed-forum.json; the caller is the user the
 * X-Auth-Token names.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.BackendServer.Call;
import server.BackendServer.Reply;

class ForumRoutes {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZone(ZoneOffset.UTC);
    /** A mention in a message: "@[username|Full Name]". */
    private static final Pattern MENTION = Pattern.compile("@\\[([^\\]|]+)\\|([^\\]]*)\\]");
    private static final int DISCUSSIONS_PER_PAGE = 10;
    private static final int MESSAGES_PER_PAGE = 20;
    private static final int DIRECT_MESSAGES_PER_PAGE = 20;
    private static final int INTERACTIONS_PER_PAGE = 15;
    private static final int MEMBERS_PER_PAGE = 10;
    private static final int LIKES_PER_PAGE = 20;
    private static final int SUGGESTIONS_PER_PAGE = 10;

    // membership_status values (GroupItem.GroupState order)
    private static final int JOINED = 0;
    private static final int REQUESTED = 1;
    private static final int JOIN = 3;

    static void register(BackendServer server, Store store) {
        store.load("seed-forum.json");
        ForumRoutes routes = new ForumRoutes(store);
        routes.discussions(server);
        routes.comments(server);
        routes.forumGroups(server);
        routes.directMessages(server);
        routes.interactions(server);
        routes.users(server);
    }

    private final Store store;

    private ForumRoutes(Store store) {
        this.store = store;
    }

    // ------------------------------------------------------------------ discussions (posts)

    private void discussions(BackendServer server) {
        server.route("GET", "discussions", call -> authorized(call, () -> listDiscussions(call, d -> true, false)));
        server.route("GET", "discussions/popular", call -> authorized(call, () -> listDiscussions(call, d -> true, true)));
        server.route("GET", "discussions/following", call -> authorized(call,
                () -> listDiscussions(call, d -> contains(d.getAsJsonArray("followers"), uid(call)), false)));
        server.route("GET", "discussions/near_me", call -> authorized(call,
                () -> listDiscussions(call, d -> d.has("location"), false)));
        server.route("GET", "discussions/search", call -> authorized(call, () -> {
            String q = call.query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
            if (q.isEmpty()) return Reply.error(422, "Enter something to search for");
            return listDiscussions(call, d -> str(d, "name").toLowerCase(Locale.ROOT).contains(q), false);
        }));

        server.route("POST", "discussions", call -> authorized(call, () -> {
            String text = str(call.body, "name").trim();
            boolean hasPhoto = !str(call.body, "photo_url").isEmpty();
            if (text.isEmpty() && !hasPhoto) return Reply.error(422, "A post needs some text or a photo");
            JsonObject d = new JsonObject();
            d.addProperty("_id", Store.newId());
            d.addProperty("name", text);
            if (hasPhoto) d.addProperty("photo_url", str(call.body, "photo_url"));
            d.addProperty("created_by", uid(call));
            d.addProperty("_create_date", now());
            JsonArray groupIds = new JsonArray();
            if (call.body.has("forum_group_id") && !call.body.get("forum_group_id").isJsonNull()) {
                JsonObject group = store.find("groups", call.body.get("forum_group_id").getAsString());
                if (group == null) return Reply.error(404, "No such group");
                if (membership(group, uid(call)) != JOINED) return Reply.error(403, "Join the group to post in it");
                groupIds.add(group.get("_id"));
            }
            d.add("forum_group_ids", groupIds);
            d.add("likes", new JsonArray());
            d.add("favorites", new JsonArray());
            JsonArray followers = new JsonArray();
            followers.add(uid(call));
            d.add("followers", followers);
            d.add("ignored_by", new JsonArray());
            d.add("reports", new JsonArray());
            store.list("discussions").add(d);
            mentionInteractions(call, str(call.body, "name"), d, null, "mention_post");
            return Reply.ok(discussionView(d, call.user));
        }));

        server.route("GET", "discussions/{}", call -> authorized(call, () -> {
            JsonObject d = store.find("discussions", call.id(0));
            if (d == null) return Reply.error(404, "This post was removed");
            return Reply.ok(discussionView(d, call.user));
        }));

        server.route("PUT", "discussions/{}", call -> authorized(call, () -> {
            JsonObject d = store.find("discussions", call.id(0));
            if (d == null) return Reply.error(404, "This post was removed");
            if (!str(d, "created_by").equals(uid(call))) return Reply.error(403, "Only the author can edit a post");
            String text = str(call.body, "name").trim();
            if (text.isEmpty()) return Reply.error(422, "A post needs some text or a photo");
            d.addProperty("name", text);
            d.addProperty("edited", true);
            return Reply.ok(discussionView(d, call.user));
        }));

        server.route("DELETE", "discussions/{}", call -> authorized(call, () -> {
            JsonObject d = store.find("discussions", call.id(0));
            if (d == null) return Reply.error(404, "This post was removed");
            if (!str(d, "created_by").equals(uid(call))) return Reply.error(403, "Only the author can delete a post");
            remove(store.list("discussions"), d);
            removeWhere(store.list("discussion_messages"), m -> str(m, "group_id").equals(call.id(0)));
            removeWhere(store.list("interactions"), i -> str(i, "group_id").equals(call.id(0)));
            return ok();
        }));

        server.route("POST", "discussions/{}/like", call -> authorized(call, () -> {
            JsonObject d = store.find("discussions", call.id(0));
            if (d == null) return Reply.error(404, "This post was removed");
            String reaction = str(call.body, "reaction").isEmpty() ? "like" : str(call.body, "reaction");
            JsonArray likes = d.getAsJsonArray("likes");
            removeWhere(likes, l -> str(l, "user").equals(uid(call)));
            JsonObject like = new JsonObject();
            like.addProperty("user", uid(call));
            like.addProperty("reaction", reaction);
            likes.add(like);
            interaction("group_like", call.user, str(d, "created_by"), d, null, null);
            return Reply.ok(discussionView(d, call.user));
        }));

        server.route("DELETE", "discussions/{}/like", call -> authorized(call, () -> {
            JsonObject d = store.find("discussions", call.id(0));
            if (d == null) return Reply.error(404, "This post was removed");
            removeWhere(d.getAsJsonArray("likes"), l -> str(l, "user").equals(uid(call)));
            return Reply.ok(discussionView(d, call.user));
        }));

        server.route("POST", "discussions/{}/favorite", call -> toggleMember(call, "favorites", true));
        server.route("DELETE", "discussions/{}/favorite", call -> toggleMember(call, "favorites", false));
        server.route("POST", "discussions/{}/follow", call -> toggleMember(call, "followers", true));
        server.route("DELETE", "discussions/{}/follow", call -> toggleMember(call, "followers", false));
        server.route("POST", "discussions/{}/ignore", call -> toggleMember(call, "ignored_by", true));

        server.route("POST", "discussions/{}/report", call -> authorized(call, () -> {
            JsonObject d = store.find("discussions", call.id(0));
            if (d == null) return Reply.error(404, "This post was removed");
            JsonObject report = new JsonObject();
            report.addProperty("user", uid(call));
            report.addProperty("reason", str(call.body, "reason"));
            d.getAsJsonArray("reports").add(report);
            return ok();
        }));

        server.route("GET", "likes", call -> authorized(call, () -> {
            String id = call.query.getOrDefault("likeable_id", "");
            boolean message = "Message".equals(call.query.get("likeable_type"));
            JsonObject liked = store.find(message ? "discussion_messages" : "discussions", id);
            if (liked == null) return Reply.error(404, "This post was removed");
            String reaction = call.query.getOrDefault("reaction", "all");
            List<JsonObject> users = new ArrayList<>();
            for (JsonElement e : liked.getAsJsonArray("likes")) {
                JsonObject like = e.getAsJsonObject();
                if (!"all".equals(reaction) && !reaction.equals(str(like, "reaction"))) continue;
                JsonObject user = store.find("users", str(like, "user"));
                if (user == null) continue;
                JsonObject row = userView(user, call.user);
                row.addProperty("reaction", str(like, "reaction"));
                users.add(row);
            }
            return page(call, "users", users, LIKES_PER_PAGE);
        }));
    }

    private Reply listDiscussions(Call call, Predicate<JsonObject> filter, boolean popular) {
        List<String> groupIds = new ArrayList<>();
        for (String id : call.query.getOrDefault("group_ids", "").split(",")) {
            if (!id.trim().isEmpty()) groupIds.add(id.trim());
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.list("discussions")) {
            JsonObject d = e.getAsJsonObject();
            if (contains(d.getAsJsonArray("ignored_by"), uid(call))) continue;
            if (ignoredBy(call.user, str(d, "created_by"))) continue;
            if (!groupIds.isEmpty() && !inAnyGroup(d, groupIds)) continue;
            if (!visibleTo(d, call.user)) continue;
            if (!filter.test(d)) continue;
            rows.add(d);
        }
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject d) -> str(d, "_create_date")).reversed();
        if (popular) {
            rows.sort(Comparator.comparingInt((JsonObject d) -> d.getAsJsonArray("likes").size()
                    + countMessages(str(d, "_id"))).reversed().thenComparing(newest));
        } else {
            rows.sort(newest);
        }
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject d : rows) views.add(discussionView(d, call.user));
        return page(call, "groups", views, DISCUSSIONS_PER_PAGE);
    }

    /** A post in a locked group is shown to that group's members only. */
    private boolean visibleTo(JsonObject d, JsonObject user) {
        for (JsonElement id : d.getAsJsonArray("forum_group_ids")) {
            JsonObject group = store.find("groups", id.getAsString());
            if (group != null && bool(group, "locked") && membership(group, user.get("_id").getAsString()) != JOINED) {
                return false;
            }
        }
        return true;
    }

    private static boolean inAnyGroup(JsonObject d, List<String> groupIds) {
        for (JsonElement id : d.getAsJsonArray("forum_group_ids")) {
            if (groupIds.contains(id.getAsString())) return true;
        }
        return false;
    }

    private Reply toggleMember(Call call, String list, boolean add) {
        return authorized(call, () -> {
            JsonObject d = store.find("discussions", call.id(0));
            if (d == null) return Reply.error(404, "This post was removed");
            JsonArray members = d.getAsJsonArray(list);
            removeWhere(members, e -> e.getAsString().equals(uid(call)));
            if (add) members.add(uid(call));
            return Reply.ok(discussionView(d, call.user));
        });
    }

    private JsonObject discussionView(JsonObject d, JsonObject caller) {
        String me = caller.get("_id").getAsString();
        JsonObject view = new JsonObject();
        view.add("_id", d.get("_id"));
        view.add("name", d.get("name"));
        if (d.has("photo_url")) {
            view.add("img_url", d.get("photo_url"));
            view.add("img_thumb_url", d.get("photo_url"));
        }
        view.add("_create_date", d.get("_create_date"));
        JsonObject author = store.find("users", str(d, "created_by"));
        if (author != null) view.add("created_by", userView(author, caller));
        view.addProperty("messages_count", countMessages(str(d, "_id")));
        JsonArray likes = d.getAsJsonArray("likes");
        view.addProperty("likes_count", likes.size());
        String myReaction = null;
        JsonObject frequency = new JsonObject();
        for (JsonElement e : likes) {
            JsonObject like = e.getAsJsonObject();
            String reaction = str(like, "reaction");
            frequency.addProperty(reaction, frequency.has(reaction) ? frequency.get(reaction).getAsInt() + 1 : 1);
            if (str(like, "user").equals(me)) myReaction = reaction;
        }
        view.addProperty("is_user_liked", myReaction != null);
        if (myReaction != null) view.addProperty("user_vote_scope", myReaction);
        view.add("like_frequency", frequency);
        view.addProperty("is_favorite", contains(d.getAsJsonArray("favorites"), me));
        view.addProperty("is_following", contains(d.getAsJsonArray("followers"), me));
        view.addProperty("is_commenting_on", !bool(d, "commenting_off"));
        JsonArray groups = new JsonArray();
        for (JsonElement id : d.getAsJsonArray("forum_group_ids")) {
            JsonObject group = store.find("groups", id.getAsString());
            if (group != null) groups.add(groupView(group, me));
        }
        view.add("forum_groups", groups);
        return view;
    }

    private int countMessages(String discussionId) {
        int count = 0;
        for (JsonElement e : store.list("discussion_messages")) {
            if (str(e.getAsJsonObject(), "group_id").equals(discussionId)) count++;
        }
        return count;
    }

    // ------------------------------------------------------------------ comments

    private void comments(BackendServer server) {
        server.route("GET", "discussions/{}/messages", call -> authorized(call, () -> {
            JsonObject d = store.find("discussions", call.id(0));
            if (d == null) return Reply.error(404, "This post was removed");
            String root = call.query.get("root_message_id");
            String before = call.query.get("before");
            boolean upvoting = "upvoting".equals(call.query.get("order"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : store.list("discussion_messages")) {
                JsonObject m = e.getAsJsonObject();
                if (!str(m, "group_id").equals(call.id(0))) continue;
                if (ignoredBy(call.user, str(m, "created_by"))) continue;
                if (root == null ? !str(m, "root_message_id").isEmpty() : !root.equals(str(m, "root_message_id"))) continue;
                if (before != null && !before.isEmpty() && str(m, "_create_date").compareTo(before) >= 0) continue;
                rows.add(m);
            }
            if (upvoting) {
                rows.sort(Comparator.comparingInt((JsonObject m) -> m.getAsJsonArray("likes").size()).reversed()
                        .thenComparing(m -> str(m, "_create_date")));
            } else {
                rows.sort(Comparator.comparing((JsonObject m) -> str(m, "_create_date")).reversed());
            }
            JsonArray out = new JsonArray();
            for (int i = 0; i < rows.size() && i < MESSAGES_PER_PAGE; i++) {
                out.add(messageView(rows.get(i), call.user, root == null));
            }
            JsonObject body = new JsonObject();
            body.add("messages", out);
            return Reply.ok(body);
        }));

        server.route("POST", "discussions/{}/messages", call -> authorized(call, () -> {
            JsonObject d = store.find("discussions", call.id(0));
            if (d == null) return Reply.error(404, "This post was removed");
            if (bool(d, "commenting_off")) return Reply.error(403, "Commenting is turned off for this post");
            String text = str(call.body, "text").trim();
            if (text.isEmpty() && str(call.body, "photo_url").isEmpty()) return Reply.error(422, "A comment needs some text");
            String root = str(call.body, "root_message_id");
            JsonObject rootMessage = null;
            if (!root.isEmpty()) {
                rootMessage = store.find("discussion_messages", root);
                if (rootMessage == null || !str(rootMessage, "group_id").equals(call.id(0))) {
                    return Reply.error(404, "The comment you reply to was removed");
                }
            }
            JsonObject m = new JsonObject();
            m.addProperty("_id", Store.newId());
            m.addProperty("group_id", call.id(0));
            m.addProperty("text", text);
            m.addProperty("actual_text", str(call.body, "actual_text").isEmpty() ? text : str(call.body, "actual_text"));
            if (!str(call.body, "photo_url").isEmpty()) m.addProperty("photo_url", str(call.body, "photo_url"));
            m.addProperty("created_by", uid(call));
            m.addProperty("_create_date", now());
            m.addProperty("root_message_id", root);
            m.add("likes", new JsonArray());
            m.add("dislikes", new JsonArray());
            store.list("discussion_messages").add(m);
            JsonArray followers = d.getAsJsonArray("followers");
            if (!contains(followers, uid(call))) followers.add(uid(call));
            if (rootMessage != null) {
                interaction("replied", call.user, str(rootMessage, "created_by"), d, rootMessage, m);
            } else {
                interaction("group_comment", call.user, str(d, "created_by"), d, m, null);
            }
            mentionInteractions(call, text, d, m, "mention");
            JsonObject view = messageView(m, call.user, false);
            if (call.body.has("local_id")) view.add("local_id", call.body.get("local_id"));
            return Reply.ok(view);
        }));

        server.route("PUT", "messages/{}", call -> authorized(call, () -> {
            JsonObject m = store.find("discussion_messages", call.id(0));
            if (m == null) return Reply.error(404, "This comment was removed");
            if (!str(m, "created_by").equals(uid(call))) return Reply.error(403, "Only the author can edit a comment");
            String text = str(call.body, "text").trim();
            if (text.isEmpty()) return Reply.error(422, "A comment needs some text");
            m.addProperty("text", text);
            m.addProperty("actual_text", text);
            m.addProperty("last_update_time", now());
            return Reply.ok(messageView(m, call.user, false));
        }));

        server.route("DELETE", "messages/{}", call -> authorized(call, () -> {
            JsonObject m = store.find("discussion_messages", call.id(0));
            if (m == null) return Reply.error(404, "This comment was removed");
            JsonObject d = store.find("discussions", str(m, "group_id"));
            boolean postAuthor = d != null && str(d, "created_by").equals(uid(call));
            if (!str(m, "created_by").equals(uid(call)) && !postAuthor) {
                return Reply.error(403, "Only the author can delete a comment");
            }
            String id = call.id(0);
            removeWhere(store.list("discussion_messages"), x -> str(x, "_id").equals(id) || str(x, "root_message_id").equals(id));
            return ok();
        }));

        server.route("POST", "messages/{}/vote", call -> authorized(call, () -> {
            JsonObject m = store.find("discussion_messages", call.id(0));
            if (m == null) return Reply.error(404, "This comment was removed");
            String vote = str(call.body, "vote");
            JsonArray likes = m.getAsJsonArray("likes");
            JsonArray dislikes = m.getAsJsonArray("dislikes");
            boolean liked = contains(likes, uid(call));
            boolean disliked = contains(dislikes, uid(call));
            removeWhere(likes, e -> str(e, "user").equals(uid(call)));
            removeWhere(dislikes, e -> e.getAsString().equals(uid(call)));
            if ("like".equals(vote) && !liked) {
                JsonObject like = new JsonObject();
                like.addProperty("user", uid(call));
                like.addProperty("reaction", "like");
                likes.add(like);
                JsonObject d = store.find("discussions", str(m, "group_id"));
                interaction("like_message", call.user, str(m, "created_by"), d, m, null);
            } else if ("dislike".equals(vote) && !disliked) {
                dislikes.add(uid(call));
            } else if (!"like".equals(vote) && !"dislike".equals(vote)) {
                return Reply.error(422, "vote must be like or dislike");
            }
            return Reply.ok(messageView(m, call.user, false));
        }));
    }

    private JsonObject messageView(JsonObject m, JsonObject caller, boolean withReplies) {
        String me = caller.get("_id").getAsString();
        JsonObject view = new JsonObject();
        view.add("_id", m.get("_id"));
        view.add("group_id", m.get("group_id"));
        view.add("text", m.get("text"));
        view.add("actual_text", m.has("actual_text") ? m.get("actual_text") : m.get("text"));
        if (m.has("photo_url")) view.add("photo_url", m.get("photo_url"));
        view.add("_create_date", m.get("_create_date"));
        if (m.has("last_update_time")) view.add("last_update_time", m.get("last_update_time"));
        JsonObject author = store.find("users", str(m, "created_by"));
        if (author != null) view.add("created_by", userView(author, caller));
        JsonArray likes = m.getAsJsonArray("likes");
        JsonArray dislikes = m.getAsJsonArray("dislikes");
        view.addProperty("likes", likes.size());
        view.addProperty("dislikes", dislikes.size());
        view.addProperty("liked_by_current_user", contains(likes, me));
        view.addProperty("disliked_by_current_user", contains(dislikes, me));
        view.addProperty("cached_votes_score", likes.size() - dislikes.size());
        view.addProperty("approved", true);
        String root = str(m, "root_message_id");
        view.addProperty("is_reply", !root.isEmpty());
        if (!root.isEmpty()) view.addProperty("root_message_id", root);
        if (withReplies && root.isEmpty()) {
            List<JsonObject> replies = new ArrayList<>();
            for (JsonElement e : store.list("discussion_messages")) {
                JsonObject r = e.getAsJsonObject();
                if (str(r, "root_message_id").equals(str(m, "_id")) && !ignoredBy(caller, str(r, "created_by"))) replies.add(r);
            }
            replies.sort(Comparator.comparing((JsonObject r) -> str(r, "_create_date")).reversed());
            JsonArray first = new JsonArray();
            for (int i = 0; i < replies.size() && i < 3; i++) first.add(messageView(replies.get(i), caller, false));
            view.addProperty("total_reply_messages", replies.size());
            view.add("reply_messages", first);
        }
        return view;
    }

    // ------------------------------------------------------------------ forum groups

    private void forumGroups(BackendServer server) {
        // the list itself is GET groups (FeedRoutes)
        server.route("GET", "groups/{}", call -> authorized(call, () -> {
            JsonObject group = groupByCmsId(call.id(0));
            if (group == null) return Reply.error(404, "No such group");
            return Reply.ok(groupView(group, uid(call)));
        }));

        server.route("POST", "groups/{}/join", call -> authorized(call, () -> {
            JsonObject group = groupByCmsId(call.id(0));
            if (group == null) return Reply.error(404, "No such group");
            if (!group.has("requests")) group.add("requests", new JsonArray());
            if (membership(group, uid(call)) == JOIN) {
                group.getAsJsonArray(bool(group, "locked") ? "requests" : "members").add(uid(call));
            }
            return Reply.ok(groupView(group, uid(call)));
        }));

        server.route("POST", "groups/join", call -> authorized(call, () -> {
            JsonArray joined = new JsonArray();
            for (JsonElement id : call.body.has("group_ids") ? call.body.getAsJsonArray("group_ids") : new JsonArray()) {
                JsonObject group = store.find("groups", id.getAsString());
                if (group == null) return Reply.error(404, "No such group");
                if (bool(group, "locked")) return Reply.error(403, group.get("title").getAsString() + " is locked");
                if (membership(group, uid(call)) == JOIN) group.getAsJsonArray("members").add(uid(call));
                joined.add(groupView(group, uid(call)));
            }
            JsonObject body = new JsonObject();
            body.add("forum_groups", joined);
            return Reply.ok(body);
        }));

        server.route("DELETE", "groups/{}/join", call -> authorized(call, () -> {
            JsonObject group = groupByCmsId(call.id(0));
            if (group == null) return Reply.error(404, "No such group");
            removeWhere(group.getAsJsonArray("members"), e -> e.getAsString().equals(uid(call)));
            if (group.has("requests")) removeWhere(group.getAsJsonArray("requests"), e -> e.getAsString().equals(uid(call)));
            return Reply.ok(groupView(group, uid(call)));
        }));

        server.route("GET", "groups/{}/members", call -> authorized(call, () -> {
            JsonObject group = groupByCmsId(call.id(0));
            if (group == null) return Reply.error(404, "No such group");
            List<JsonObject> members = new ArrayList<>();
            for (JsonElement id : group.getAsJsonArray("members")) {
                JsonObject user = store.find("users", id.getAsString());
                if (user != null) members.add(userView(user, call.user));
            }
            members.sort(Comparator.comparing((JsonObject u) -> str(u, "username")));
            return page(call, "users", members, MEMBERS_PER_PAGE);
        }));
    }

    private JsonObject groupByCmsId(String cmsId) {
        for (JsonElement e : store.list("groups")) {
            JsonObject group = e.getAsJsonObject();
            if (str(group, "cms_id").equals(cmsId)) return group;
        }
        return null;
    }

    private static int membership(JsonObject group, String userId) {
        if (contains(group.getAsJsonArray("members"), userId)) return JOINED;
        if (group.has("requests") && contains(group.getAsJsonArray("requests"), userId)) return REQUESTED;
        return JOIN;
    }

    private JsonObject groupView(JsonObject group, String userId) {
        JsonObject view = group.deepCopy();
        view.remove("members");
        view.remove("requests");
        view.addProperty("membership_status", membership(group, userId));
        JsonArray members = group.getAsJsonArray("members");
        view.addProperty("total_members_count", members.size());
        JsonArray images = new JsonArray();
        for (JsonElement id : members) {
            JsonObject user = store.find("users", id.getAsString());
            if (user != null && user.has("avatar_thumb") && images.size() < 5) images.add(user.get("avatar_thumb"));
        }
        view.add("profile_images", images);
        return view;
    }

    // ------------------------------------------------------------------ direct messages

    private void directMessages(BackendServer server) {
        // the caller's messages, newest first; since= gives only the newer ones (the live poll)
        server.route("GET", "direct_messages", call -> authorized(call, () -> {
            String since = call.query.get("since");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : store.list("direct_messages")) {
                JsonObject m = e.getAsJsonObject();
                if (!involves(m, uid(call)) || deletedFor(m, uid(call))) continue;
                if (ignoredBy(call.user, other(m, uid(call)))) continue;
                if (since != null && str(m, "_create_date").compareTo(since) <= 0) continue;
                rows.add(m);
            }
            rows.sort(Comparator.comparing((JsonObject m) -> str(m, "_create_date")).reversed());
            return directMessageList(rows, call.user, since == null ? 100 : rows.size());
        }));

        server.route("GET", "direct_messages/{}", call -> authorized(call, () -> {
            String other = call.id(0);
            String before = null;
            String beforeId = call.query.get("before_id");
            if (beforeId != null && !beforeId.isEmpty()) {
                JsonObject pivot = store.find("direct_messages", beforeId);
                if (pivot != null) before = str(pivot, "_create_date");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : store.list("direct_messages")) {
                JsonObject m = e.getAsJsonObject();
                if (!involves(m, uid(call)) || !involves(m, other) || deletedFor(m, uid(call))) continue;
                if (other.equals(uid(call)) && !str(m, "created_by").equals(str(m, "recipient"))) continue;
                if (before != null && str(m, "_create_date").compareTo(before) >= 0) continue;
                rows.add(m);
            }
            rows.sort(Comparator.comparing((JsonObject m) -> str(m, "_create_date")).reversed());
            return directMessageList(rows, call.user, DIRECT_MESSAGES_PER_PAGE);
        }));

        server.route("POST", "direct_messages/{}", call -> authorized(call, () -> {
            JsonObject recipient = store.find("users", call.id(0));
            if (recipient == null) return Reply.error(404, "user not found");
            if (bool(call.user, "is_blocked")) return Reply.error(403, "Your account is blocked");
            if (ignoredBy(recipient, uid(call))) return Reply.error(403, "You can't message this user");
            String text = str(call.body, "text").trim();
            if (text.isEmpty() && str(call.body, "photo_url").isEmpty()) return Reply.error(422, "A message needs some text");
            JsonObject m = new JsonObject();
            m.addProperty("_id", Store.newId());
            m.addProperty("text", text);
            if (!str(call.body, "photo_url").isEmpty()) m.addProperty("photo_url", str(call.body, "photo_url"));
            m.addProperty("created_by", uid(call));
            m.addProperty("recipient", call.id(0));
            m.addProperty("_create_date", now());
            m.addProperty("has_read", false);
            m.add("deleted_by", new JsonArray());
            store.list("direct_messages").add(m);
            JsonObject view = directMessageView(m, call.user);
            if (call.body.has("local_id")) view.add("local_id", call.body.get("local_id"));
            return Reply.ok(view);
        }));

        // reads the conversation with the user; message_id marks up to which message
        server.route("PUT", "direct_messages/{}/read", call -> authorized(call, () -> {
            String other = call.id(0);
            String upTo = null;
            JsonObject pivot = call.body.has("message_id") ? store.find("direct_messages", str(call.body, "message_id")) : null;
            if (pivot != null) upTo = str(pivot, "_create_date");
            int read = 0;
            for (JsonElement e : store.list("direct_messages")) {
                JsonObject m = e.getAsJsonObject();
                if (!str(m, "recipient").equals(uid(call))) continue;
                if (!str(m, "created_by").equals(other) && (pivot == null || !involves(pivot, str(m, "created_by")))) continue;
                if (upTo != null && str(m, "_create_date").compareTo(upTo) > 0) continue;
                if (!bool(m, "has_read")) read++;
                m.addProperty("has_read", true);
            }
            return count("read", read);
        }));

        server.route("PUT", "direct_messages/read", call -> authorized(call, () -> {
            int read = 0;
            for (JsonElement e : store.list("direct_messages")) {
                JsonObject m = e.getAsJsonObject();
                if (str(m, "recipient").equals(uid(call)) && !bool(m, "has_read")) {
                    m.addProperty("has_read", true);
                    read++;
                }
            }
            return count("read", read);
        }));

        // removes the message from the caller's side of the conversation
        server.route("DELETE", "direct_messages/message/{}", call -> authorized(call, () -> {
            JsonObject m = store.find("direct_messages", call.id(0));
            if (m == null || !involves(m, uid(call))) return Reply.error(404, "This message was removed");
            if (!contains(m.getAsJsonArray("deleted_by"), uid(call))) m.getAsJsonArray("deleted_by").add(uid(call));
            return ok();
        }));
    }

    private Reply directMessageList(List<JsonObject> rows, JsonObject caller, int max) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < rows.size() && i < max; i++) out.add(directMessageView(rows.get(i), caller));
        JsonObject body = new JsonObject();
        body.add("direct_messages", out);
        return Reply.ok(body);
    }

    private JsonObject directMessageView(JsonObject m, JsonObject caller) {
        JsonObject view = new JsonObject();
        view.add("_id", m.get("_id"));
        view.add("text", m.get("text"));
        if (m.has("photo_url")) view.add("photo_url", m.get("photo_url"));
        view.add("_create_date", m.get("_create_date"));
        view.add("has_read", m.get("has_read"));
        JsonObject from = store.find("users", str(m, "created_by"));
        JsonObject to = store.find("users", str(m, "recipient"));
        if (from != null) view.add("created_by", userView(from, caller));
        if (to != null) view.add("recipient", userView(to, caller));
        return view;
    }

    private static boolean involves(JsonObject m, String userId) {
        return str(m, "created_by").equals(userId) || str(m, "recipient").equals(userId);
    }

    private static String other(JsonObject m, String userId) {
        return str(m, "created_by").equals(userId) ? str(m, "recipient") : str(m, "created_by");
    }

    private static boolean deletedFor(JsonObject m, String userId) {
        return m.has("deleted_by") && contains(m.getAsJsonArray("deleted_by"), userId);
    }

    // ------------------------------------------------------------------ notifications

    private void interactions(BackendServer server) {
        server.route("GET", "interactions", call -> authorized(call, () -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : store.list("interactions")) {
                JsonObject i = e.getAsJsonObject();
                if (!str(i, "interacted_with").equals(uid(call))) continue;
                if (ignoredBy(call.user, str(i, "created_by"))) continue;
                rows.add(i);
            }
            rows.sort(Comparator.comparing((JsonObject i) -> str(i, "_create_date")).reversed());
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject i : rows) views.add(interactionView(i, call.user));
            return page(call, "interactions", views, INTERACTIONS_PER_PAGE);
        }));

        server.route("GET", "interactions/unread_count", call -> authorized(call, () -> {
            int unread = 0;
            for (JsonElement e : store.list("interactions")) {
                JsonObject i = e.getAsJsonObject();
                if (str(i, "interacted_with").equals(uid(call)) && bool(i, "unread")) unread++;
            }
            return count("count", unread);
        }));

        server.route("PUT", "interactions/read", call -> authorized(call, () -> {
            int read = 0;
            for (JsonElement e : store.list("interactions")) {
                JsonObject i = e.getAsJsonObject();
                if (str(i, "interacted_with").equals(uid(call)) && bool(i, "unread")) {
                    i.addProperty("unread", false);
                    read++;
                }
            }
            return count("read", read);
        }));

        server.route("PUT", "interactions/{}/read", call -> authorized(call, () -> {
            JsonObject i = store.find("interactions", call.id(0));
            if (i == null || !str(i, "interacted_with").equals(uid(call))) return Reply.error(404, "No such notification");
            i.addProperty("unread", false);
            return Reply.ok(interactionView(i, call.user));
        }));
    }

    /** Records a notification for the user the interaction is with (nobody is told of their own). */
    private void interaction(String type, JsonObject by, String withUserId, JsonObject discussion,
                             JsonObject message, JsonObject reply) {
        if (withUserId == null || withUserId.isEmpty() || withUserId.equals(by.get("_id").getAsString())) return;
        JsonObject i = new JsonObject();
        i.addProperty("_id", Store.newId());
        i.addProperty("type", type);
        i.addProperty("created_by", by.get("_id").getAsString());
        i.addProperty("interacted_with", withUserId);
        i.addProperty("_create_date", now());
        i.addProperty("unread", true);
        if (discussion != null) {
            i.add("group_id", discussion.get("_id"));
            i.add("group_name", discussion.get("name"));
        }
        if (message != null) {
            i.add("comment_message_id", message.get("_id"));
            i.add("comment", message.get("text"));
        }
        if (reply != null) {
            i.add("reply_message_id", reply.get("_id"));
            i.add("text", reply.get("text"));
        }
        store.list("interactions").add(i);
    }

    private void mentionInteractions(Call call, String text, JsonObject discussion, JsonObject message, String type) {
        Matcher m = MENTION.matcher(text == null ? "" : text);
        List<String> told = new ArrayList<>();
        while (m.find()) {
            JsonObject user = userByName(m.group(1));
            if (user == null || told.contains(str(user, "_id"))) continue;
            told.add(str(user, "_id"));
            interaction(type, call.user, str(user, "_id"), discussion, message, null);
        }
    }

    private JsonObject interactionView(JsonObject i, JsonObject caller) {
        JsonObject view = i.deepCopy();
        JsonObject by = store.find("users", str(i, "created_by"));
        JsonObject with = store.find("users", str(i, "interacted_with"));
        view.remove("created_by");
        view.remove("interacted_with");
        if (by != null) view.add("created_by", userView(by, caller));
        if (with != null) view.add("interacted_with", userView(with, caller));
        return view;
    }

    // ------------------------------------------------------------------ users

    private void users(BackendServer server) {
        server.route("GET", "mentions/suggestions", call -> authorized(call, () -> {
            String q = call.query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : store.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (bool(u, "is_guest") || str(u, "_id").equals(uid(call)) || ignoredBy(call.user, str(u, "_id"))) continue;
                String name = (str(u, "first_name") + " " + str(u, "last_name")).trim();
                if (!str(u, "username").toLowerCase(Locale.ROOT).startsWith(q)
                        && !name.toLowerCase(Locale.ROOT).startsWith(q)) continue;
                JsonObject row = new JsonObject();
                row.add("_id", u.get("_id"));
                row.add("username", u.get("username"));
                row.addProperty("full_name", name);
                rows.add(row);
            }
            rows.sort(Comparator.comparing((JsonObject u) -> str(u, "username")));
            return page(call, "users", rows, SUGGESTIONS_PER_PAGE);
        }));

        server.route("POST", "users/{}/ignore", call -> authorized(call, () -> {
            if (store.find("users", call.id(0)) == null) return Reply.error(404, "user not found");
            if (call.id(0).equals(uid(call))) return Reply.error(422, "You can't ignore yourself");
            JsonArray ignored = ignoredList(call.user);
            if (!contains(ignored, call.id(0))) ignored.add(call.id(0));
            return ok();
        }));

        server.route("DELETE", "users/{}/ignore", call -> authorized(call, () -> {
            removeWhere(ignoredList(call.user), e -> e.getAsString().equals(call.id(0)));
            return ok();
        }));

        server.route("POST", "users/{}/report", call -> authorized(call, () -> {
            if (store.find("users", call.id(0)) == null) return Reply.error(404, "user not found");
            String reason = str(call.body, "reason").trim();
            if (reason.isEmpty()) return Reply.error(422, "Tell us why you report this user");
            JsonObject report = new JsonObject();
            report.addProperty("_id", Store.newId());
            report.addProperty("user", call.id(0));
            report.addProperty("reported_by", uid(call));
            report.addProperty("reason", reason);
            store.list("user_reports").add(report);
            return ok();
        }));
    }

    private static JsonArray ignoredList(JsonObject user) {
        if (!user.has("ignored_users")) user.add("ignored_users", new JsonArray());
        return user.getAsJsonArray("ignored_users");
    }

    private static boolean ignoredBy(JsonObject user, String otherId) {
        return user != null && user.has("ignored_users") && contains(user.getAsJsonArray("ignored_users"), otherId);
    }

    private JsonObject userByName(String username) {
        for (JsonElement e : store.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "username").equalsIgnoreCase(username)) return u;
        }
        return null;
    }

    private JsonObject userView(JsonObject user, JsonObject caller) {
        JsonObject view = SessionRoutes.publicView(user, caller);
        view.remove("access_token");
        view.remove("email");
        view.remove("ignored_users");
        if (caller != null) {
            view.addProperty("is_following", caller.has("following")
                    && contains(caller.getAsJsonArray("following"), str(user, "_id")));
        }
        return view;
    }

    // ------------------------------------------------------------------ helpers

    private interface Body {
        Reply get();
    }

    private static Reply authorized(Call call, Body body) {
        if (call.user == null) return Reply.error(401, "Sign in first");
        return body.get();
    }

    private static String uid(Call call) {
        return call.user.get("_id").getAsString();
    }

    /** One page of rows (page= from 1), with page_info.next_page 0 on the last page. */
    private static Reply page(Call call, String key, List<JsonObject> rows, int defaultSize) {
        int page = Math.max(1, parseInt(call.query.get("page"), 1));
        int size = Math.max(1, parseInt(call.query.get("per_page"), defaultSize));
        int from = (page - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = from; i < rows.size() && i < from + size; i++) out.add(rows.get(i));
        JsonObject info = new JsonObject();
        info.addProperty("next_page", from + size < rows.size() ? page + 1 : 0);
        info.addProperty("total", rows.size());
        JsonObject body = new JsonObject();
        body.add(key, out);
        body.add("page_info", info);
        return Reply.ok(body);
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Reply ok() {
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        return Reply.ok(body);
    }

    private static Reply count(String key, int n) {
        JsonObject body = new JsonObject();
        body.addProperty(key, n);
        return Reply.ok(body);
    }

    private static String now() {
        return DATE.format(Instant.now());
    }

    private static String str(JsonElement o, String key) {
        if (o == null || !o.isJsonObject()) return "";
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v != null && !v.isJsonNull() && v.getAsBoolean();
    }

    /** Whether the list holds the id, as a plain value or as an element's "user". */
    private static boolean contains(JsonArray list, String id) {
        if (list == null) return false;
        for (JsonElement e : list) {
            if (e.isJsonPrimitive() && e.getAsString().equals(id)) return true;
            if (e.isJsonObject() && str(e, "user").equals(id)) return true;
        }
        return false;
    }

    private static void removeWhere(JsonArray list, Predicate<JsonElement> test) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (test.test(list.get(i))) list.remove(i);
        }
    }

    private static void remove(JsonArray list, JsonObject element) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == element) list.remove(i);
        }
    }
}
