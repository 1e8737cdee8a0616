/*
 * Completion callback for a translation task on a group discussion item. On success it stores the
 * translated text and marks the item translated; on failure it logs the exception.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.obvomex.ObvoMex.api.model.response.Group;

class DiscussionChatTranslationListener implements OnCompleteListener<String> {
    final DiscussionChatFragmentwithCardUi fragment;
    final Group item;

    DiscussionChatTranslationListener(DiscussionChatFragmentwithCardUi fragment, Group item) {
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

        // Cleared on both paths so the item does not stay marked as downloading. The item is then
        // handed back to the fragment.
        item.setTranslationModelDownloading(false);
        fragment.setGroupDiscussionData(item);
    }
}
