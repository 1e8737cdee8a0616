/*
 * Parses the deal from the JSON under EXTRA_DEAL_ITEM and closes when that gives no deal, then
 * shows DealsDetailFragment with the same JSON string as its argument. A fragment-lifecycle
 * callback runs bind() on each DealsDetailFragment view as it is created, which fills the title,
 * caption, redemptions left, expiry text and picture, and hides the fragment's call-to-action
 * button.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.DealDetailBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.fragment.DealsDetailFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * One deal card in detail (DealsDetailFragment): its picture, title and text, how many are left
 * by the server's latest count, and until when it runs.
 */
public class DealsDetailActivity extends BaseActivity {

    public static final String EXTRA_DEAL_ITEM = "extra_quiz_feed_item";

    private NewsFeedItem deal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        setSupportActionBar(findViewById(R.id.toolbar));
        String json = getIntent().getStringExtra(EXTRA_DEAL_ITEM);
        deal = ConversionHelper.objectFromJson(json, NewsFeedItem.class);
        // A missing or unparsable extra ends here, before any fragment or callback is set up.
        if (deal == null) {
            finish();
            return;
        }
        setTitle(deal.getDisplayTitle(this));
        // The callback is registered before the fragment is added, so the first view creation is
        // caught; false limits it to fragments directly in this manager.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle state) {
                if (f instanceof DealsDetailFragment) bind(v);
            }
        }, false);
        // After recreation the restored fragment's new view still reaches bind() through the
        // callback registered above.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // The fragment gets the raw JSON string, not the parsed deal.
            args.putString(EXTRA_DEAL_ITEM, json);
            getSegueBuilderTo(DealsDetailFragment.class).withArgs(args).segueTo();
        }
    }

    /** Fills the fragment's views with the deal. */
    private void bind(View view) {
        ((TextView) view.findViewById(R.id.tvTitle)).setText(deal.getDisplayTitle(this));
        ((TextView) view.findViewById(R.id.tvCaption)).setText(deal.getContent() == null ? null : deal.getContent().getCaption());
        DealDetailBean detail = deal.getDealDetailBean();
        TextView left = view.findViewById(R.id.top_text);
        // Without deal detail the count line is hidden instead of showing an empty text.
        if (detail != null) {
            // The count both picks the plural form and fills the number; in English, for example,
            // 1 uses the singular form and 3 the plural.
            left.setText(getResources().getQuantityString(R.plurals.deal_redemptions_left, detail.getRedemptions_left(), detail.getRedemptions_left()));
        } else {
            left.setVisibility(View.GONE);
        }
        TextView until = view.findViewById(R.id.bottom_text);
        // Expiry text is shown only when content exists and isDealExpired() is true; every other
        // case gives null, which hides the line.
        String expiry = deal.getContent() == null || !deal.getContent().isDealExpired() ? null : deal.getContent().getDeal_expired_text();
        until.setText(expiry);
        until.setVisibility(StringUtils.isBlank(expiry) ? View.GONE : View.VISIBLE);
        String picture = deal.getContent() == null ? null : deal.getContent().getCard_image();
        // With no picture the image view keeps whatever its layout gives it.
        if (!StringUtils.isBlank(picture)) ImageHelper.displayDefaultImage(picture, view.findViewById(R.id.ivImage));
        view.findViewById(R.id.btnCallToAction).setVisibility(View.GONE);
    }
}
