package com.obvomex.ObvoMex.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.robolectric.RuntimeEnvironment;


/**
 * What the home tests share: a signed-in member with the community's settings as the stand-in
 * serves them, and the texts a screen shows.
 */
final class HomeTestSupport {
    private HomeTestSupport() {
    }

    /**
     * Signs maria in and loads the client settings (home screen, topics) from the stand-in, the
     * way the splash screen does. Play Billing never answers here, so the purchases are known to be
     * none; the location permission is granted so no permission prompt covers the screen.
     */
    static void signInMaria() {
        AppSession.getInstance().setCommunity(ConversionHelper.objectFromJson(
                "{\"id\":\"c1\",\"name\":\"Riverside Runners\"}", Community.class));
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(
                "{\"_id\":\"u100\",\"username\":\"maria\",\"access_token\":\"tok-maria\",\"level\":\"silver\"}", MainUser.class));
        Response client = AppDelegate.getAPIClient().requestSync(RequestType.GetObvoMexClient, RequestBuilder.getBuilder().build());
        AppSession.getInstance().setObvoMexClient((ObvoMexClient) client);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Maria's session as the app keeps it between runs (her user with its token) and the location
     * permission granted, so no prompt covers the screens.
     */
    static void saveMaria() {
        Screens.saveMaria();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Idles until the view shows that text; a timeout names the texts it shows. */
    static void waitFor(View root, String text) throws InterruptedException {
        try {
            TestBackend.idleUntil(() -> Screens.texts(root).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in " + Screens.texts(root));
        }
    }
}
