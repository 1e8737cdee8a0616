package com.obvomex.ObvoMex.ui.fragment;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;

public class FeaturedFeedFragment extends BaseFragment
        implements SearchView.OnQueryTextListener,
        AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener,
        NewsFeedAdapter.SongChangeProgress,
        OnSubItemClickListener<Response>,
        OnSubItemLongClickListener<Response>,
        BaseFragment.DownloaderListener,
        IDialogListener,
        ContentAccessUtil.IapUnlockCallback,
        GroupClickListener {

    private NewsFeedAdapter adapter;
    private SwipeRefreshLayout mSwipeLayout;


    /**
     * Shows a wait dialog, redeems the reward for the main user, then updates local counts and
     * shows the result dialog.
     */
    private void requestRedeemReward(final NewsFeedItem item) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        RestContext.redeemUserRewardAsync(AppSession.getInstance().getMainUser().getId(), item, new OnResultListener<Response>() {
            @Override
            public void onResult(final Response response) {
                // The reply can arrive after the fragment is gone; stop before touching views or
                // the context.
                if (!isAlive()) return;
                dismissProgressDialog();
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }

                // True when a follow-up link is set, or when neither link is set, so the per-user
                // redemption count is stored unless only a virtual prize link exists.
                if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) || (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()))) {
                    ObvomexPrefs.getAppPrefs(getContext()).setNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()));
                }
                item.getContent().decreaseQuantity_availableByOne();

                String title = getString(R.string.title_congrats);
                if (!StringUtils.isBlank(item.getContent().getFollow_up_message_title())) {
                    title = item.getContent().getFollow_up_message_title();
                }

                String description = getContext().getString(R.string.text_redeem_info);

                if (StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) && (item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()))) > 0) {
                    description = getContext().getString(R.string.text_redeem_info_no_url, "" + (item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()))));
                }
                // With no redemptions left, the generic info text gets the limit warning appended.
                if (StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) &&
                        (item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()))) == 0
                ) {
                    description = getContext().getString(R.string.text_redeem_info) + getString(R.string.warning_mx_no_redemptions);
                }

                // A non-blank follow-up description replaces whichever text was chosen above.
                if (!StringUtils.isBlank(item.getContent().getFollow_up_message_description())) {
                    description = item.getContent().getFollow_up_message_description();
                }
                String buttonLabel = getString(R.string.button_view_reward);
                if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_button_label())) {
                    buttonLabel = item.getContent().getFollow_up_ext_button_label();
                }

                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, description);
                // With no link there is nothing to open, so only the OK button is offered.
                if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())) {
                    builder.addButton("cancel", getString(R.string.button_ok));
                } else {
                    builder.addButton("redeem", buttonLabel);
                    builder.addButton("cancel", getString(R.string.button_ok));
                }

                builder.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String tag, String action) {

                        // Only "redeem" has an action; "cancel" just closes the dialog.
                        if (action.equals("redeem")) {
                            // The follow-up link takes precedence over the virtual prize link.
                            if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url())) {
                                openLink(getLifecycleActivity(), item.getContent().getFollow_up_ext_url(), false, true);
                            } else if (!StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())) {
                                openLink(getLifecycleActivity(), item.getContent().getVirtualPrizeUrl(), false, true);
                            }
                        }
                    }

                });

                builder.showDialog(getLifecycleActivity());


                adapter.notifyDataSetChanged();
            }
        });
    }

    protected void finishRefreshing() {
        if (!isAlive()) return;
        // Posts to the UI thread so callers on any thread can end the refresh.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
    }


}
