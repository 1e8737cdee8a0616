/*
 * Shows a grid of categories passed in as a bundled array, lets the user toggle them by tapping,
 * and hands the chosen ones to the hosting activity when the next button is pressed. Arguments are
 * read in onCreate to fill the adapter before onCreateView binds that adapter to the grid, so the
 * view setup relies on that order. The onboarding flag controls two things: whether the info text
 * and progress bar are shown, and whether the next button needs at least three selections. Each
 * tap toggles the Category object itself, and the adapter's selected list is then read again to
 * update the progress bar and the button.
 */
package com.obvomex.ObvoMex.ui.fragment.browse_communities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Category;
import com.obvomex.ObvoMex.ui.adapter.CommunityCategoryAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class CategoryListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    //region FIELDS
    public static final String EXTRA_CATEGORIES_WITH_COMMUNITIES = "categorylist_cats_with_communities";
    public static final String EXTRA_IS_ONBOARDING = "categorylist_onboarding";
    //endregion


    //region HELPERS
    private boolean onboarding;
    /**
     * Categories decoded from the arguments; the same array fills the adapter once in onCreate.
     */
    private Category[] mCategories;
    private CommunityCategoryAdapter mCategoryAdapter;
    //endregion


    //region UI
    private GridView mGridView;
    private Button btnNext;
    private ProgressBar progressBar;
    private TextView tvInfo;

    //endregion

    public interface CategoryListFragmentListener {
        /**
         * No-op listener used when the host activity does not implement the interface, so
         * listener.get() always has a target to call.
         */
        CategoryListFragmentListener NULL = new CategoryListFragmentListener() {
            @Override
            public void onCategoriesSelected(List<Category> selectedCategories) {
            }
        };

        void onCategoriesSelected(List<Category> selectedCategories);
    }

    //region LIFECYCLE
    private WeakReference<CategoryListFragmentListener> listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Falls back to the NULL listener so the click handler can call through without a type
        // check; the weak reference does not keep the activity reachable on its own.
        if (getLifecycleActivity() instanceof CategoryListFragmentListener) {
            listener = new WeakReference<>((CategoryListFragmentListener) getLifecycleActivity());
        } else {
            listener = new WeakReference<>(CategoryListFragmentListener.NULL);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle categoriesBundle = (Bundle) getArgument(EXTRA_CATEGORIES_WITH_COMMUNITIES);
        // The categories arrive wrapped in a Bundle and are turned back into objects by
        // ConversionHelper; the cast expects that bundle to hold a Category array.
        mCategories = (Category[]) ConversionHelper.objectFromBundle(categoriesBundle);

        mCategoryAdapter = new CommunityCategoryAdapter(getLifecycleActivity());
        mCategoryAdapter.addAll(mCategories);

        onboarding = (boolean) getArgument(EXTRA_IS_ONBOARDING);

    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarUtils.setTitle(getBaseActivity(), R.string.title_browse_communities);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category_list, container, false);

        mGridView = (GridView) v.findViewById(android.R.id.list);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        btnNext = (Button) v.findViewById(R.id.btnNext);
        btnNext.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        tvInfo = (TextView) v.findViewById(R.id.tvInfo);

        mGridView.setAdapter(mCategoryAdapter);

        mGridView.setOnItemClickListener(this);
        btnNext.setOnClickListener(this);

        // Must run after btnNext is looked up, because setNextButtonState enables or disables that
        // button.
        setNextButtonState();

        // The info text and progress bar only appear during onboarding; while browsing both are
        // removed from the layout.
        if (onboarding) {
            tvInfo.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            tvInfo.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        return v;
    }

    //endregion


    //region UI EVENT HANDLING
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Category category = mCategoryAdapter.getItem(position);
        // Toggling flips this category's own selected state, which the adapter then reports
        // through getSelectedCategories.
        category.toggle();
        // The progress bar tracks how many categories are selected, e.g. tapping three different
        // tiles sets it to 3, and tapping one of them again drops it to 2.
        progressBar.setProgress(mCategoryAdapter.getSelectedCategories().size());
        setNextButtonState();
        // Redraws the grid so the tapped tile shows its new selected state.
        mCategoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext: {
                List<Category> selectedCategories = mCategoryAdapter.getSelectedCategories();
                // During onboarding the selection is passed on as is; setNextButtonState keeps the
                // button disabled below three selections.
                if (onboarding) {
                    listener.get().onCategoriesSelected(selectedCategories);
                } else {
                    // While browsing, an empty selection means every category is passed on
                    // instead, so the next screen never gets an empty list from here.
                    if (selectedCategories.size() > 0) {
                        listener.get().onCategoriesSelected(selectedCategories);
                    } else {
                        listener.get().onCategoriesSelected(mCategoryAdapter.getAllCategories());
                    }
                }
            }
            break;
        }
    }
    //endregion

    //region HELPER
    private void setNextButtonState() {
        if (onboarding) {
            // Threshold of three: with 2 selected the button stays disabled, with 3 or more it
            // becomes enabled.
            if (mCategoryAdapter.getSelectedCategories().size() < 3) {
                btnNext.setEnabled(false);
            } else {
                btnNext.setEnabled(true);
            }
        } else {
            //its always enabled on browse
            btnNext.setEnabled(true);
        }
    }
    //endregion
}
