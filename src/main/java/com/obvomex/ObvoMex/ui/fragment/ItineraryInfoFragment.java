/*
 * Shows one itinerary event taken from the hosting activity's intent extras. Its HTML description
 * goes into a WebView, and its date, time zone, name and location go into TextViews. onCreateView
 * builds the inline CSS prefix, configures the WebView and loads the description. onViewCreated
 * then fills the text views. Link taps inside the description never navigate the WebView: mailto
 * links open an email chooser and other URLs are passed to AppUtils.openUrl.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.ItineraryEvents;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

public class ItineraryInfoFragment extends BaseFragment {
    /**
     * Stays null when the intent carries no extras; every use below checks for null, so the
     * fragment then shows only the layout's default views.
     */
    private ItineraryEvents itineraryEvents = null;
    private WebView eventDescription = null;
    /**
     * HTML up to and including the opening body tag; it must be built before any load because
     * getHTMLdataWithCSS prepends it.
     */
    private String inLineCSS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.itinerary_info_layout, container, false);
        eventDescription = view.findViewById(R.id.tvEventDescription);

        // Both the intent and its extras are checked because objectFromBundle is only called with
        // a non-null bundle here.
        if (getLifecycleActivity().getIntent() != null && getLifecycleActivity().getIntent().getExtras() != null) {
            itineraryEvents = (ItineraryEvents) ConversionHelper.objectFromBundle(getLifecycleActivity().getIntent().getExtras());
        }

        // The tokens x1x1xx and device-width are placeholders that the next two lines replace with
        // real values.
        inLineCSS = "<html><head><style>a{color:x1x1xx; text-decoration:none} " +
                "p span, div,div span p, h1, h2, h3, h4, h5, b, a, span{font-family: Roboto-Light !important;} " +
                "body{margin:auto auto;text-align:center;font-family: Roboto-Light !important;}" +
                "</style>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head>" +
                "<body>";
        // Swaps the viewport keyword for the screen's pixel width from system display metrics, so
        // a 1080-pixel-wide screen yields width=1080px.
        inLineCSS = inLineCSS.replace("device-width", Resources.getSystem().getDisplayMetrics().widthPixels + "px");
        // Fills the link colour placeholder with the app's primary colour string as returned by
        // AppUtils.
        inLineCSS = inLineCSS.replace("x1x1xx", AppUtils.getObvomexPrimaryColorCmsString(getContext()));
        // Settings and the client are installed before the load so the first page already has
        // JavaScript on and its link taps are intercepted.
        setWebViewSetting(eventDescription);
        if (itineraryEvents != null) {
            loadDataInWebView(eventDescription, itineraryEvents.getDescription());
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (itineraryEvents != null) {
            try {
                // Any parse failure or missing date falls to the outer catch, leaving the date
                // view with its layout text.
                Date eventDate = DateUtils.OBVOMEX_DATE_FORMAT_NEW_TIMEZONE.parse(itineraryEvents.getEvent_date());
                String timezone;
                try {
                    // Uses the Joda name key of EVENT_TIME_FORMAT's zone at the current instant,
                    // so it tracks daylight time. forID throws IllegalArgumentException for IDs
                    // Joda does not know, and the fallback is then Java's short standard-time
                    // name.
                    timezone = DateTimeZone.forID(DateUtils.EVENT_TIME_FORMAT.getTimeZone().getID()).getNameKey(System.currentTimeMillis());
                } catch (final IllegalArgumentException e) {
                    AndroidLogger.logException(e.getMessage());
                    timezone = DateUtils.EVENT_TIME_FORMAT.getTimeZone().getDisplayName(false, TimeZone.SHORT);
                }
                // Formatted time upper-cased, followed by the zone name in parentheses.
                String time = DateUtils.EVENT_TIME_FORMAT.format(eventDate).toUpperCase() + " (" + timezone + ")";
                TextView eventTime = view.findViewById(R.id.tvEventDate);
                eventTime.setText(time);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(itineraryEvents.getEvent_name())) {
                TextView eventTitle = view.findViewById(R.id.tvEventName);
                eventTitle.setText(itineraryEvents.getEvent_name());
                try {
                    // A missing or malformed colour string throws here and is caught, so the title
                    // keeps its layout colour.
                    eventTitle.setTextColor(Color.parseColor(itineraryEvents.getText_label_color()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(itineraryEvents.getEvent_location())) {
                TextView eventLocation = view.findViewById(R.id.tvEventLocation);
                eventLocation.setText(itineraryEvents.getEvent_location());
            }
        }
    }

    /**
     * Disables zoom and wide-viewport scaling so the fixed pixel viewport from the CSS prefix
     * controls layout, and enables JavaScript for the description.
     */
    private void setWebViewSetting(WebView itinerarywebView) {
        WebSettings itineraryWebSettings = itinerarywebView.getSettings();
        itineraryWebSettings.setLoadWithOverviewMode(false);
        itineraryWebSettings.setUseWideViewPort(false);
        itineraryWebSettings.setSupportZoom(false);
        itineraryWebSettings.setBuiltInZoomControls(false);
        itineraryWebSettings.setDisplayZoomControls(false);
        itineraryWebSettings.setJavaScriptEnabled(true);
        itinerarywebView.setWebViewClient(new WebViewClient() {

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A mailto link is parsed and only its recipient address goes into the email
                // intent; nothing happens if the fragment is already detached.
                if (!StringUtils.isBlank(url) && url.startsWith(MailTo.MAILTO_SCHEME)) {
                    Activity activity = getLifecycleActivity();
                    if (activity != null) {
                        MailTo mailTo = MailTo.parse(url);
                        Intent emailIntent = newEmailIntent(mailTo.getTo());
                        activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    }
                } else {
                    if (!StringUtils.isBlank(url)) {
                        AppUtils.openUrl(getLifecycleActivity(), url, true, true, null);
                    }
                }
                // Returning true in every case keeps the WebView on the description; blank URLs
                // are simply dropped.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The choice to proceed or cancel on a certificate error is left to the dialog,
                // which receives the handler.
                DialogUtils.showWebViewSslHandlerDialog(getContext(), handler, error);
            }
        });
    }

    private Intent newEmailIntent(String address) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        return intent;
    }

    private void loadDataInWebView(WebView eventDescription, String htmlData) {
        // Relative references in the description resolve against the app's bundled assets through
        // this base URL.
        eventDescription.loadDataWithBaseURL("file:///android_asset/", getHTMLdataWithCSS(htmlData), "text/html", "UTF-8", "");
    }

    private String getHTMLdataWithCSS(String htmlData) {
        // Closes the body and html tags that the inLineCSS prefix opened.
        return inLineCSS + htmlData + "</body></html>";
    }
}
