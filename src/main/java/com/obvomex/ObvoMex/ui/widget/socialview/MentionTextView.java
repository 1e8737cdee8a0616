/*
 * Rewrites each non-null text given to setText before showing it. Coded mentions become a shown
 * name, with a tap span when mention tags are on. When hashtags are on, #words take the link
 * color. The setters only affect later setText calls; text already shown keeps its spans until it
 * is set again.
 */
package com.obvomex.ObvoMex.ui.widget.socialview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text view for message text: coded mentions ("@[username|Full Name]") show as the user's name
 * (the full name when the community asks for names, else "@username") and a tap on one tells the
 * listener; #hashtags can be highlighted too.
 */
public class MentionTextView extends AppCompatTextView {

    /**
     * A coded mention: group 1 is the username, group 2 the full name.
     */
    public static final Pattern MENTION_PATTERN = Pattern.compile("@\\[([^\\]|]+)\\|([^\\]]*)\\]");
    /**
     * Needs a # that does not follow a word character or another #, so "a#b" and "##x" get no
     * highlight; group 1 is the tag without its #.
     */
    private static final Pattern HASHTAG_PATTERN = Pattern.compile("(?<![\\w#])#(\\w+)");

    private boolean mentionTagEnabled = true;
    private boolean hashTagEnabled = false;
    private ClickableSpanListener onMentionNameClickListener;
    /**
     * Set while render's result goes to super.setText, so a nested setText call stores its text as
     * given.
     */
    private boolean rendering;

    public MentionTextView(Context context) {
        super(context);
    }

    public MentionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MentionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMentionTagEnabled(boolean enabled) {
        this.mentionTagEnabled = enabled;
    }

    public void setHashTagEnabled(boolean enabled) {
        this.hashTagEnabled = enabled;
    }

    public void setOnMentionNameClickListener(ClickableSpanListener listener) {
        this.onMentionNameClickListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (rendering || text == null) {
            super.setText(text, type);
            return;
        }
        rendering = true;
        // The finally clears the flag even if rendering throws, so later texts are still rendered.
        try {
            super.setText(render(text), type);
        } finally {
            rendering = false;
        }
    }

    private CharSequence render(CharSequence text) {
        if (!hashTagEnabled && !MENTION_PATTERN.matcher(text).find()) return text;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // matched on a copy, replaced from the last match back so earlier positions hold
        List<int[]> found = new ArrayList<>();
        List<String[]> names = new ArrayList<>();
        Matcher matcher = MENTION_PATTERN.matcher(text.toString());
        while (matcher.find()) {
            found.add(new int[]{matcher.start(), matcher.end()});
            // Group 2 is trimmed, so a full name made only of spaces counts as empty and the
            // username is shown instead.
            names.add(new String[]{matcher.group(1), matcher.group(2).trim()});
        }
        for (int i = found.size() - 1; i >= 0; i--) {
            final String username = names.get(i)[0];
            String fullName = names.get(i)[1];
            // For example, "@[ann|Ann Lee]" shows "Ann Lee" when
            // AppUtils.isFirstNameAndLastNameRequired() is true, and "@ann" otherwise; an empty
            // full name always gives "@ann".
            String shown = AppUtils.isFirstNameAndLastNameRequired() && !fullName.isEmpty() ? fullName : "@" + username;
            int start = found.get(i)[0];
            // After the replacement, the name runs from start to start + shown.length(); in "hi
            // @[ann|Ann Lee]!" that is 3 to 7 for "@ann".
            builder.replace(start, found.get(i)[1], shown);
            // the name is shown either way; it is a link only with mention tags on
            if (!mentionTagEnabled) continue;
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // The listener is read at tap time and receives the username, not the shown
                    // name.
                    if (onMentionNameClickListener != null) onMentionNameClickListener.onMentionNameClicked(username);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint paint) {
                    paint.setColor(getLinkTextColors() == null ? paint.linkColor : getLinkTextColors().getDefaultColor());
                    paint.setUnderlineText(false);
                    paint.setFakeBoldText(true);
                }
            }, start, start + shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (hashTagEnabled) {
            // Matched after the mentions are replaced, so a # inside a shown full name is
            // highlighted too.
            Matcher tags = HASHTAG_PATTERN.matcher(builder);
            // Without link colors, hashtags keep the current text color.
            int color = getLinkTextColors() == null ? getCurrentTextColor() : getLinkTextColors().getDefaultColor();
            while (tags.find()) {
                builder.setSpan(new ForegroundColorSpan(color), tags.start(), tags.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
