/*
 * Shows the user's current location as a map link in the card-detail layout and offers a Share
 * button for it. start puts the title and the number of decimal places into the intent. onCreate
 * reads them back and builds the link with mapLink from the app-wide current location. It then
 * shows either a warning or the link with a plain-text share chooser.
 */
package com.obvomex.ObvoMex.sharelocation;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.CardDetailBaseActivity;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.Locale;

/**
 * Shares where the user is (a map link to their location, rounded to the CTA's accuracy in
 * decimal places) with whom they choose.
 */
public class ShareLocationActivity extends CardDetailBaseActivity {

    public static final String EXTRA_TITLE = "share_location_title";
    public static final String EXTRA_ACCURACY = "share_location_accuracy";

    public static void start(Context context, String title, int accuracy) {
        Intent intent = new Intent(context, ShareLocationActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ACCURACY, accuracy);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);
        setSupportActionBar(findViewById(R.id.toolbar));
        titleView = findViewById(R.id.card_detail_title);
        textView = findViewById(R.id.card_detail_text);
        listView = findViewById(R.id.card_detail_list);
        actionButton = findViewById(R.id.card_detail_action);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // A blank or missing title falls back to the share-location string, for both the toolbar
        // and the card heading.
        setTitle(StringUtils.isBlank(title) ? getString(R.string.title_share_location) : title);
        titleView.setText(StringUtils.isBlank(title) ? getString(R.string.title_share_location) : title);
        // Accuracy defaults to 4 places when the extra is absent; mapLink clamps whatever arrives.
        final String link = mapLink(AppDelegate.getInstance().getCurrentLocation(), getIntent().getIntExtra(EXTRA_ACCURACY, 4));
        // With no known location the screen shows only the warning and never gets a share action.
        if (link == null) {
            textView.setText(R.string.warning_location_unknown);
            return;
        }
        textView.setText(link);
        // link is final, so the click lambda shares exactly the text shown.
        showAction(R.string.button_share, v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, link);
            startActivity(Intent.createChooser(share, getString(R.string.title_share_location)));
        });
    }

    /** A map link to the location rounded to this many decimal places (0-6), or null. */
    static String mapLink(Location location, int accuracy) {
        if (location == null) return null;
        // Clamps to 0..6: for example, 9 becomes 6 and -2 becomes 0.
        int places = Math.max(0, Math.min(6, accuracy));
        // With 4 places this builds "%.4f", so a latitude of 51.507351 formats as 51.5074.
        String format = "%." + places + "f";
        // Locale.US keeps the decimal separator a dot, so it cannot be confused with the comma
        // between latitude and longitude.
        return "https://maps.google.com/?q=" + String.format(Locale.US, format, location.getLatitude()) + ","
                + String.format(Locale.US, format, location.getLongitude());
    }
}
