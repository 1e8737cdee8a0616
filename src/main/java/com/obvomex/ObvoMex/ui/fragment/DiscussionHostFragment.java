/*
 * Hosts either a discussion chat or a profile screen inside one full-size container built in code.
 * It chooses between them from a string argument each time the UI updates. Static helpers write
 * that choice into a caller's bundle. Actions raised by the nested screen replace this fragment's
 * arguments with the action's data, then go up to the nearest parent fragment or activity that is
 * an AppNavigator.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.activity.DiscussionChatFragment;
import com.obvomex.ObvoMex.utils.ViewUtils;

public class DiscussionHostFragment extends BaseFragment implements AppNavigator {

    /**
     * Generated once and shared by every instance, so the container view and the segue target
     * always use the same ID.
     */
    private static final int ID = ViewUtils.generateViewId();

    private static final String ARG_KEY_SHOW_WHAT = "ARG_SHOW_WHAT";
    private static final String ARG_VAL_SHOW_INFO = "ARG_VAL_SHOW_INFO";
    private static final String ARG_VAL_SHOW_CHAT = "ARG_VAL_SHOW_CHAT";

    public DiscussionHostFragment() {
    }

    /**
     * Writes the choice into the given bundle and returns that same bundle so it can be chained. A
     * later call to the chat helper on the same bundle overwrites the choice.
     */
    public static final Bundle generateBundleForShowingInfo(Bundle bundle){
        bundle.putString(ARG_KEY_SHOW_WHAT, ARG_VAL_SHOW_INFO);
        return bundle;
    }

    public static final Bundle generateBundleForShowingChat(Bundle bundle){
        bundle.putString(ARG_KEY_SHOW_WHAT, ARG_VAL_SHOW_CHAT);
        return bundle;
    }

    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();
        // Every UI update opens the profile info if the arguments ask for it, else the chat,
        // without animation.
        Bundle args = getArguments();
        // A null bundle, a missing key or any other value all fall through to the chat.
        if (args != null && ARG_VAL_SHOW_INFO.equals(args.getString(ARG_KEY_SHOW_WHAT))) {
            showProfileInfo(false);
        } else {
            showDiscussionChat(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        // The frame takes the shared ID so both segues below can place their child fragment inside
        // it.
        layout.setId(ID);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return  layout;
    }

    private void showDiscussionChat(boolean anim) {
        // The whole argument bundle is forwarded, so the chat gets every extra key the caller set.
        // The profile segue lists the same four animations in mirrored order.
        getInerSegueBuilderTo(DiscussionChatFragment.class, ID)
                .withArgs(getArguments())
                .animate(anim)
                .setCustomAnimations(
                        R.anim.slide_in_from_bottom,
                        R.anim.slide_out_to_top,
                        R.anim.slide_in_from_top,
                        R.anim.slide_out_to_bottom).segueTo();
    }

    private void showProfileInfo(boolean anim) {
        getInerSegueBuilderTo(ProfileFragment.class, ID)
                .withArgs(getArguments())
                .animate(anim)
                .setCustomAnimations(
                        R.anim.slide_in_from_top,
                        R.anim.slide_out_to_bottom,
                        R.anim.slide_in_from_bottom,
                        R.anim.slide_out_to_top).segueTo();
    }

    @Override
    public void onContentFragmentChanged(Fragment frag) {
        // when nested fragment is changed
    }

    @Override
    public void onShowAppAction(int action, Object data) {
        // when nested fragment interacts and demand to move forward
        getArguments().clear();
        // Replacing rather than merging drops every old key, including the show-what choice unless
        // data carries it. The next onUpdateUI therefore picks its screen from the action's data.
        // data must be a Bundle or the cast throws.
        getArguments().putAll((Bundle) data);
        // A parent fragment takes precedence over the activity. If neither implements
        // AppNavigator, the action stops here.
        if (getParentFragment() instanceof AppNavigator){
            ((AppNavigator) getParentFragment()).onShowAppAction(action, data);
        }else if (getLifecycleActivity() instanceof AppNavigator){
            ((AppNavigator) getLifecycleActivity()).onShowAppAction(action, data);
        }
    }
}
