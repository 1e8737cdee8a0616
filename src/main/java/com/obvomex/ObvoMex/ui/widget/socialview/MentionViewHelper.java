/*
 * Adds @-mention support to an EditText. As the user types, it decides whether the word before the
 * cursor starts with '@', keeps that word as queryConstraint, and passes it through a debounced
 * subject to a paged suggestion request whose results fill a SuggestionPopup. Picking a suggestion
 * replaces the '@' word with a MentionSpan followed by a space. setText and getRealText convert
 * between the encoded mention form and spans. setMentioningEnabled must run first, since it
 * creates the popup and subject and registers the watcher, and no popup appears until
 * setPopupAnchorView is given a view.
 */
package com.obvomex.ObvoMex.ui.widget.socialview;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.obvomex.ObvoMex.api.model.response.MentionSuggestionResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

/**
 * This helper class adds mention feature to the mentionEditView.
 */
public class MentionViewHelper implements TextWatcher, OnMentionNameSelectedListener {

    /**
     * Characters that start a mention; each character of the string is checked separately.
     */
    private static final String MENTION_CHARS = "@";
    /**
     * Space and comma end a word, and so end a mention query.
     */
    private static final String WORD_BREAKING_CHARS = " ,";
    private boolean mentioning;
    private boolean dropDown;

    private View anchorView;
    private EditText etMentionEditText;
    private Context context;
    private SuggestionPopup suggestionPopup;

    private Disposable disposable;
    private PublishSubject<String> publishSubject;
    /**
     * Text typed after the nearest '@', space or comma before the cursor. It is compared against
     * debounced values and response metadata so that outdated results are dropped.
     */
    private String queryConstraint = "";
    /**
     * Page of suggestions last requested; reset to 1 on every edit.
     */
    private int currentPage =1;

    public MentionViewHelper(Context context, EditText etMentionEditText) {
        this.context = context;
        this.etMentionEditText = etMentionEditText;
        // LinkMovementMethod lets clickable spans in the field react to taps.
        etMentionEditText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setMentioningEnabled() {
        suggestionPopup = new SuggestionPopup(context, this);
        publishSubject = PublishSubject.create();
        etMentionEditText.addTextChangedListener(this);
        // Debounce passes a query only after 100 ms without a newer one, and the filter then drops
        // empty queries and any that no longer equal queryConstraint. Typing "@j" then "@jo"
        // quickly sends only "jo".
        disposable = publishSubject.debounce(100, TimeUnit.MILLISECONDS)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !s.isEmpty() && s.equals(queryConstraint);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        // observeOn moves this call onto the main thread.
                        getUsernameSuggestions(s, currentPage);
                    }
                });
    }

    public void setPopupAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setHyperLinkColor(int color) {
        if (etMentionEditText != null) {
            etMentionEditText.setLinkTextColor(color);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // count > 0 means characters are about to be removed or replaced, so the query is rebuilt
        // from the text before them. Deleting 'n' from "@jon" at start 3 gives "jo".
        if (count > 0 && start > 0) {
            //Deletion of character is happening.
            int i = indexOfPreviousMentionBreakCharacter(s, start - 1);
            queryConstraint = s.subSequence(i + 1, start).toString();
        }

        // Runs before the edit so span positions still match the old text.
        removeSpanIfRequired(start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        currentPage = 1;
        if (s.length() == 0) {
            queryConstraint = "";
            dismissSuggestionPopup();
            return;
        }

        // Index of the last inserted character, or for a deletion the character just before it.
        // Typing one character at 5 gives 5; deleting at 5 gives 4.
        int newStartPosition = start + count - 1;

        //Scan backwards from the cursor.
        checkIfMentioning(s, newStartPosition);

        // Deleting at the end makes start equal to the new length, so this block is skipped and
        // the query built in beforeTextChanged stands.
        if (start < s.length()) {
            // Negative only when the edit began at 0 with nothing inserted; then nothing is sent
            // and the popup is left as is.
            if (newStartPosition < 0) {
                return;
            }
            int i = indexOfPreviousMentionBreakCharacter(s, newStartPosition);
            queryConstraint = s.subSequence(i + 1, newStartPosition + 1).toString();
        }

        if (mentioning) {
            publishSubject.onNext(queryConstraint);
        } else {
            dismissSuggestionPopup();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Returns the index of the nearest '@', space or comma at or before start, or 0 if there is
     * none. Callers take the text from that index plus one.
     */
    private int indexOfPreviousMentionBreakCharacter(CharSequence s, int start) {
        for (int i = start; i >= 0; i--) {
            char c = s.charAt(i);

            if (isMentioningChar(c) || isWordBreakingChar(c)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the nearest index above min whose character is not a letter or digit, or min if
     * there is none.
     */
    private int indexOfPreviousNonLetterDigit(CharSequence s, int min, int start) {
        for (int i = start; i > min; i--) {
            char c = s.charAt(i);

            if (!Character.isLetterOrDigit(c)) {
                return i;
            }
        }
        return min;
    }

    private boolean isWordBreakingChar(char c) {
        for (int i = 0; i < WORD_BREAKING_CHARS.length(); i++) {
            if (c == WORD_BREAKING_CHARS.charAt(i)) {
                return true;
            }
        }
        return false;
    }

    private boolean isMentioningChar(char c) {
        for (int i = 0; i < MENTION_CHARS.length(); i++) {
            if (c == MENTION_CHARS.charAt(i)) {
                return true;
            }
        }
        return false;
    }

    //this function tells whether mentioning or typing text. It always start backward
    private void checkIfMentioning(CharSequence s, int newStartPosition) {
        // Whichever of a break character or '@' is met first decides. "hi @jo" scanned from 'o'
        // reaches '@' and sets true, while "@jo x" scanned from 'x' hits the space and sets false.
        for (int i = newStartPosition; i >= 0; i--) {
            char c = s.charAt(i);

            //Ended mention if any of the space btw word is occurred. example: hello |@there
            if (isWordBreakingChar(c)) {
                mentioning = false;
                return;
            }

            //mentioning started
            if (isMentioningChar(c)) {
                mentioning = true;
                return;
            }
        }
        // Reaching the start without either means plain text.
        mentioning = false;
    }

    private void removeSpanIfRequired(int start, int count, int after) {
        // This matches a one-character backspace (count 1, after 0). The span touching start + 1
        // is removed so a partly deleted mention becomes plain text; with "jon" spanned at 3 to 6,
        // a backspace at 5 checks 6 and removes it.
        if (after == count - 1) {
            MentionSpan spanForIndex = getSpanForIndex(start + 1);
            if (spanForIndex != null) {
                etMentionEditText.getText().removeSpan(spanForIndex);
            }
        }
    }

    /**
     * Returns the first mention span whose range includes index, counting the end position, so the
     * position just after a mention's last character still matches.
     */
    private MentionSpan getSpanForIndex(int index) {
        Editable text = etMentionEditText.getText();
        int length = text.length();
        MentionSpan[] spans = text.getSpans(0, length, MentionSpan.class);
        for (MentionSpan span : spans) {
            int startIndex = text.getSpanStart(span);
            int endIndex = text.getSpanEnd(span);
            if (index >= startIndex && index <= endIndex) {
                return span;
            }
        }
        return null;
    }

    private boolean isIndexInsideSpan(int index) {
        Editable text = etMentionEditText.getText();
        int length = text.length();
        MentionSpan[] spans = text.getSpans(0, length, MentionSpan.class);
        for (MentionSpan span : spans) {
            int startIndex = text.getSpanStart(span);
            int endIndex = text.getSpanEnd(span);
            if (index >= startIndex && index <= endIndex) {
                return true;
            }
        }
        return true;
    }

    public boolean isDropDown() {
        return dropDown;
    }

    public void setDropDown(boolean dropDown) {
        this.dropDown = dropDown;
    }

    private void dismissSuggestionPopup() {
        if (suggestionPopup != null && suggestionPopup.isShowing()) {
            suggestionPopup.dismiss();
        }
    }

    private void showSuggestionPopup(int page) {
        // The first page closes any open popup before showing it again; later pages leave it open.
        if(page <= 1) {
            dismissSuggestionPopup();
        }
        // Without an anchor view nothing is shown.
        if (anchorView != null) {
            if (dropDown) {
                suggestionPopup.showAsDropDown(anchorView);
            } else {
                suggestionPopup.showAsDropDown(anchorView, 0, 0, Gravity.CENTER_HORIZONTAL);
            }
        }
    }

    private void getUsernameSuggestions(String constraint, final int page) {
        RestContext.getMentionUsernameList(constraint, new OnResultListener<Response>() {
            @Override
            public void onResult(Response obj) {
                if (!obj.isSuccess()) {
                   return;
                }
                Bundle requstMetadata = obj.getRequstMetadata();
                if (requstMetadata != null) {
                    String constraint = requstMetadata.getString("constraint");
                    // The constraint echoed in the response metadata must still match the current
                    // query, ignoring case, so late replies for older queries are discarded.
                    if (queryConstraint.equalsIgnoreCase(constraint)) {
                        if (obj instanceof List) {
                            List list = (List) obj;
                            suggestionPopup.setSuggestionList(list,page);
                            showSuggestionPopup(page);
                        }
                    }
                }
            }
        },page);
    }

    @Override
    public void onMentionNameSelected(MentionSuggestionResponse suggestion) {
        // Clears the query state first so no further requests or popups follow the selection.
        mentioning = false;
        queryConstraint = "";
        dismissSuggestionPopup();

        SpannableStringBuilder builder = new SpannableStringBuilder(etMentionEditText.getText());
        int selectionEndIndex = etMentionEditText.getSelectionStart();
        // Spans handled by MakeMojiProxy are lifted out of the copy before editing and put back
        // after the insertion.
        List mojiSpans = MakeMojiProxy.removeMakeMojiFromText(builder, selectionEndIndex);
        // queryStart is the index of the '@' before the cursor, so the delete below removes the
        // '@' too. With "hi @jo" and the cursor at 6 it is 3, "@jo" is replaced, and for username
        // jon_doe the cursor ends at 3 + 8 = 11.
        int queryStart = indexOfPreviousMentionBreakCharacter(etMentionEditText.getText(), selectionEndIndex - 1);
        // Show the full name or the user name depending on the app setting
        MentionSpan mentionSpan = new MentionSpan();
        mentionSpan.setMentionUserName(suggestion.getUserName());
        mentionSpan.setMentionFullName(suggestion.getFullName());

        SpannableString spanString;
        if (AppUtils.isFirstNameAndLastNameRequired()) {
            spanString = new SpannableString(mentionSpan.getMentionFullName() + " ");
            // The span covers only the name; the trailing space stays outside it.
            spanString.setSpan(mentionSpan, 0, mentionSpan.getMentionFullName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spanString = new SpannableString(mentionSpan.getMentionUserName() + " ");
            spanString.setSpan(mentionSpan, 0, mentionSpan.getMentionUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        builder.delete(queryStart, etMentionEditText.getSelectionStart());
        builder.insert(queryStart, spanString);
        MakeMojiProxy.addMojiToText(builder, mojiSpans);
        // The watcher is detached while the text is replaced so the new text does not go through
        // mention detection and trigger another request, then it is reattached.
        etMentionEditText.removeTextChangedListener(this);
        if (MakeMojiProxy.isEnabled()) {
            MakeMojiProxy.setText(builder, etMentionEditText);
        } else {
            etMentionEditText.setText(builder);
        }
        etMentionEditText.requestFocus();
        etMentionEditText.setSelection(queryStart + spanString.length());
        etMentionEditText.addTextChangedListener(this);
    }

    @Override
    public void onMentionNextPageCalled(int page) {
        // Fetches only when a query exists and the page differs from the last one, so a repeated
        // page request is ignored.
        if(!TextUtils.isEmpty(queryConstraint) && currentPage != page) {
            currentPage = page;
            getUsernameSuggestions(queryConstraint, currentPage);
        }
    }

    /**
     * Replaces each encoded mention in realText with a MentionSpan showing the full name or
     * username, then sets the result into the field.
     */
    public void setText(String realText) {
        SpannableStringBuilder builder;
        if (MakeMojiProxy.isEnabled()) {
            builder = new SpannableStringBuilder(MakeMojiProxy.fromPlainText(realText));
        } else {
            builder = new SpannableStringBuilder(realText);
        }
        int offset = 0;
        Matcher matcher = MentionTextView.MENTION_PATTERN.matcher(builder.toString());
        String encryptedText;
        while (matcher.find()) {
            // The matcher runs on the unchanged string while each replacement changes the
            // builder's length, so offset holds the total shift. A 20-character match at 10
            // replaced by an 8-character name gives offset 12, and a later match at 40 maps to 28.
            int startPosition = matcher.start() - offset;
            int endPosition = matcher.end() - offset;
            // The match minus its first two and last characters becomes the span's encoded text.
            encryptedText = builder.subSequence(startPosition + 2, endPosition - 1).toString();

            // Show the full name or the user name depending on the app setting
            MentionSpan mentionSpan = new MentionSpan();
            mentionSpan.setSpanEncryptedText(encryptedText);
            String spanText;
            if (AppUtils.isFirstNameAndLastNameRequired()) {
                spanText = mentionSpan.getMentionFullName();
            } else {
                spanText = mentionSpan.getMentionUserName();
            }

            SpannableString spanString = new SpannableString(spanText);
            spanString.setSpan(mentionSpan, 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.delete(startPosition, endPosition);
            builder.insert(startPosition, spanString);
            offset = offset + (endPosition - startPosition - spanText.length());
        }
        etMentionEditText.setText(builder);
        etMentionEditText.setSelection(etMentionEditText.getText().length());
    }

    //returns the text with every mention span replaced by its encoded form
    public Editable getRealText() {
        // Works on a copy so the field's text keeps its spans. Each span's bounds are read inside
        // the loop, and spans move with the copy's edits, so replacements of differing length
        // don't misplace later spans.
        Editable editable = Editable.Factory.getInstance().newEditable(etMentionEditText.getText());
        int spanLength = editable.length();
        MentionSpan[] spans = editable.getSpans(0, spanLength, MentionSpan.class);
        for (MentionSpan span : spans) {
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            editable.replace(start, end, span.getSpanEncryptedText());
        }
        return editable;
    }
}
