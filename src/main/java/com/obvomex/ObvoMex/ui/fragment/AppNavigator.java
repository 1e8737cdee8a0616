package com.obvomex.ObvoMex.ui.fragment;

import androidx.fragment.app.Fragment;

/**
 * What a screen's host does for the fragments in it: told when the content fragment changes, and
 * asked to show an app action (a numbered screen with its data).
 */
public interface AppNavigator {
    AppNavigator NULL = new AppNavigator() {
        @Override
        public void onContentFragmentChanged(Fragment fragment) {
        }

        @Override
        public void onShowAppAction(int action, Object data) {
        }
    };

    void onContentFragmentChanged(Fragment fragment);

    void onShowAppAction(int action, Object data);
}
