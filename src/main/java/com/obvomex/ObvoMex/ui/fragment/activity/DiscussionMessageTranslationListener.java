/*
 * Completion callback for a translation task on a discussion message. On success it stores the
 * translated text and marks the message translated; on failure it only logs the exception.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.obvomex.ObvoMex.dao.DiscussionMessage;

class DiscussionMessageTranslationListener implements OnCompleteListener<String> {
    final DiscussionChatFragmentwithCardUi fragment;
    final DiscussionMessage item;

    DiscussionMessageTranslationListener(DiscussionChatFragmentwithCardUi fragment, DiscussionMessage item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onComplete(Task<String> task) {

        if (task.isSuccessful()) {
            item.setTranslatedText(task.getResult());
            item.setTranslated(true);
        } else {
            Log.e("Language translation", task.getException().toString());
        }

        // Cleared on both outcomes, then the fragment's adapter redraws so the row shows the new
        // state.
        item.setTranslationModelDownloading(false);
        fragment.mAdapter.notifyDataSetChanged();
    }
}
