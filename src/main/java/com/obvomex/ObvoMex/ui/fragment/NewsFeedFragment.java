package com.obvomex.ObvoMex.ui.fragment;

/**
 * One tab of the main feed: the community's cards for the tab's filter, paged from the server,
 * with search and the drawer's topic and group filters.
 */
public class NewsFeedFragment extends BaseFragment {

    /**
     * What changed on a card that is redrawn in place: everything, the like and comment counts, a
     * deal that expired or sold out, or (home) a live chat that ended.
     */
    public enum RefreshType {
        COMPLETE_ITEM, REFRESH_LIKE_COMMENT_COUNT, DEAL_EXPIRED, DEAL_SOLD_OUT,
        LIVE_CHAT_COMPLETE
    }
}
