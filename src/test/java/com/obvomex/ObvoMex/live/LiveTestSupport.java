package com.obvomex.ObvoMex.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/**
 * Shared steps of the live video and shows tests: a seed user signed in with the stand-in's client
 * settings, a card of the stand-in as the app holds it, the screen the app started last, dialogs
 * and texts on screen.
 */
final class LiveTestSupport {
    private LiveTestSupport() {
    }

    /** Signs the seed user in and loads the client settings as the session start does. */
    static void signIn(String id, String username, String token) {
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(
                "{\"_id\":\"" + id + "\",\"username\":\"" + username + "\",\"access_token\":\"" + token + "\"}", MainUser.class));
        AppSession.getInstance().setObvoMexClient((ObvoMexClient) AppDelegate.getAPIClient().requestSync(RequestType.GetObvoMexClient, null));
    }

    /** The stand-in's feed card with this id, as the app reads it. */
    static NewsFeedItem card(BackendServer server, int cardId) {
        return ConversionHelper.objectFromJson(server.store().find("feed_cards", String.valueOf(cardId)).toString(), NewsFeedItem.class);
    }

    /** The extras a live chat card gives its live chat screen. */
    static Bundle chatExtras(NewsFeedItem card, boolean owner) {
        Bundle extras = new Bundle();
        extras.putBundle("newsfeeditem", ConversionHelper.bundleFromObject(card));
        extras.putBoolean("is_live_chat_owner", owner);
        return extras;
    }

    /** The activity the app started last, built and shown. */
    static <T extends Activity> T startNext(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing was started");
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The message dialog shown (ButtonDialogFragment's), or null. */
    static AlertDialog messageDialog(FragmentActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment");
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null : (AlertDialog) dialog.getDialog();
    }

    static String dialogText(AlertDialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The first shown view under root showing exactly this text, or null. */
    static View findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
