/*
 * Shows a deal's detail screen. It inflates one of two card layouts, chosen by a constant flag,
 * and reads a NewsFeedItem from a JSON string argument. It then looks up that layout's child views
 * and the activity's map fragment.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.utils.ConversionHelper;

public class DealsDetailFragment extends BaseFragment implements View.OnClickListener {

    private WebView dealsDetailWebView;
    private NewsFeedItem newsFeedItem;
    private TextView redemptionLeftTextView;
    private TextView expiryTimeTextView;
    private TextView titleTextView;
    private TextView captionTextView;
    private ImageView dealImage;
    private ProgressBar progress_bar;
    private Button redeemButton;
    private TextView addressLine1;
    private TextView addressLine2;
    private TextView phoneNo;
    private SupportMapFragment mapFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg2) {

        View view = null;
        // Both layouts must contain every id looked up in initViews, since the lookups run against
        // whichever one was inflated; with a null parent the root's layout params from XML are not
        // applied.
        if (Constants.IS_NEW_CARD_LAYOUT)
            view = inflater.inflate(R.layout.deal_detail_new_card, null, false);
        else
            view = inflater.inflate(R.layout.deal_detail_old_card, null, false);

        // The argument is cast to String before parsing, so it must have been stored as a JSON
        // string; any other type throws ClassCastException here.
        newsFeedItem = ConversionHelper.objectFromJson((String) getArgument("extra_quiz_feed_item"), NewsFeedItem.class);
        initViews(view);

        return view;

    }

    private void initViews(View view) {

        titleTextView = (TextView) view.findViewById(R.id.tvTitle);
        captionTextView = (TextView) view.findViewById(R.id.tvCaption);
        dealImage = (ImageView) view.findViewById(R.id.ivImage);
        redemptionLeftTextView = (TextView) view.findViewById(R.id.top_text);
        expiryTimeTextView = (TextView) view.findViewById(R.id.bottom_text);
        redeemButton = (Button) view.findViewById(R.id.btnCallToAction);
        addressLine1 = (TextView) view.findViewById(R.id.address_text1);
        // The map fragment is found through the activity's fragment manager, not in the inflated
        // view, so it depends on the activity already holding a fragment with that id.
        mapFragment = (SupportMapFragment) getLifecycleActivity().getSupportFragmentManager().findFragmentById(R.id.map);
        progress_bar = (ProgressBar) view.findViewById(R.id.pbImageLoading);

    }

    @Override
    public void onClick(View v) {

    }
}
