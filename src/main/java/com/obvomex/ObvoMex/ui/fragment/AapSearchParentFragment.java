package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;

/**
 * The song search shown over the audio player's tabs: it holds the results list (AapSearchFragment)
 * and opens the player on a chosen song.
 */
public class AapSearchParentFragment extends BaseFragment {

    /** Pages that must react when they come to the front. */
    public interface OnFragmentChangedListener {
        void onFragmentChanged();
    }

    private static final String TAG_RESULTS = "aap_search_results";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aap_search_parent, container, false);
        if (savedInstanceState == null) {
            AapSearchFragment results = new AapSearchFragment();
            results.setParentFragment(this);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.search_child_container, results, TAG_RESULTS)
                    .commit();
        }
        return view;
    }

    /** Runs a new query in the results list. */
    public void searchCall(String query) {
        Fragment results = getChildFragmentManager().findFragmentByTag(TAG_RESULTS);
        if (results instanceof AapSearchFragment) ((AapSearchFragment) results).searchCall(query);
    }

    /**
     * Opens the player on what the bundle names; with closeBeforeOpen the search closes first.
     */
    public void moveToPlayerTab(Bundle bundle, boolean closeBeforeOpen) {
        if (getLifecycleActivity() instanceof AdvanceAudioPlayerActivity) {
            ((AdvanceAudioPlayerActivity) getLifecycleActivity()).launchPlayerWithBundle(bundle, closeBeforeOpen);
        }
    }
}
