package com.obvomex.ObvoMex.forum;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * What the forum tests share: signing in a seeded user with the community's settings, and reading
 * the texts a screen shows.
 */
final class ForumTestSupport {
    private ForumTestSupport() {
    }

    /** The community's settings (ObvoMexClient JSON fields besides id and name). */
    static void setClient(String fields) {
        AppSession.getInstance().setObvoMexClient(ConversionHelper.objectFromJson(
                "{\"id\":\"c1\",\"name\":\"Riverside Runners\"" + (fields.isEmpty() ? "" : "," + fields) + "}", ObvoMexClient.class));
    }

    static void signIn(String id, String username, String token) {
        AppSession.getInstance().setCommunity(ConversionHelper.objectFromJson(
                "{\"id\":\"c1\",\"name\":\"Riverside Runners\"}", Community.class));
        AppSession.getInstance().setObvoMexClient(ConversionHelper.objectFromJson(
                "{\"id\":\"c1\",\"name\":\"Riverside Runners\"}", ObvoMexClient.class));
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(
                "{\"_id\":\"" + id + "\",\"username\":\"" + username + "\",\"access_token\":\"" + token + "\"}", MainUser.class));
    }

    static void signInMaria() {
        signIn("u100", "maria", "tok-maria");
    }

    /** The stand-in's stored object with this id in the list, or null. */
    static com.google.gson.JsonObject stored(server.BackendServer server, String list, String id) {
        return server.store().find(list, id);
    }

    /** The texts of all text views under view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
