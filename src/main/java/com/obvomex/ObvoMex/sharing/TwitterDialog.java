/*
 * Shows a Twitter sign-in web page inside a dialog and reports the outcome to a
 * TwitterAuth.TwDialogListener. onCreate builds a vertical layout holding a title bar and a
 * WebView that loads the given URL, sized in dp according to orientation. The inner WebViewClient
 * hands a callback URL to the listener's onComplete and closes the dialog, and it reports load
 * errors through onError, which also closes the dialog. A spinner shows while each page loads.
 * Back presses are ignored while progressDialogRunning is true.
 */
package com.obvomex.ObvoMex.sharing;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.DialogUtils;

public class TwitterDialog extends Dialog {

    /**
     * Width and height in dp, turned into pixels in onCreate using the screen density.
     */
    static final float[] DIMENSIONS_LANDSCAPE = {460, 260};
    static final float[] DIMENSIONS_PORTRAIT = {280, 420};
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    static final int MARGIN = 4;
    static final int PADDING = 2;
    private final TwitterAuth.TwDialogListener mListener;
    private final String mUrl;
    private LinearLayout mContent;
    private TextView mTitle;
    private WebView mWebView;
    private ProgressDialog mSpinner;
    private Context context;
    /**
     * Set in onPageStarted and cleared in onPageFinished or onStop; while it is true,
     * onBackPressed does nothing.
     */
    private boolean progressDialogRunning = false;

    public TwitterDialog(Context context, String url, TwitterAuth.TwDialogListener listener) {
        super(context);
        mUrl = url;
        mListener = listener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setUpWebView starts loading, so onPageStarted always has a spinner to
        // show.
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(context.getString(R.string.loading));
        mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);
        // The title must be added before the WebView so it sits on top in the vertical layout;
        // both rely on mContent already existing.
        setUpTitle();
        setUpWebView();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Portrait sizes are used only when width is less than height; square screens get
        // landscape sizes.
        float[] dimensions = (display.getWidth() < display.getHeight()) ? DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;
        // Adding 0.5 rounds to the nearest pixel: at density 2.0 in portrait, 280 x 420 dp gives
        // (int) 560.5 = 560 by (int) 840.5 = 840 pixels.
        addContentView(mContent, new FrameLayout.LayoutParams((int) (dimensions[0] * scale + 0.5f),
                (int) (dimensions[1] * scale + 0.5f)));
    }

    private void setUpTitle() {
        // This must run before addContentView in onCreate, since Android rejects window feature
        // requests after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable icon = getContext().getResources().getDrawable(R.drawable.bg_button_twitter);

        mTitle = new TextView(getContext());
        mTitle.setText(getContext().getString(R.string.text_twitter));
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setBackgroundColor(0xFFBBD7E9);
        mTitle.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);
        mTitle.setCompoundDrawablePadding(MARGIN + PADDING);
        mTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        mContent.addView(mTitle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TwitterWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Loading starts here, so the client callbacks can fire as soon as the page begins.
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);
        mContent.addView(mWebView);
    }

    @Override
    protected void onStop() {
        // Cleared here so the back key is not left blocked after the dialog stops mid-load.
        progressDialogRunning = false;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (this.progressDialogRunning) {
            //Don't dismiss dialog
        } else {
            dismiss();
        }
    }

    private class TwitterWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the callback URL itself and passes the
            // whole URL, parameters included, to the listener; any other URL returns false and
            // loads normally.
            if (url.startsWith("x-oauthflow-twitter://twitterlogin")) {
                mListener.onComplete(url);
                TwitterDialog.this.dismiss();
                return true;
            }
            return false;

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mListener.onError(description);
            TwitterDialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            TwitterDialog.this.mSpinner.show();
            TwitterDialog.this.progressDialogRunning = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // If the page has no title or an empty one, the title bar keeps its default Twitter
            // text.
            String title = mWebView.getTitle();
            if (title != null && title.length() > 0) {
                mTitle.setText(title);
            }
            TwitterDialog.this.progressDialogRunning = false;
            TwitterDialog.this.mSpinner.dismiss();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // Does not call super; the DialogUtils dialog receives the handler and decides whether
            // loading goes on or is cancelled.
            DialogUtils.showWebViewSslHandlerDialog(TwitterDialog.this.getContext(), handler, error);
        }
    }
}
