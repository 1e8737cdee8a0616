/*
 * Shows a referral card through CardDetailBaseActivity and adds an invite button that shares the
 * card's title together with its link, tagged with the signed-in user's username.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A referral challenge: invite friends to the community with the user's own invitation link.
 */
public class ReferralDetailActivity extends CardDetailBaseActivity {

    public static final String EXTRA_REFERRAL = "referral_feed_item";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When showCard reports false, nothing more is set up.
        if (!showCard(cardFromIntent(EXTRA_REFERRAL))) return;
        showAction(R.string.button_invite_friends, v -> invite());
    }

    /** The card's link, with the user's username as the referrer. */
    String invitationLink() {
        String link = card.getContent() == null ? null : card.getContent().getUrl();
        if (StringUtils.isBlank(link)) return null;
        MainUser user = AppSession.getInstance().getMainUser();
        if (user == null || StringUtils.isBlank(user.getUsername())) return link;
        // The username is URL-encoded and added as ref after ?, or after & when the link already
        // has a query. For example, a link ending in ?c=1 with the user ann gets &ref=ann
        // appended.
        return link + (link.contains("?") ? "&" : "?") + "ref=" + android.net.Uri.encode(user.getUsername());
    }

    private void invite() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        String link = invitationLink();
        // Without a link only the title is shared; otherwise the link follows on a new line.
        share.putExtra(Intent.EXTRA_TEXT, link == null ? card.getDisplayTitle(this) : card.getDisplayTitle(this) + "\n" + link);
        startActivity(Intent.createChooser(share, getString(R.string.button_invite_friends)));
    }
}
