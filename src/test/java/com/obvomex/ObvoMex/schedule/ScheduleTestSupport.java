package com.obvomex.ObvoMex.schedule;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;

import server.BackendServer;

/**
 * What the schedule tests share: a signed-in member with the community's client settings, and
 * reads of what the stand-in stores.
 */
final class ScheduleTestSupport {
    private ScheduleTestSupport() {
    }

    /** Signs maria in and loads the client settings (the schedule screens' colours) as the session start does. */
    static void signInMaria() {
        Screens.saveMaria();
        AppSession.getInstance().setObvoMexClient((ObvoMexClient) AppDelegate.getAPIClient().requestSync(RequestType.GetObvoMexClient, null));
    }

    /** Whether the server holds the session in the user's own schedule. */
    static boolean inUserSchedule(BackendServer server, String userId, int itemId) {
        synchronized (server.store()) {
            for (JsonElement e : server.store().list("user_schedules")) {
                JsonObject entry = e.getAsJsonObject();
                if (entry.get("user_id").getAsString().equals(userId) && entry.get("item_id").getAsInt() == itemId) return true;
            }
            return false;
        }
    }
}
