package com.obvomex.ObvoMex.profile;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Signs maria (u100) in as the launcher would find her saved, and starts the session against the
 * stand-in (client settings, community, her server copy); or takes her from the launcher to her
 * profile as the app does.
 */
final class ProfileTestSupport {
    private ProfileTestSupport() {
    }

    static void signInMaria() throws Exception {
        Screens.saveMaria();
        final AtomicBoolean ready = new AtomicBoolean();
        // AppDelegate keeps its listener weakly: held here until the session is ready
        AppDelegate.SessionListener listener = new AppDelegate.SessionListener() {
            @Override public void sessionReady() { ready.set(true); }
            @Override public void loginRequired() { throw new AssertionError("maria's session was refused"); }
            @Override public void userReady(MainUser user) { }
            @Override public void userBlocked(MainUser mainUser) { throw new AssertionError("maria is blocked"); }
            @Override public void communityReady(Community community) { }
            @Override public void onApiError(Response response) { throw new AssertionError(response.getRestError().getErrorMsg()); }
            @Override public void checkHandleOfflineSupport() { }
        };
        AppDelegate.getInstance().startSession(listener);
        TestBackend.idleUntil(ready::get);
        java.lang.ref.Reference.reachabilityFence(listener);
    }

    /**
     * Maria saved as signed in; the launcher opens the feed, which starts her session; its
     * Profile menu item (FeedActivity.onOptionsItemSelected) opens the profile screen.
     */
    static ActivityController<ProfileActivity> openOwnProfileFromTheStart() throws Exception {
        Screens.saveMaria();
        FeedActivity feed = Screens.launch(FeedActivity.class);
        TestBackend.idleUntil(FeedActivity::isSessionReady);
        Shadows.shadowOf(feed).clickMenuItem(R.id.action_profile);
        Intent profile = Shadows.shadowOf(feed).getNextStartedActivity();
        if (profile == null || !ProfileActivity.class.getName().equals(profile.getComponent().getClassName())) {
            throw new AssertionError("the feed's Profile item opened " + profile);
        }
        return Robolectric.buildActivity(ProfileActivity.class, profile).setup();
    }

    /** Opens the screen the activity started last (a profile for a result, say). */
    static <T extends android.app.Activity> ActivityController<T> follow(android.app.Activity from, Class<T> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
        }
        return Robolectric.buildActivity(type, next).setup();
    }
}
