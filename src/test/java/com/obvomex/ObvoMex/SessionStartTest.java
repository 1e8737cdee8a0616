/*
 * Drives AppDelegate.startSession against an in-process backend and checks, through a listener
 * that records each callback in order, which callbacks follow for a saved user, no user, an
 * unknown user, a blocked user and a server in maintenance, and what the session then holds. Each
 * test starts the server, which also clears the session earlier tests left, and stops it
 * afterwards.
 */
package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * The session part: AppDelegate.startSession against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionStartTest {
    private BackendServer server;
    /**
     * Callback names in arrival order; the blocked and community callbacks append their id or
     * name, so the assertions can compare whole sequences.
     */
    private final List<String> heard = new ArrayList<>();
    private MainUser readyUser;
    private Response apiError;

    private final AppDelegate.SessionListener listener = new AppDelegate.SessionListener() {
        @Override public void sessionReady() { heard.add("sessionReady"); }
        @Override public void loginRequired() { heard.add("loginRequired"); }
        @Override public void userReady(MainUser user) { heard.add("userReady"); readyUser = user; }
        @Override public void userBlocked(MainUser mainUser) { heard.add("userBlocked:" + mainUser.getId()); }
        @Override public void communityReady(Community community) { heard.add("communityReady:" + community.getName()); }
        @Override public void onApiError(Response response) { heard.add("onApiError"); apiError = response; }
        // Not recorded, so it adds nothing to the expected sequences.
        @Override public void checkHandleOfflineSupport() { }
    };

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void saveUser(String json) {
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(json, MainUser.class));
    }

    private void startAndWait() throws InterruptedException {
        AppDelegate.getInstance().startSession(listener);
        // Waits for a callback that ends a start; communityReady and userReady arrive earlier and
        // do not end the wait.
        TestBackend.idleUntil(() -> heard.contains("sessionReady") || heard.contains("loginRequired")
                || heard.contains("onApiError") || heard.stream().anyMatch(h -> h.startsWith("userBlocked")));
    }

    @Test
    public void savedUserGetsSessionReadyWithTheServersCopy() throws Exception {
        saveUser("{\"_id\":\"u100\",\"username\":\"old-name\",\"access_token\":\"tok-maria\"}");
        startAndWait();
        // The saved user named old-name comes back as maria: the session keeps the server's copy
        // of u100 but still holds the saved token.
        assertEquals(List.of("communityReady:Riverside Runners", "userReady", "sessionReady"), heard);
        assertEquals("maria", readyUser.getUsername());
        assertEquals("maria", AppSession.getInstance().getMainUser().getUsername());
        assertEquals("tok-maria", AppSession.getInstance().getMainUser().getAccess_token());
        assertEquals("Riverside Runners", AppSession.getInstance().getObvoMexClient().getName());
    }

    @Test
    public void noSavedUserNeedsLogin_andAnUnknownOneIsForgotten() throws Exception {
        startAndWait();
        assertEquals(List.of("communityReady:Riverside Runners", "loginRequired"), heard);

        // Cleared so that the second start's sequence is compared on its own; the listener and
        // server stay the same.
        heard.clear();
        // A saved user with no token and an id the server does not know.
        saveUser("{\"_id\":\"gone\",\"username\":\"ghost\"}");
        startAndWait();
        assertEquals(List.of("communityReady:Riverside Runners", "loginRequired"), heard);
        // The unknown user has been dropped from the session, not only refused.
        assertNull(AppSession.getInstance().getMainUser());
    }

    @Test
    public void blockedUserIsToldBlocked() throws Exception {
        saveUser("{\"_id\":\"u102\",\"username\":\"rex\",\"access_token\":\"tok-rex\"}");
        startAndWait();
        assertEquals(List.of("communityReady:Riverside Runners", "userBlocked:u102"), heard);
    }

    @Test
    public void serverErrorReachesOnApiError() throws Exception {
        server.setMaintenance(true);
        startAndWait();
        // In maintenance the start fails before the community is loaded, so no communityReady
        // comes before the error.
        assertEquals(List.of("onApiError"), heard);
        assertEquals(522, apiError.getRestError().getErrorCode());
    }
}
