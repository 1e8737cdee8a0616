/*
 * Plays a quiz card, parsed from the JSON in EXTRA_QUIZ_FEED_ITEM, one question at a time while
 * counting right answers, then swaps in QuizFlowCompletedFragment. That fragment calls back into
 * the public getters, savePointsOnserver and the button handlers. Progress lives in current and
 * rightAnswers, and pointsSaved guards the server save; all three go through the instance state,
 * so a recreated screen resumes at the same question or result. On a successful save the local
 * user's coins, score and unlocked content are updated, and ACTION_USER_FEED_COMPLETE is broadcast
 * within the app.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.QuizFlowCompletedFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Collections;
import java.util.List;

/**
 * A quiz card played through: one question at a time, then the result
 * (QuizFlowCompletedFragment), which saves the coins earned with the card's completion.
 */
public class QuizFlowActivity extends BaseActivity {

    public static final String EXTRA_QUIZ_FEED_ITEM = "extra_quiz_feed_item";
    /** Sent when a card was completed; FeedActivity and topic lists redraw the card ("item" = id). */
    public static final String ACTION_USER_FEED_COMPLETE = "com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE";
    private static final String STATE_CURRENT = "state_current";
    private static final String STATE_RIGHT_ANSWERS = "state_right_answers";
    private static final String STATE_POINTS_SAVED = "state_points_saved";

    private NewsFeedItem quiz;
    /**
     * Starts empty so every size check works when the card has no questions; onCreate replaces it
     * when the card has some.
     */
    private List<NewsFeedItemContent.QuizQuestion> questions = Collections.emptyList();
    /**
     * Index of the question on screen; it equals questions.size() once all are answered, which
     * means the result is showing.
     */
    private int current;
    private int rightAnswers;
    /**
     * True from the moment a save starts until it fails, so a successful completion is sent once,
     * across recreation too.
     */
    private boolean pointsSaved;

    private TextView questionText;
    private RadioGroup answers;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_flow);
        quiz = ConversionHelper.objectFromJson(getIntent().getStringExtra(EXTRA_QUIZ_FEED_ITEM), NewsFeedItem.class);
        // Without a parsed card or its content nothing can be shown, so the screen closes before
        // any view is looked up.
        if (quiz == null || quiz.getContent() == null) {
            finish();
            return;
        }
        if (quiz.getContent().getQuestions() != null) questions = quiz.getContent().getQuestions();
        if (savedInstanceState != null) {
            current = savedInstanceState.getInt(STATE_CURRENT);
            rightAnswers = savedInstanceState.getInt(STATE_RIGHT_ANSWERS);
            pointsSaved = savedInstanceState.getBoolean(STATE_POINTS_SAVED);
        }
        setTitle(quiz.getDisplayTitle(this));
        questionText = findViewById(R.id.quiz_question);
        answers = findViewById(R.id.quiz_answers);
        next = findViewById(R.id.quiz_next);
        next.setOnClickListener(v -> answer());
        // All questions are answered, or there are none. On a fresh start with zero questions this
        // goes straight to the result. After recreation the fragment manager restores the result
        // fragment itself, so only the question layout is hidden and no second fragment is added.
        if (current >= questions.size()) {
            if (savedInstanceState == null) {
                showResult();
            } else {
                findViewById(R.id.quiz_question_layout).setVisibility(View.GONE);
            }
        } else {
            showQuestion();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT, current);
        outState.putInt(STATE_RIGHT_ANSWERS, rightAnswers);
        outState.putBoolean(STATE_POINTS_SAVED, pointsSaved);
    }

    private void showQuestion() {
        NewsFeedItemContent.QuizQuestion question = questions.get(current);
        ((TextView) findViewById(R.id.quiz_progress)).setText(getString(R.string.quiz_progress, current + 1, questions.size()));
        questionText.setText(question.getQuestion());
        // The previous question's buttons are removed and the check is cleared before the new
        // choices are built.
        answers.removeAllViews();
        answers.clearCheck();
        List<String> choices = question.getAnswers() == null ? Collections.emptyList() : question.getAnswers();
        for (int i = 0; i < choices.size(); i++) {
            RadioButton choice = new RadioButton(this);
            // The group needs a real id to track which button is checked, and the tag keeps the
            // choice's index for scoring.
            choice.setId(View.generateViewId());
            choice.setTag(i);
            choice.setText(choices.get(i));
            answers.addView(choice, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // On the last question, for example current 4 of 5 questions, the button reads finish
        // instead of next.
        next.setText(current == questions.size() - 1 ? R.string.button_finish_quiz : R.string.button_next_question);
    }

    /** Scores the chosen answer and moves on; nothing chosen asks for a choice. */
    private void answer() {
        // With nothing checked getCheckedRadioButtonId is -1, so the lookup gives null.
        View chosen = answers.findViewById(answers.getCheckedRadioButtonId());
        if (chosen == null) {
            showWarningDialog(R.string.message_quiz_choose_answer);
            return;
        }
        // The tag index is compared with the question's right answer. Picking the second of three
        // choices gives tag 1, which scores only if getRight_answer is 1.
        if ((int) chosen.getTag() == questions.get(current).getRight_answer()) rightAnswers++;
        current++;
        if (current < questions.size()) {
            showQuestion();
        } else {
            showResult();
        }
    }

    private void showResult() {
        findViewById(R.id.quiz_question_layout).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new QuizFlowCompletedFragment(), QuizFlowCompletedFragment.TAG)
                .commit();
    }

    /** The quiz card's picture, or null. */
    public String getImageUrl() {
        NewsFeedItemContent content = quiz.getContent();
        // The thumbnail's original picture comes first; otherwise the card image is returned,
        // which may itself be null.
        if (content.getImages() != null && content.getImages().getThumbnail() != null) {
            return content.getImages().getThumbnail().getOriginalUrl();
        }
        return content.getCard_image();
    }

    /** The coins earned: the card's coins per right answer times the right answers. */
    public double getPoints() {
        // For example, 5 coins per answer and 3 right answers give 15.
        return quiz.getContent().getPoints_per_answer() * rightAnswers;
    }

    public int getRightAnswersNo() {
        return rightAnswers;
    }

    public int getTotalQuestions() {
        return questions.size();
    }

    /**
     * Saves the completion and the coins on the server, once: the card then counts as completed
     * for the user, and the lists showing it redraw it.
     */
    public void savePointsOnserver() {
        // The flag is set before the request, so a second call made while one is pending returns
        // at once.
        if (pointsSaved) return;
        pointsSaved = true;
        RestContext.feedCompletionAsync(quiz.getId(), quiz.getType(), getPoints(), rightAnswers, response -> {
            if (!response.isSuccess()) {
                // The flag is cleared on failure so a later call can retry; the error is shown
                // only while the screen is not finishing.
                pointsSaved = false;
                if (!isFinishing()) showResponseError(response);
                return;
            }
            MainUser user = AppSession.getInstance().getMainUser();
            if (user != null) {
                user.addUnlockedContent(quiz.getId());
                // The response is cast to FeedCompletionResponse to read the attempts the server
                // counted; coins and score both grow by the same points.
                user.setUser_attempts(((FeedCompletionResponse) response).getUser_attempts());
                user.setCoinBalance(user.getCoinBalance() + getPoints());
                user.setScore(user.getScore() + getPoints());
            }
            Intent done = new Intent(ACTION_USER_FEED_COMPLETE);
            done.putExtra("item", quiz.getId());
            // Limited to this app's package, so only the app's own receivers get it.
            done.setPackage(getPackageName());
            sendBroadcast(done);
        });
    }

    /** Done: back to where the quiz was opened. */
    public void onDoneButtonClicked(boolean completed) {
        // Without completion the result stays the default, canceled.
        if (completed) setResult(RESULT_OK);
        finish();
    }

    /** Back to the list, where the other quizzes are. */
    public void onErnMorePointsButtonClicked() {
        setResult(RESULT_OK);
        finish();
    }

    /** Shares the result: the score text, with the quiz's picture when it loaded. */
    public void onShareButtonClicked(Bitmap image, View resultView, View shareButton) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.quiz_share_text, quiz.getDisplayTitle(this),
                rightAnswers, questions.size()));
        share.setType("text/plain");
        if (image != null) {
            // insertImage stores the bitmap with the device's pictures and returns its content URI
            // as a string, or null on failure. Only a stored image is attached as the stream,
            // which also switches the type to any image.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), image, quiz.getDisplayTitle(this), null);
            if (path != null) {
                share.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse(path));
                share.setType("image/*");
            }
        }
        startActivity(Intent.createChooser(share, getString(R.string.button_share)));
    }
}
