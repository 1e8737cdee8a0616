package com.obvomex.ObvoMex.ui.fragment;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.SegueBuilder;

/**
 * A fragment that hosts a flow of child fragments in its container (R.id.content_frame).
 */
public class BaseContainerFragment extends BaseFragment {

    public SegueBuilder getSegueBuilderTo(Class<? extends Fragment> fragmentClass) {
        return getInerSegueBuilderTo(fragmentClass, R.id.content_frame);
    }

    // splash
    /** The container's own view: the frame (R.id.content_frame) its child fragments go into. */
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        android.widget.FrameLayout frame = new android.widget.FrameLayout(inflater.getContext());
        frame.setId(R.id.content_frame);
        frame.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    /** Back goes through the container's own flow first; true when a child page was closed. */
    @Override
    public boolean onBackPressed() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
