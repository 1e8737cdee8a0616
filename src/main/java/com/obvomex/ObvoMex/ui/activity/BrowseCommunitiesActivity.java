/*
 * Builds its own content frame, fetches the community categories on a background thread and puts
 * the category page into that frame; choosing categories stacks the communities page above it. The
 * onboarding flag is read from the intent once in onCreate, passed to both pages, hides the up
 * arrow and keeps back from closing the screen when only the category page remains.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Category;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.browse_communities.CategoryListFragment;
import com.obvomex.ObvoMex.ui.fragment.browse_communities.CommunitiesFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.List;

/**
 * The community browser of the umbrella app: categories first (CategoryListFragment), then the
 * communities of the chosen ones (CommunitiesFragment) to join or leave. With
 * "browse_community_show_done" it is the onboarding: at least three categories and three
 * communities, and Finish opens the feed.
 */
public class BrowseCommunitiesActivity extends BaseActivity implements CategoryListFragment.CategoryListFragmentListener {
    public static final String EXTRA_SHOW_DONE = "browse_community_show_done";
    private boolean onboarding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // getSegueBuilderTo picks R.id.content_frame when the layout has it, so this id makes both
        // pages land in this frame.
        content.setId(R.id.content_frame);
        setContentView(content);
        onboarding = getIntent().getBooleanExtra(EXTRA_SHOW_DONE, false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_browse_communities);
            getSupportActionBar().setDisplayHomeAsUpEnabled(!onboarding);
        }
        // After recreation the fragment manager restores the shown page into the frame, so
        // categories are fetched only when the frame is empty; otherwise a second category page
        // would be added.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) loadCategories();
    }

    private void loadCategories() {
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(() -> {
            final Response response = RestContext.getCommunityCategories();
            runOnUiThread(() -> {
                // The reply can come after the screen is closing or gone; the dialog and fragment
                // work is then skipped.
                if (isFinishing() || isDestroyed()) return;
                dismissProgressDialog();
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }
                // Relies on a successful category reply being a ResponseList of Category.
                @SuppressWarnings("unchecked")
                List<Category> categories = (ResponseList<Category>) response;
                Bundle args = new Bundle();
                args.putBundle(CategoryListFragment.EXTRA_CATEGORIES_WITH_COMMUNITIES,
                        ConversionHelper.bundleFromObject(categories.toArray(new Category[0])));
                args.putBoolean(CategoryListFragment.EXTRA_IS_ONBOARDING, onboarding);
                // Not added to the back stack, so the category page is the root and back at this
                // level reaches onBackPressed with an empty stack.
                getSegueBuilderTo(CategoryListFragment.class).withArgs(args).segueTo();
            });
        }, "community-categories").start();
    }

    /** The communities of the chosen categories, over the category page. */
    @Override
    public void onCategoriesSelected(List<Category> selectedCategories) {
        Bundle args = new Bundle();
        args.putBundle(CommunitiesFragment.EXTRA_ALL_CATEGORIES_BUNDLE, ConversionHelper.bundleFromObject(selectedCategories.toArray(new Category[0])));
        args.putBoolean(CommunitiesFragment.EXTRA_IS_ONBOARDING, onboarding);
        // On the back stack, so back returns to the category page with its choices.
        getSegueBuilderTo(CommunitiesFragment.class).withArgs(args).addToBackStack().segueTo();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through the same back handling below.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first pops the communities page; at the root during onboarding it does nothing, so
        // Finish is the only way on.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (!onboarding) {
            super.onBackPressed();
        }
    }
}
