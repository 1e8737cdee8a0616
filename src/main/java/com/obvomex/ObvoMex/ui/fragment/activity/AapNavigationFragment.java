/*
 * Shows the app-wide genre list as a checklist and keeps the user's picks in selectedList, a set
 * of genre ids written as decimal strings. onCreateView fills the adapter from AppDelegate's genre
 * list and seeds the set from SharedPref. onItemClick toggles one id, or every id when the
 * select-all row is tapped, then passes the set back to the adapter and redraws. The tvEdit click
 * saves the set to SharedPref and returns through the hosting AdvanceAudioPlayerActivity.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem;
import com.obvomex.ObvoMex.ui.DividerItemDecoration;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.adapter.GenreAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.util.HashSet;
import java.util.Set;

public class AapNavigationFragment extends BaseFragment implements View.OnClickListener , GenreAdapter.OnItemClickListner {
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    GenreAdapter genreAdapter;
    /**
     * Ids are stored as ""+id, so genre 42 becomes "42". setSelectedList clears and refills this
     * same instance instead of replacing it.
     */
    Set<String> selectedList = new HashSet<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigation_fragment ,container,false);
        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager =new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getLifecycleActivity(), 1));
        genreAdapter = new GenreAdapter(getContext());
        genreAdapter.setOnItemClickListener(this);
        genreAdapter.addAll(AppDelegate.getInstance().getGenreItemList());

        // The saved set can be null before anything has been saved, and then the selection starts
        // empty.
        if(SharedPref.getInstance(getContext()).getSelectedGenre() != null){
            selectedList.addAll(SharedPref.getInstance(getContext()).getSelectedGenre());
        }

        // Hands the selection to the adapter before the list is attached, so saved picks show as
        // checked on first draw.
        genreAdapter.addSetSelectedList(selectedList);

        recyclerView.setAdapter(genreAdapter);
        return view;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_btn_back:
                getLifecycleActivity().finish();
                break;

            case R.id.tvEdit:
                // Saves the current picks before leaving, so the next onCreateView reloads them
                // from SharedPref.
                SharedPref.getInstance(getContext()).setSelectedGenre(selectedList);
                if(getLifecycleActivity()!=null) {
                    ((AdvanceAudioPlayerActivity) getLifecycleActivity()).addSearchView();

                }
                ((AdvanceAudioPlayerActivity) getLifecycleActivity()).popBackStackFragment();
                break;

        }
    }


    @Override
    public void onItemClick(View v, int n) {
        // id 1001 is the "select all" entry
        if(((GenreItem) genreAdapter.getItems().get(n)).getId() == 1001){
            // Sets the direction of the bulk toggle: if every genre is already picked the loop
            // removes them all, otherwise it adds them all. The 1001 row itself is skipped, so its
            // id never enters the set.
            boolean isAllSelected = AppUtils.isAllSelected(genreAdapter.getItems(),selectedList);
            for(int i = 0 ;i < genreAdapter.getItems().size() ;i++){
                if(((GenreItem) genreAdapter.getItems().get(i)).getId() != 1001){
                    if(isAllSelected){
                        selectedList.remove(""+((GenreItem) genreAdapter.getItems().get(i)).getId() );
                    } else {
                        selectedList.add(""+((GenreItem) genreAdapter.getItems().get(i)).getId() );
                    }

                }
            }
            genreAdapter.addSetSelectedList(selectedList);

            genreAdapter.notifyDataSetChanged();
        }else {

            // A plain row flips its own id: tapping genre 7 adds "7" if it is absent and removes
            // it if it is present.
            if (selectedList.contains(""+((GenreItem) genreAdapter.getItems().get(n)).getId() )) {
                selectedList.remove(""+((GenreItem) genreAdapter.getItems().get(n)).getId() );
            } else {
                selectedList.add(""+((GenreItem) genreAdapter.getItems().get(n)).getId() );
            }

            genreAdapter.addSetSelectedList(selectedList);
            genreAdapter.notifyDataSetChanged();

        }
    }


    public Set<String> getSelectedList() {
        return selectedList;
    }

    /**
     * Replaces the selection from outside, and a null argument leaves it empty. genreAdapter is
     * created in onCreateView, so this needs the view to exist first.
     */
    public void setSelectedList(Set<String> selectedList) {
        this.selectedList.clear();
        genreAdapter.notifyDataSetChanged();
        if(selectedList != null){
            this.selectedList.addAll(selectedList);
        }

        genreAdapter.addSetSelectedList(this.selectedList);

        genreAdapter.notifyDataSetChanged();
    }
}
