package com.obvomex.ObvoMex.profile;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Signs maria (u100) in as the launcher would find her saved, and starts the session against the
 * stand-in (client settings, community, her server copy).
 */
final class ProfileTestSupport {
    private ProfileTestSupport() {
    }

    static void signInMaria() throws Exception {
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(
                "{\"_id\":\"u100\",\"username\":\"maria\",\"access_token\":\"tok-maria\"}", MainUser.class));
        final AtomicBoolean ready = new AtomicBoolean();
        AppDelegate.getInstance().startSession(new AppDelegate.SessionListener() {
            @Override public void sessionReady() { ready.set(true); }
            @Override public void loginRequired() { throw new AssertionError("maria's session was refused"); }
            @Override public void userReady(MainUser user) { }
            @Override public void userBlocked(MainUser mainUser) { throw new AssertionError("maria is blocked"); }
            @Override public void communityReady(Community community) { }
            @Override public void onApiError(Response response) { throw new AssertionError(response.getRestError().getErrorMsg()); }
            @Override public void checkHandleOfflineSupport() { }
        });
        TestBackend.idleUntil(ready::get);
    }
}
