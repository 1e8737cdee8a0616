/*
 * Shows the result screen at the end of a quiz: the coins earned, the number of correct answers,
 * an optional image, and share, done and "take another quiz" controls. Its data comes from the
 * host QuizFlowActivity, which it reads while the view is created. When coins are enabled, that is
 * also when the points are saved to the server. An image that loads is kept so the share action
 * can use it, and all three controls pass their clicks back to the activity.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

public class QuizFlowCompletedFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "QuizFlowCompletedFragment";
    private Button btnShare;
    private TextView tvpoints, tvCongrats;
    private TextView tvRightAnswer;
    private Button takeAnotherQuizButton;
    private ImageView ivImage;
    private ProgressBar pbImageLoading;
    private RelativeLayout imageView_layout;
    private QuizFlowActivity qa;
    private TextView tvDone;
    private RelativeLayout actionBar;
    /**
     * Set only when the image finishes loading. It is still null when sharing happens before that,
     * or when there is no image URL.
     */
    private Bitmap bitmapimage;
    private String coinName;
    View relativeQuizFlow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz_flow_completed, null, false);

        // Uses the client's custom coin name if set, or the lower-cased default word; it is used
        // in the points text and the button label.
        coinName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        tvCongrats = (TextView) view.findViewById(R.id.tvCongrats);
        tvpoints = (TextView) view.findViewById(R.id.tvpointsCompleted);
        tvRightAnswer = (TextView) view.findViewById(R.id.tvQuestionCorrect);
        btnShare = (Button) view.findViewById(R.id.btnShareQuizPoint);
        btnShare.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

        takeAnotherQuizButton = (Button) view.findViewById(R.id.btnTakeAnotherQuiz);

        pbImageLoading = (ProgressBar) view.findViewById(R.id.pbImageLoading_quiz_completed);
        ivImage = (ImageView) view.findViewById(R.id.ivImage_quiz_completed);
        imageView_layout = (RelativeLayout) view.findViewById(R.id.image_view_layout_completed);
        tvDone = (TextView) view.findViewById(R.id.quiz_flow_completed_done);
        tvpoints.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        AppUtils.changeIndeterminateProgressColor(getContext(), pbImageLoading);
        relativeQuizFlow = view.findViewById(R.id.relativeQuizFlow);
        actionBar = (RelativeLayout) view.findViewById(R.id.quiz_flow_completed_actionbar);

        // The header bar is black when there is no saved theme or its header color is blank;
        // otherwise it uses the saved color string.
        FeaturedFeeds featureFeeds = SharedPref.getInstance(getLifecycleActivity()).getMainThemeInfoObject();
        if (featureFeeds == null || StringUtils.isBlank(featureFeeds.getHeader_theme_color())) {
            int colorPrimaryDark = Color.parseColor("#000000");
            ColorDrawable oColor = new ColorDrawable(colorPrimaryDark);
            actionBar.setBackgroundDrawable(oColor);
        } else {
            ColorDrawable oColor = new ColorDrawable(Color.parseColor(featureFeeds.getHeader_theme_color()));
            actionBar.setBackgroundDrawable(oColor);
        }

        // When coins are disabled, the points are hidden and a plain congratulations text is
        // shown. Otherwise the activity saves the points to the server, which happens every time
        // this view is created, and the count is shown with the coin name.
        qa = (QuizFlowActivity) getLifecycleActivity();
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().isCoinsDisabled()) {
            tvpoints.setVisibility(View.GONE);
            tvCongrats.setText(R.string.congrats_text);
        } else if (qa != null) {
            qa.savePointsOnserver();
            tvpoints.setVisibility(View.VISIBLE);
            tvpoints.setText(StringUtils.formatRelativeNumber(qa.getPoints()) + " " + coinName);
        }

        // Fills the sentence with the number of right answers and the number of questions, both as
        // text, for example "7" and "10".
        tvRightAnswer.setText(getString(R.string.and_got_correct_amswer, qa.getRightAnswersNo() + "", qa.getTotalQuestions() + ""));

        takeAnotherQuizButton.setText(getString(R.string.earn_more_take_another_quiz, coinName));
        populateImage(qa.getImageUrl());

        btnShare.setOnClickListener(this);
        tvDone.setOnClickListener(this);
        takeAnotherQuizButton.setOnClickListener(this);
        takeAnotherQuizButton.setVisibility(View.VISIBLE);
        // Keeps the share button as wide as the "take another quiz" button. The listener is never
        // removed, so this runs on every layout pass.
        takeAnotherQuizButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                btnShare.getLayoutParams().width = takeAnotherQuizButton.getWidth();
                btnShare.requestLayout();
            }
        });

        return view;
    }

    /**
     * A blank URL hides the whole image area. Otherwise the loader's callbacks swap the spinner
     * and image: the spinner shows while loading, a failure hides both, and a cancel shows the
     * image view again.
     */
    private void populateImage(String imageUrl) {
        pbImageLoading.setVisibility(View.GONE);
        if (!StringUtils.isBlank(imageUrl)) {
            ivImage.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(imageUrl, ivImage, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    AppUtils.changeIndeterminateProgressColor(getContext(), pbImageLoading);
                    pbImageLoading.setVisibility(View.VISIBLE);
                    ivImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    pbImageLoading.setVisibility(View.GONE);
                    ivImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    pbImageLoading.setVisibility(View.GONE);
                    ivImage.setVisibility(View.VISIBLE);
                    bitmapimage = loadedImage;
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    pbImageLoading.setVisibility(View.GONE);
                    ivImage.setVisibility(View.VISIBLE);
                }
            });

        } else {
            imageView_layout.setVisibility(View.GONE);
            ivImage.setVisibility(View.GONE);
        }
    }

    /**
     * Matches the clicked view by id and passes the action to the host activity; sharing passes
     * the loaded image, which may be null, and the quiz layout.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == btnShare.getId()) {
            qa.onShareButtonClicked(bitmapimage, relativeQuizFlow, v);

        } else if (v.getId() == tvDone.getId()) {
            qa.onDoneButtonClicked(true);
        } else if (v.getId() == takeAnotherQuizButton.getId()) {
            qa.onErnMorePointsButtonClicked();
        }
    }
}
