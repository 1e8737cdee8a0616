/*
 * Shows a challenge card through CardDetailBaseActivity, using the challenge's initial message as
 * its text, with a button that runs complete(). complete() checks the session user's attempts
 * against the card's daily and overall caps, then posts the completion through RestContext. On
 * success it records the card on the user, broadcasts ACTION_USER_FEED_COMPLETE inside this app,
 * and shows the card's follow-up message.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A challenge card: what to do, and a button to report it done. The completion is saved on the
 * server (once a day at most, and up to the card's cap), then the card's follow-up message shows.
 */
public class ChallengeDetailActivity extends CardDetailBaseActivity {

    public static final String EXTRA_CHALLENGE = "challenge_detail_fragment_challenge";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showCard has already called finish() when the intent holds no card, so returning here
        // keeps the rest of onCreate from using a null card.
        if (!showCard(cardFromIntent(EXTRA_CHALLENGE))) return;
        // The initial message replaces the caption only when it is non-blank; otherwise the
        // caption that showCard set stays.
        if (card.getContent() != null && !StringUtils.isBlank(card.getContent().getInitial_message_description())) {
            textView.setText(card.getContent().getInitial_message_description());
        }
        showAction(R.string.button_complete_challenge, v -> complete());
    }

    private void complete() {
        MainUser user = AppSession.getInstance().getMainUser();
        // With no session user or no card content the attempt checks are skipped, and the
        // completion goes straight to the server.
        if (user != null && card.getContent() != null) {
            int attempts = user.hasUserHaveAttempts(card.getId(), card.getContent().getPer_user_daily_participation_cap(),
                    card.getContent().getPer_user_participation_cap());
            // A result of 2 stops with the per-day warning, 1 with the already-completed message;
            // any other value goes on to the server call.
            if (attempts == 2) {
                showWarningDialog(R.string.warning_challenge_complete_per_day);
                return;
            }
            if (attempts == 1) {
                showWarningDialog(R.string.message_challenge_already_completed);
                return;
            }
        }
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.feedCompletionAsync(card.getId(), card.getType(), response -> {
            // The dialog is dismissed before the result is checked, so it closes on failure as
            // well as on success.
            dismissProgressDialog();
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            if (user != null) {
                user.addUnlockedContent(card.getId());
                user.setUser_attempts(((FeedCompletionResponse) response).getUser_attempts());
            }
            Intent done = new Intent(QuizFlowActivity.ACTION_USER_FEED_COMPLETE);
            done.putExtra("item", card.getId());
            // Setting the package limits the broadcast to this app's own receivers.
            done.setPackage(getPackageName());
            sendBroadcast(done);
            String message = card.getContent() == null ? null : card.getContent().getFollow_up_message_description();
            showMsgServerError(StringUtils.isBlank(message) ? getString(R.string.message_challenge_completed) : message, true);
        });
    }
}
