package com.obvomex.ObvoMex.merch;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * Test helper of the merchandise tests: the signed-in buyer and the client settings of a
 * community with (or without) a shopping cart.
 */
final class MerchTestSupport {
    private MerchTestSupport() {
    }

    /** The message of the dialog shown last (the app's dialogs are androidx AlertDialogs). */
    static String latestDialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        android.widget.TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static void signInMaria() {
        signIn("{\"_id\":\"u100\",\"username\":\"maria\",\"email\":\"maria@example.org\",\"access_token\":\"tok-maria\"}");
    }

    /** Tom has a saved card on the server (purchase's seed). */
    static void signInTom() {
        signIn("{\"_id\":\"u101\",\"username\":\"tom\",\"email\":\"tom@example.org\",\"access_token\":\"tok-tom\"}");
    }

    /** The signed-in user and the community (checkouts hold products for its lock time). */
    private static void signIn(String userJson) {
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(userJson, MainUser.class));
        AppSession.getInstance().setCommunity(ConversionHelper.objectFromJson(
                "{\"id\":\"1\",\"name\":\"Riverside Runners\",\"item_lock_time\":10}", com.obvomex.ObvoMex.api.model.response.Community.class));
    }

    static void clientWithCart(boolean cartEnabled) {
        AppSession.getInstance().setObvoMexClient(ConversionHelper.objectFromJson(
                "{\"id\":\"1\",\"name\":\"Riverside Runners\",\"shopping_cart\":{\"enabled\":" + cartEnabled + "}}", ObvoMexClient.class));
    }

    /**
     * A card Tom saved earlier. No card can be saved here without the card processor, so the test
     * puts it in the server's list as a past checkout would have left it.
     */
    static void tomHasASavedCard(server.BackendServer server) {
        server.store().list("cards").add(com.google.gson.JsonParser.parseString(
                "{\"id\":\"card_tom_visa\",\"user_id\":\"u101\",\"name_on_card\":\"Tom Berger\",\"card_last4\":\"4242\","
                        + "\"card_type\":\"Visa\",\"exp_month\":12,\"exp_year\":2030,\"saved\":true}"));
    }
}
