/*
 * Stand-in backend (see BackendServer): sign-in (username or email, Facebook, Apple, OpenID),
 * registration, devices and tokens, passwords, email verification, profile completion, the
 * umbrella app's communities and the new user's groups. It also serves the sign-in pages of the
 * partners the backend works with (the OpenID provider and Apple's page), so the app's web views
 * have a page to show.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Pattern;

class SplashRoutes {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9._-]{3,30}$");
    private static final Pattern STRONG_PASSWORD = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[^A-Za-z0-9]).{8,}$");

    static void register(BackendServer server, Store store) {
        store.load("seed-splash.json");

        // ------------------------------------------------------------ username or email sign-in
        server.route("POST", "users/login", call -> login(store, call, false));
        server.route("POST", "users/login/v2", call -> login(store, call, true));

        server.route("POST", "users/{}/login_tokens/remove", call -> {
            JsonObject user = byNumber(store, call.id(0));
            if (user == null || !bool(user, "pending_logout")) return BackendServer.Reply.error(404, "No sign-in is waiting for this account.");
            user.add("devices", new JsonArray());
            user.addProperty("access_token", Store.newId());
            user.remove("pending_logout");
            return BackendServer.Reply.ok(new JsonObject());
        });

        // ------------------------------------------------------------ registration
        server.route("POST", "users", call -> {
            JsonObject b = call.body;
            String username = str(b, "username");
            String email = str(b, "email");
            String password = str(b, "password");
            if (username == null || email == null || password == null) return BackendServer.Reply.error(422, "Username, email and password are required.");
            if (!USERNAME.matcher(username).matches()) return BackendServer.Reply.error(422, "This username is not valid.");
            if (!EMAIL.matcher(email).matches()) return BackendServer.Reply.error(422, "This email is not valid.");
            if (strongPasswords(store) && !STRONG_PASSWORD.matcher(password).matches()) {
                return BackendServer.Reply.error(422, "The password does not meet the password rule.");
            }
            if (findBy(store, "username", username) != null) return BackendServer.Reply.error(422, "This username is taken.");
            if (findBy(store, "email", email) != null) return BackendServer.Reply.error(422, "This email is already registered.");
            JsonObject user = newUser(store);
            user.addProperty("username", username);
            user.addProperty("email", email);
            user.addProperty("password", password);
            for (String key : new String[]{"first_name", "last_name", "gender", "location", "is_daily_digest_enabled", "auto_update_location",
                    "additional_policy_check", "email_optin_check", "time_zone"}) {
                if (b.has(key) && !b.get(key).isJsonNull()) user.add(key, b.get(key).deepCopy());
            }
            if (str(b, "birthdate") != null) user.addProperty("birthdate", isoDate(str(b, "birthdate")));
            if (b.has("dynamic_fields") && b.get("dynamic_fields").isJsonObject()) user.add("dynamic_fields", b.get("dynamic_fields").deepCopy());
            user.addProperty("email_verified", false);
            if (verifyEmails(store)) sendVerificationLink(store, user, email);
            store.list("users").add(user);
            return signedIn(store, user, call, true);
        });

        // ------------------------------------------------------------ Facebook
        server.route("POST", "users/login/facebook", call -> {
            JsonObject provider = call.body.has("provider") && call.body.get("provider").isJsonObject() ? call.body.getAsJsonObject("provider") : null;
            JsonObject profile = facebookProfile(provider == null ? null : str(provider, "token_secret"));
            if (profile == null) return BackendServer.Reply.error(401, "Invalid OAuth access token.");
            return socialSignIn(store, call, "facebook_id", str(profile, "id"), str(profile, "email"), str(profile, "name"));
        });

        server.route("POST", "users/login/facebook_web", call -> {
            JsonObject fb = call.body.has("user") && call.body.get("user").isJsonObject() ? call.body.getAsJsonObject("user") : null;
            if (fb == null || str(fb, "id") == null || str(call.body, "access_token") == null) {
                return BackendServer.Reply.error(401, "The Facebook sign-in did not finish.");
            }
            return socialSignIn(store, call, "facebook_id", str(fb, "id"), str(fb, "email"), str(fb, "name"));
        });

        // ------------------------------------------------------------ Sign in with Apple (page and sign-in)
        server.route("GET", "apple/auth/authorize", call -> BackendServer.Reply.html(200, applePage(call.query, null)));
        server.route("POST", "apple/auth/authorize", call -> {
            String email = str(call.body, "email");
            String redirect = str(call.body, "redirect_uri");
            if (redirect == null) return BackendServer.Reply.html(400, "<p>Missing return address.</p>");
            if (email == null || !EMAIL.matcher(email).matches()) {
                java.util.Map<String, String> query = new java.util.HashMap<>();
                for (String k : new String[]{"client_id", "redirect_uri", "state"}) query.put(k, str(call.body, k));
                return BackendServer.Reply.html(200, applePage(query, "Enter your Apple ID."));
            }
            String code = "apl-" + Store.newId();
            JsonObject grant = new JsonObject();
            grant.addProperty("code", code);
            grant.addProperty("sub", "apple-" + Integer.toHexString(email.toLowerCase().hashCode()));
            grant.addProperty("email", email);
            store.list("apple_codes").add(grant);
            // The id_token in this redirect is plain text built from the subject, unlike Sign in
            // with Apple, whose identity token is a JWT signed by Apple.
            StringBuilder url = new StringBuilder(redirect).append(redirect.contains("?") ? "&" : "?")
                    .append("code=").append(enc(code))
                    .append("&id_token=").append(enc("idt-" + grant.get("sub").getAsString()))
                    .append("&state=").append(enc(str(call.body, "state") == null ? "" : str(call.body, "state")));
            for (String key : new String[]{"first_name", "last_name"}) {
                if (str(call.body, key) != null) url.append('&').append(key).append('=').append(enc(str(call.body, key)));
            }
            url.append("&email=").append(enc(email));
            return BackendServer.Reply.redirect(url.toString());
        });

        server.route("POST", "users/login/apple", call -> {
            JsonObject grant = takeCode(store, "apple_codes", str(call.body, "code"));
            if (grant == null) return BackendServer.Reply.error(401, "Sign in with Apple did not finish.");
            return socialSignIn(store, call, "apple_id", grant.get("sub").getAsString(), str(grant, "email"), null);
        });

        // ------------------------------------------------------------ OpenID provider (pages) and sign-in
        server.route("GET", "openid/authorize", call -> {
            if ("password_reset".equals(call.query.get("flow"))) return BackendServer.Reply.html(200, openIdResetPage(call.query, null));
            return BackendServer.Reply.html(200, openIdPage(call.query, null));
        });
        server.route("POST", "openid/authorize", call -> openIdSubmit(store, call));
        server.route("GET", "partner_login", call -> {
            java.util.Map<String, String> query = new java.util.HashMap<>(call.query);
            query.put("client_id", "obvomex-android");
            query.put("redirect_uri", "https://auth.example/login_by_openid_partner");
            return BackendServer.Reply.html(200, openIdPage(query, null));
        });

        server.route("POST", "users/login/openid", call -> {
            JsonObject grant = takeCode(store, "openid_codes", str(call.body, "authorization_code"));
            if (grant == null) return BackendServer.Reply.error(404, "This sign-in has expired. Please sign in again.");
            JsonObject user = store.find("users", grant.get("user_id").getAsString());
            if (user == null) return BackendServer.Reply.error(404, "user not found");
            return signedIn(store, user, call, false);
        });

        // ------------------------------------------------------------ passwords
        server.route("GET", "users/me/password_check", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            String password = str(call.user, "password");
            JsonObject reply = new JsonObject();
            reply.addProperty("need_password_update", strongPasswords(store) && (password == null || !STRONG_PASSWORD.matcher(password).matches()));
            return BackendServer.Reply.ok(reply);
        });

        server.route("PUT", "users/me/password", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            String current = str(call.body, "current_password");
            String password = str(call.body, "password");
            if (current == null || !current.equals(str(call.user, "password"))) return fieldErrors("current_password", "is invalid");
            if (password == null || (strongPasswords(store) ? !STRONG_PASSWORD.matcher(password).matches() : password.length() < 6)) {
                return fieldErrors("password", "does not meet the password rule");
            }
            if (!password.equals(str(call.body, "password_confirmation"))) return fieldErrors("password_confirmation", "doesn't match the password");
            call.user.addProperty("password", password);
            return BackendServer.Reply.ok(new JsonObject());
        });

        // ------------------------------------------------------------ profile completion, account
        server.route("DELETE", "users/{}", call -> {
            if (call.user == null || !call.id(0).equals(str(call.user, "_id"))) return BackendServer.Reply.error(403, "You can only delete your own account.");
            store.list("users").remove(call.user);
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "The account was deleted.");
            return BackendServer.Reply.ok(reply);
        });

        // ------------------------------------------------------------ email verification
        server.route("POST", "users/me/verification_link", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            String email = str(call.user, "unconfirmed_email") != null ? str(call.user, "unconfirmed_email") : str(call.user, "email");
            sendVerificationLink(store, call.user, email);
            return BackendServer.Reply.ok(new JsonObject());
        });

        server.route("PUT", "users/me/email", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            String email = str(call.body, "email");
            if (email == null || !EMAIL.matcher(email).matches()) return fieldErrors("email", "is invalid");
            JsonObject other = findBy(store, "email", email);
            if (other != null && other != call.user) return fieldErrors("email", "has already been taken");
            call.user.addProperty("unconfirmed_email", email);
            sendVerificationLink(store, call.user, email);
            return BackendServer.Reply.ok(new JsonObject());
        });

        server.route("GET", "email_verification", call -> {
            JsonObject link = null;
            for (JsonElement e : store.list("verification_links")) {
                if (e.getAsJsonObject().get("token").getAsString().equals(call.query.get("token"))) link = e.getAsJsonObject();
            }
            JsonObject user = link == null ? null : store.find("users", link.get("user_id").getAsString());
            if (user == null) return BackendServer.Reply.html(404, "<p>This link is no longer valid.</p>");
            user.addProperty("email", link.get("email").getAsString());
            user.remove("unconfirmed_email");
            user.addProperty("email_verified", true);
            store.list("verification_links").remove(link);
            return BackendServer.Reply.html(200, "<p>Your email is verified. You can go back to the app.</p>");
        });

        // ------------------------------------------------------------ communities (umbrella app)
        server.route("GET", "communities/categories", call -> {
            JsonArray categories = new JsonArray();
            for (JsonElement e : store.list("community_categories")) {
                JsonObject category = e.getAsJsonObject().deepCopy();
                JsonArray communities = new JsonArray();
                for (JsonElement id : category.getAsJsonArray("community_ids")) {
                    JsonObject community = community(store, id.getAsString());
                    if (community != null) communities.add(community.deepCopy());
                }
                category.remove("community_ids");
                category.add("communities", communities);
                categories.add(category);
            }
            JsonObject reply = new JsonObject();
            reply.add("categories", categories);
            return BackendServer.Reply.ok(reply);
        });

        server.route("GET", "communities/{}", call -> {
            JsonObject community = community(store, call.id(0));
            return community == null ? BackendServer.Reply.error(404, "community not found") : BackendServer.Reply.ok(community);
        });

        server.route("POST", "users/me/communities", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            JsonObject community = community(store, str(call.body, "community_id"));
            if (community == null) return BackendServer.Reply.error(404, "community not found");
            JsonArray subscriptions = subscriptions(call.user);
            boolean known = false;
            for (JsonElement e : subscriptions) known |= e.getAsJsonObject().get("id").equals(community.get("id"));
            if (!known) subscriptions.add(community.deepCopy());
            return BackendServer.Reply.ok(self(call.user));
        });

        server.route("DELETE", "users/me/communities/{}", call -> {
            if (call.user == null) return BackendServer.Reply.error(401, "sign in first");
            JsonArray subscriptions = subscriptions(call.user);
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                if (subscriptions.get(i).getAsJsonObject().get("id").getAsString().equals(call.id(0))) subscriptions.remove(i);
            }
            return BackendServer.Reply.ok(self(call.user));
        });

    }

    // ---------------------------------------------------------------- sign-in

    private static BackendServer.Reply login(Store store, BackendServer.Call call, boolean deviceAware) {
        String username = str(call.body, "username");
        String email = str(call.body, "email");
        JsonObject user = username != null ? findBy(store, "username", username) : email != null ? findBy(store, "email", email) : null;
        if (user != null && str(user, "password") == null && str(user, "facebook_id") != null) {
            JsonObject body = new JsonObject();
            body.addProperty("status", "UsesFacebookLogin");
            return new BackendServer.Reply(401, body);
        }
        String password = str(call.body, "password");
        if (user == null || bool(user, "is_guest") || password == null || !password.equals(str(user, "password"))) {
            return BackendServer.Reply.error(401, "The username or password is not correct.");
        }
        if (bool(user, "is_blocked")) return blocked(store, user);
        String device = str(call.body, "device_id");
        int maxDevices = store.object("login_settings").get("max_devices").getAsInt();
        JsonArray devices = devices(user);
        if (deviceAware && maxDevices > 0 && device != null && !devices.contains(new JsonPrimitive(device)) && devices.size() >= maxDevices) {
            user.addProperty("pending_logout", true);
            JsonObject body = new JsonObject();
            body.addProperty("user_id", number(store, user));
            body.addProperty("status", "You are signed in on " + devices.size() + " devices, the most allowed. Log out of the others to sign in here?");
            return new BackendServer.Reply(422, body);
        }
        return signedIn(store, user, call, false);
    }

    /** Registers the device, makes sure the user has a token and answers the user's own view. */
    private static BackendServer.Reply signedIn(Store store, JsonObject user, BackendServer.Call call, boolean newUser) {
        String device = str(call.body, "device_id");
        JsonArray devices = devices(user);
        if (device != null && !devices.contains(new JsonPrimitive(device))) devices.add(device);
        if (str(user, "access_token") == null) user.addProperty("access_token", Store.newId());
        number(store, user);
        JsonObject view = self(user);
        view.addProperty("new_user", String.valueOf(newUser));
        return BackendServer.Reply.ok(view);
    }

    /** A Facebook or Apple identity: its account, made on first sign-in with a temporary username and email. */
    private static BackendServer.Reply socialSignIn(Store store, BackendServer.Call call, String idField, String id, String email, String name) {
        JsonObject user = findBy(store, idField, id);
        boolean created = false;
        if (user == null && email != null) {
            JsonObject byEmail = findBy(store, "email", email);
            if (byEmail != null && !bool(byEmail, "is_guest")) {
                user = byEmail;
                user.addProperty(idField, id);
            }
        }
        if (user == null) {
            user = newUser(store);
            user.addProperty(idField, id);
            user.addProperty("username", id);
            user.addProperty("email", id + "@" + ("apple_id".equals(idField) ? "privaterelay.apple.example" : "facebook.example"));
            if ("apple_id".equals(idField)) user.addProperty("apple_profile_completed", false);
            if (name != null && !name.trim().isEmpty()) {
                String[] parts = name.trim().split("\\s+", 2);
                user.addProperty("first_name", parts[0]);
                if (parts.length > 1) user.addProperty("last_name", parts[1]);
            }
            user.addProperty("email_verified", email != null);
            store.list("users").add(user);
            created = true;
        }
        if (bool(user, "is_blocked")) return blocked(store, user);
        return signedIn(store, user, call, created);
    }

    private static BackendServer.Reply blocked(Store store, JsonObject user) {
        String message = store.object("login_settings").get("blocked_message").getAsString();
        JsonObject errors = new JsonObject();
        errors.addProperty("error", message);
        errors.addProperty("is_blocked", true);
        errors.add("reported_time", user.has("blocked_at") ? user.get("blocked_at") : new JsonPrimitive("2026-01-15T10:00:00.000Z"));
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return new BackendServer.Reply(422, body);
    }

    /** A Facebook access token from the stand-in sign-in screen: "fbsi." and the profile, base64url JSON. */
    private static JsonObject facebookProfile(String token) {
        if (token == null || !token.startsWith("fbsi.")) return null;
        try {
            // The profile is decoded from the token text itself, unlike Facebook, whose access
            // tokens are opaque and whose profile data is fetched from the Graph API.
            String json = new String(Base64.getUrlDecoder().decode(token.substring(5)), StandardCharsets.UTF_8);
            JsonObject profile = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
            return str(profile, "id") == null ? null : profile;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- the OpenID provider's pages

    private static boolean knownClient(Store store, String clientId, String redirectUri) {
        for (JsonElement e : store.list("openid_clients")) {
            JsonObject client = e.getAsJsonObject();
            if (client.get("client_id").getAsString().equals(clientId)
                    && redirectUri != null && client.getAsJsonArray("redirect_uris").contains(new JsonPrimitive(redirectUri))) {
                return true;
            }
        }
        return false;
    }

    private static BackendServer.Reply openIdSubmit(Store store, BackendServer.Call call) {
        java.util.Map<String, String> form = new java.util.HashMap<>();
        for (String k : new String[]{"client_id", "redirect_uri", "state", "flow"}) {
            if (str(call.body, k) != null) form.put(k, str(call.body, k));
        }
        String redirect = form.get("redirect_uri");
        if (!knownClient(store, form.get("client_id"), redirect)) return BackendServer.Reply.html(400, "<p>Unknown application.</p>");
        String separator = redirect.contains("?") ? "&" : "?";
        String state = form.get("state") == null ? "" : form.get("state");
        if ("forgot".equals(str(call.body, "action"))) {
            return BackendServer.Reply.redirect(redirect + separator + "error=access_denied&error_description="
                    + enc("AADB2C90118: The user has forgotten their password.") + "&state=" + enc(state));
        }
        JsonObject user = findBy(store, "username", str(call.body, "username"));
        if ("password_reset".equals(form.get("flow"))) {
            String password = str(call.body, "new_password");
            if (user == null || password == null || password.length() < 6) return BackendServer.Reply.html(200, openIdResetPage(form, "Check the username and the new password."));
            user.addProperty("password", password);
        } else if (user == null || bool(user, "is_guest") || !String.valueOf(str(call.body, "password")).equals(str(user, "password"))) {
            return BackendServer.Reply.html(200, openIdPage(form, "The username or password is not correct."));
        }
        String code = "oid-" + Store.newId();
        JsonObject grant = new JsonObject();
        grant.addProperty("code", code);
        grant.addProperty("user_id", str(user, "_id"));
        store.list("openid_codes").add(grant);
        return BackendServer.Reply.redirect(redirect + separator + "code=" + enc(code) + "&state=" + enc(state));
    }

    private static String hidden(java.util.Map<String, String> values, String... keys) {
        StringBuilder html = new StringBuilder();
        for (String key : keys) {
            String value = values.get(key);
            if (value != null) html.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"").append(escape(value)).append("\">");
        }
        return html.toString();
    }

    private static String openIdPage(java.util.Map<String, String> query, String error) {
        return "<html><body><h1>Partner sign-in</h1>" + (error == null ? "" : "<p class=\"error\">" + escape(error) + "</p>")
                + "<form method=\"post\" action=\"authorize\">" + hidden(query, "client_id", "redirect_uri", "state")
                + "<input name=\"username\" placeholder=\"Username\"><input name=\"password\" type=\"password\" placeholder=\"Password\">"
                + "<button type=\"submit\">Sign in</button>"
                + "<button type=\"submit\" name=\"action\" value=\"forgot\">Forgot your password?</button></form></body></html>";
    }

    private static String openIdResetPage(java.util.Map<String, String> query, String error) {
        return "<html><body><h1>Reset your password</h1>" + (error == null ? "" : "<p class=\"error\">" + escape(error) + "</p>")
                + "<form method=\"post\" action=\"authorize\">" + hidden(query, "client_id", "redirect_uri", "state")
                + "<input type=\"hidden\" name=\"flow\" value=\"password_reset\">"
                + "<input name=\"username\" placeholder=\"Username\"><input name=\"new_password\" type=\"password\" placeholder=\"New password\">"
                + "<button type=\"submit\">Reset</button></form></body></html>";
    }

    private static String applePage(java.util.Map<String, String> query, String error) {
        return "<html><body><h1>Sign in with Apple</h1>" + (error == null ? "" : "<p class=\"error\">" + escape(error) + "</p>")
                + "<form method=\"post\" action=\"authorize\">" + hidden(query, "client_id", "redirect_uri", "state")
                + "<input name=\"email\" placeholder=\"Apple ID\"><input name=\"first_name\" placeholder=\"First name\">"
                + "<input name=\"last_name\" placeholder=\"Last name\"><button type=\"submit\">Continue</button></form></body></html>";
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject newUser(Store store) {
        JsonObject user = new JsonObject();
        user.addProperty("_id", "u" + nextNumber(store));
        user.addProperty("access_token", Store.newId());
        user.add("devices", new JsonArray());
        user.add("community_subscriptions", new JsonArray());
        number(store, user);
        return user;
    }

    /** The user's number, given on first use (the device-limit answer names users by it). */
    private static int number(Store store, JsonObject user) {
        if (!user.has("user_number")) user.addProperty("user_number", nextNumber(store));
        return user.get("user_number").getAsInt();
    }

    private static int nextNumber(Store store) {
        int max = 199;
        for (JsonElement e : store.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("user_number")) max = Math.max(max, u.get("user_number").getAsInt());
            String id = str(u, "_id");
            if (id != null && id.matches("u\\d+")) max = Math.max(max, Integer.parseInt(id.substring(1)));
        }
        return max + 1;
    }

    private static JsonObject byNumber(Store store, String number) {
        for (JsonElement e : store.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("user_number") && u.get("user_number").getAsString().equals(number)) return u;
        }
        return null;
    }

    /** The user whose field equals the value (letter case ignored for usernames and emails). */
    static JsonObject findBy(Store store, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : store.list("users")) {
            JsonObject u = e.getAsJsonObject();
            String known = str(u, field);
            if (known != null && known.equalsIgnoreCase(value.trim())) return u;
        }
        return null;
    }

    private static JsonObject takeCode(Store store, String list, String code) {
        if (code == null) return null;
        for (JsonElement e : store.list(list)) {
            JsonObject grant = e.getAsJsonObject();
            if (code.equals(str(grant, "code"))) {
                store.list(list).remove(grant);
                return grant;
            }
        }
        return null;
    }

    private static void sendVerificationLink(Store store, JsonObject user, String email) {
        JsonObject link = new JsonObject();
        link.addProperty("token", Store.newId());
        link.addProperty("user_id", str(user, "_id"));
        link.addProperty("email", email);
        store.list("verification_links").add(link);
    }

    private static JsonObject community(Store store, String id) {
        if (id == null) return null;
        for (JsonElement e : store.list("communities")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray subscriptions(JsonObject user) {
        if (!user.has("community_subscriptions")) user.add("community_subscriptions", new JsonArray());
        return user.getAsJsonArray("community_subscriptions");
    }

    private static JsonArray devices(JsonObject user) {
        if (!user.has("devices")) user.add("devices", new JsonArray());
        return user.getAsJsonArray("devices");
    }

    private static JsonObject self(JsonObject user) {
        JsonObject view = SessionRoutes.publicView(user, user);
        view.remove("devices");
        view.remove("pending_logout");
        return view;
    }

    private static JsonObject registrationControls(Store store) {
        JsonObject client = store.object("client");
        return client.has("registration_controls") && client.get("registration_controls").isJsonObject()
                ? client.getAsJsonObject("registration_controls") : new JsonObject();
    }

    private static boolean strongPasswords(Store store) {
        return bool(registrationControls(store), "strong_password");
    }

    private static boolean verifyEmails(Store store) {
        return bool(registrationControls(store), "verify_email");
    }

    /** "MM/dd/yyyy" (the app's form) as "yyyy-MM-dd"; other text unchanged. */
    private static String isoDate(String date) {
        String[] parts = date.trim().split("/");
        return parts.length == 3 ? parts[2] + "-" + parts[0] + "-" + parts[1] : date.trim();
    }

    private static BackendServer.Reply fieldErrors(String field, String message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject errors = new JsonObject();
        errors.add(field, messages);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return new BackendServer.Reply(422, body);
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        String value = o.get(key).getAsString();
        return value.trim().isEmpty() ? null : value;
    }

    private static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
