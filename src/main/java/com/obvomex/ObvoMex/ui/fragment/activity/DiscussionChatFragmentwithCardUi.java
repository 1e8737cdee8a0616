/*
 * Shows a post's thread with the post drawn as a card in a non-selectable list header, and redraws
 * that card through setGroupDiscussionData whenever the group loads, the comment count changes or
 * a card action changes the post. Taps on the card are routed by view id. Like and favourite
 * change the shared Group at once, redraw, then send the request and undo the change if the server
 * refuses. Translation uses an on-device ML Kit model, downloaded first if needed. The like,
 * comment and favourite state that results is recorded in LikeAndCommentTracker.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.DiscussionAdapter;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A post's thread with the post itself as a card above the comments: its text (translatable),
 * photo, reactions, comment count and favourite, kept in step with what happens in the thread.
 */
public class DiscussionChatFragmentwithCardUi extends DiscussionChatFragment {

    /**
     * Set before the thread is loaded again to place a reply: the next batch replaces the rows.
     */
    public static boolean isreplyRefresh = false;

    /**
     * Container for the card header; it stays null until addListHeaders runs, and
     * setGroupDiscussionData does nothing while it is null.
     */
    private FrameLayout cardHolder;
    private DiscussionAdapter cardAdapter;

    @Override
    protected void addListHeaders() {
        cardHolder = new FrameLayout(requireContext());
        cardHolder.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
        // The header carries no data object and is not selectable (false), so list clicks never
        // treat the card as a row.
        mListView.addHeaderView(cardHolder, null, false);
        cardAdapter = new DiscussionAdapter(requireContext());
        cardAdapter.setOnSubItemClickListener((view, item, position) -> onCardClick(view));
        // The group can be known before the headers are built, so the card is drawn here;
        // otherwise onGroupLoaded draws it later.
        if (mGroupData != null) setGroupDiscussionData(mGroupData);
    }

    @Override
    protected void onGroupLoaded(Group group) {
        super.onGroupLoaded(group);
        setGroupDiscussionData(group);
    }

    /**
     * Shows the post's card with the post's current data.
     */
    public void setGroupDiscussionData(Group group) {
        mGroupData = group;
        // The group is stored before this check, so a card requested before the header exists is
        // still drawn once addListHeaders runs.
        if (cardHolder == null || !isAlive()) return;
        cardAdapter.clear();
        cardAdapter.add(group);
        // The card is row 0 of a one-item adapter; passing the holder's current child as the
        // convertView lets the adapter rebind it in place.
        View card = cardAdapter.getView(0, cardHolder.getChildCount() > 0 ? cardHolder.getChildAt(0) : null, cardHolder);
        // A rebound view already sits in the holder, so only a newly created view replaces the old
        // content.
        if (card.getParent() == null) {
            cardHolder.removeAllViews();
            cardHolder.addView(card);
        }
    }

    @Override
    protected void onCommentCountChanged(int delta) {
        super.onCommentCountChanged(delta);
        // After the base class handles the comment count change, the card is redrawn so its
        // comment count follows the thread.
        if (mGroupData != null) setGroupDiscussionData(mGroupData);
    }

    private void onCardClick(View view) {
        // Captured once so the async callbacks below keep working on this same object even if
        // mGroupData is later replaced.
        final Group group = mGroupData;
        if (group == null) return;
        int id = view.getId();
        if (id == R.id.ivLike) {
            toggleLike(group);
        } else if (id == R.id.ivComment || id == R.id.tv_comment) {
            // The comment icon and label focus the reply box instead of opening another screen.
            getMessageText().requestFocus();
        } else if (id == R.id.like_count_bar_layout) {
            ApplicationPager.openLikeDetailScreen(requireContext(), group.getId(), group.getLikeFrequency(), false);
        } else if (id == R.id.tv_translate) {
            translatePost(group);
        } else if (id == R.id.ivFavorite) {
            if (!getBaseActivity().checkGuestUserWithWarning()) return;
            // The new favourite state is shown before the request and flipped back if it fails
            // while the fragment is alive; the tracker records the final state either way.
            boolean favorite = !group.isIs_favorite();
            group.setIs_favorite(favorite);
            setGroupDiscussionData(group);
            RestContext.setFavoriteAsync(group.getId(), favorite, response -> {
                if (!response.isSuccess() && isAlive()) {
                    group.setIs_favorite(!favorite);
                    setGroupDiscussionData(group);
                    showResponseError(response);
                }
                track(group);
            });
        } else if (id == R.id.tvUserName || id == R.id.ivUserPicture) {
            // The profile opens only when the base activity reports that the author's profile is
            // not already attached to the feed topic.
            if (group.getCreatedBy() != null && !getBaseActivity().isUserProfileAttachedToFeedTopic(group.getCreatedBy())) {
                ApplicationPager.openProfile(getLifecycleActivity(), group.getCreatedBy().toBundle());
            }
        }
    }

    private void toggleLike(final Group group) {
        if (!getBaseActivity().checkGuestUserWithWarning()) return;
        // A user cannot react to their own post; the tap is ignored without a message.
        if (group.getCreatedBy() != null && group.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId())) return;
        if (group.isLikedBy()) {
            // The old reaction type is kept so a failed unlike can restore it, since the type is
            // reset to LIKE at once.
            final LikeType previous = group.getLikeType();
            group.getLikeFrequency().reduceLikeCount(previous.getTypeName());
            group.decreaseLikeCount();
            group.setLikeType(LikeType.LIKE);
            setGroupDiscussionData(group);
            RestContext.unlikeGroupAsync(group.getId(), response -> onLikeAnswered(group, response, true, previous));
        } else {
            // A new reaction from the card is always the plain LIKE type, counted in both the
            // total and the LIKE tally.
            group.increaseLikeCount();
            group.setLikeType(LikeType.LIKE);
            group.getLikeFrequency().increaseLikeCount(LikeType.LIKE.getTypeName());
            setGroupDiscussionData(group);
            RestContext.likeGroupAsync(group.getId(), LikeType.LIKE.getTypeName(), response -> onLikeAnswered(group, response, false, null));
        }
    }

    /**
     * wasUnlike picks which optimistic change to undo; previous is read only on that branch and is
     * null otherwise.
     */
    private void onLikeAnswered(Group group, Response response, boolean wasUnlike, LikeType previous) {
        if (!response.isSuccess()) {
            // the change shown at once is taken back
            if (wasUnlike) {
                group.increaseLikeCount();
                group.setLikeType(previous);
                group.getLikeFrequency().increaseLikeCount(previous.getTypeName());
            } else {
                group.decreaseLikeCount();
                group.getLikeFrequency().reduceLikeCount(LikeType.LIKE.getTypeName());
            }
            // The Group is rolled back even after the fragment is gone, but errors and redraws
            // happen only while it is alive.
            if (isAlive()) showResponseError(response);
        }
        track(group);
        if (isAlive()) setGroupDiscussionData(group);
    }

    private void track(Group group) {
        // The liked state is stored as 1 or 0.
        LikeAndCommentTracker.getInstance().addItem(group.getId(), group.getLikes_count(), group.getMessagesCount(),
                group.isLikedBy() ? 1 : 0, group.isIs_favorite());
    }

    private void translatePost(final Group group) {
        // A second tap returns to the original text, and an already translated text is reused, so
        // neither case touches the model.
        if (group.isTranslated()) {
            group.setTranslated(false);
            setGroupDiscussionData(group);
            return;
        }
        if (!StringUtils.isBlank(group.getTranslatedText())) {
            group.setTranslated(true);
            setGroupDiscussionData(group);
            return;
        }
        String source = TranslateLanguage.fromLanguageTag(group.getLanguageCode());
        String target = TranslateLanguage.fromLanguageTag(ObvoMexAppDelegate.mDefSysLanguage);
        // If ML Kit does not support either language, the tap silently does nothing.
        if (source == null || target == null) return;
        final Translator translator = Translation.getClient(new TranslatorOptions.Builder()
                .setSourceLanguage(source).setTargetLanguage(target).build());
        // Marked as downloading before the download starts so the card can show it; on download
        // failure the flag is cleared below.
        group.setTranslationModelDownloading(true);
        setGroupDiscussionData(group);
        // The translator is closed after the translation completes or after the download fails, so
        // each path releases it.
        translator.downloadModelIfNeeded(new DownloadConditions.Builder().build())
                .addOnSuccessListener(unused -> translator.translate(group.getName())
                        .addOnCompleteListener(new DiscussionChatTranslationListener(this, group))
                        .addOnCompleteListener(t -> translator.close()))
                .addOnFailureListener(e -> {
                    translator.close();
                    group.setTranslationModelDownloading(false);
                    if (isAlive()) {
                        setGroupDiscussionData(group);
                        showWarning(R.string.warning_translation_unavailable);
                    }
                });
    }

    @Override
    protected void onMessageTranslated(DiscussionMessage message, com.google.android.gms.tasks.Task<String> task) {
        // Translations of thread messages are handed to DiscussionMessageTranslationListener with
        // this fragment.
        new DiscussionMessageTranslationListener(this, message).onComplete(task);
    }
}
