package com.obvomex.ObvoMex.ui;

/**
 * Opens the app's screens: each method starts one screen with the extras it reads.
 */
public class ApplicationPager {

    // purchase
    /**
     * Shows a web page the app links to (e.g. a purchase page); see AppUtils.openUrl.
     */
    public static void openInternalWebView(android.content.Context context, String url, boolean showHeader, Object title,
                                           boolean showShare, boolean isFromNotification) {
        com.obvomex.ObvoMex.utils.AppUtils.openUrl(context, url, true, showHeader, title);
    }

    // home: the screens the home and topic screens open
    /**
     * Starts the screen of the given class name with these extras. Screens of other parts of the
     * app are named rather than referenced; a screen this build lacks gets a short notice.
     */
    public static void openScreen(android.content.Context context, String className, android.os.Bundle extras) {
        android.content.Intent intent = new android.content.Intent();
        intent.setClassName(context, className);
        if (extras != null) intent.putExtras(extras);
        if (!(context instanceof android.app.Activity)) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            android.widget.Toast.makeText(context, com.obvomex.ObvoMex.R.string.warning_screen_not_available, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /** The user's activity hub at the tab with this name; "Favorites" opens the favourites. */
    public static void openMyActivityWithDesiredTab(android.content.Context context, String tabName) {
        if (tabName != null && tabName.equalsIgnoreCase(context.getString(com.obvomex.ObvoMex.R.string.favorites))) {
            android.content.Intent intent = new android.content.Intent(context, com.obvomex.ObvoMex.ui.activity.FavoritesActivity.class);
            if (!(context instanceof android.app.Activity)) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("desired_tab", tabName);
        openScreen(context, "com.obvomex.ObvoMex.ui.activity.MyActivity", extras);
    }

    /** A card's discussion: "group_id", "newsfeeditem" (the card's bundle), "is_live_chat_active". */
    public static void openDiscussion(android.content.Context context, android.os.Bundle extras) {
        openScreen(context, "com.obvomex.ObvoMex.ui.activity.DiscussionActivity", extras);
    }

    /** The groups the user can join or has joined. */
    public static void openGroupActivity(android.content.Context context) {
        openScreen(context, "com.obvomex.ObvoMex.ui.activity.GroupsActivity", null);
    }

    /** The signed-in user's profile, or the one the extras name. */
    public static void openProfile(android.content.Context context, android.os.Bundle user) {
        openScreen(context, "com.obvomex.ObvoMex.ui.activity.ProfileActivity", user);
    }

    /** The people search. */
    public static void openSearchActivity(android.content.Context context) {
        openScreen(context, "com.obvomex.ObvoMex.ui.activity.UserSearchActivity", null);
    }

    /** An event's landing page in the schedule builder. */
    public static void openScheduleEventActivity(android.content.Context context, int scheduleBuilderId) {
        android.os.Bundle extras = new android.os.Bundle();
        extras.putInt("schedule_builder_id", scheduleBuilderId);
        openScreen(context, "com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleEventLandingActivity", extras);
    }

    /** A live video chat, with what the live-chat card put in the bundle. */
    public static void openVideoLiveChat(android.content.Context context, android.os.Bundle bundle) {
        openScreen(context, "com.obvomex.ObvoMex.ui.activity.LiveVideoChatActivity", bundle);
    }

    /** The audio player at what plays now. */
    public static void openAdvancedAudioPlayer(android.content.Context context) {
        openAdvancedAudioPlayer(context, null);
    }

    /** The audio player playing what the bundle holds (a card, album or playlist). */
    public static void openAdvancedAudioPlayer(android.content.Context context, android.os.Bundle playerBundle) {
        openScreen(context, "com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity", playerBundle);
    }

    /** The audio player at the downloaded tracks (or at everything when false). */
    public static void openAdvancedAudioPlayerWithDownloads(android.content.Context context, boolean onlyDownloads) {
        android.os.Bundle extras = new android.os.Bundle();
        extras.putBoolean("show_downloads", true);
        extras.putBoolean("only_downloads", onlyDownloads);
        openScreen(context, "com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity", extras);
    }

    /** An article card: its web page in the app, or its own text. */
    public static void openArticle(com.obvomex.ObvoMex.ui.activity.BaseActivity activity,
                                   com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem card) {
        if (card == null || card.getContent() == null) return;
        String page = !com.obvomex.ObvoMex.utils.StringUtils.isBlank(card.getContent().getUrl())
                ? card.getContent().getUrl() : card.getContent().getInternalContent();
        openWebView(activity, page, card.getType(), card.getDisplayTitle(activity));
    }

    /** A page (address or the community's own text) in the app, under a title. */
    public static void openWebView(com.obvomex.ObvoMex.ui.activity.BaseActivity activity, String page, String type, String title) {
        if (com.obvomex.ObvoMex.utils.StringUtils.isBlank(page)) return;
        android.os.Bundle args = new android.os.Bundle();
        args.putString(com.obvomex.ObvoMex.ui.fragment.WebViewFragment.KEY_URL, page);
        args.putString(com.obvomex.ObvoMex.ui.fragment.WebViewFragment.EXTRA_PAGE_TITLE, title);
        args.putString("extra_content_type", type);
        activity.getSegueBuilderTo(com.obvomex.ObvoMex.ui.fragment.WebViewFragment.class).withArgs(args).addToBackStack().segueTo();
    }

    /** The own text of the card the bundle holds ("newsfeeditem"), in the app. */
    public static void openWebViewWithCard(com.obvomex.ObvoMex.ui.activity.BaseActivity activity, android.os.Bundle bundle) {
        Object card = com.obvomex.ObvoMex.utils.ConversionHelper.objectFromBundle(bundle == null ? null : bundle.getBundle("newsfeeditem"));
        if (!(card instanceof com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem)) return;
        com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item = (com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem) card;
        if (item.getContent() == null) return;
        openWebView(activity, item.getContent().getInternalContent(), item.getType(), item.getDisplayTitle(activity));
    }

    // feed
    /** FeedActivity.onActivityResult hands the saved topics to the filter drawer on this code. */
    public static final int REQUEST_CODE_FEED_TOPICS = 102;

    /** The user's feed topics screen; the caller hears RESULT_OK when they were saved. */
    public static void openFeedTopicActivity(android.app.Activity activity) {
        activity.startActivityForResult(new android.content.Intent(activity,
                com.obvomex.ObvoMex.ui.activity.UserFeedTopicSelectActivity.class), REQUEST_CODE_FEED_TOPICS);
    }
}
