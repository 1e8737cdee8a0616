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
}
