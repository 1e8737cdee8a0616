/*
 * Shows the album browser: a pager of two or three album pages (suggested, sorted, and favourites
 * when enabled), selected only through a tab view, under a custom action-bar header, with an
 * optional right-hand genre drawer taken from the host activity's layout. onCreateView runs
 * bindScreen, which reads the starting tab from the arguments, builds the header and wires the
 * pager; when genres are enabled it then places AapNavigationFragment in the activity's right
 * drawer container. Opening the drawer loads the saved genre selection and swaps in a Done header.
 * Closing it after an open or a Done tap stores the selection in SharedPref, writes the current
 * tab back into the arguments and asks the activity to relaunch the album tab. Each page registers
 * itself in hashMap by position so page changes can notify it, and the drawer listener is attached
 * only between onResume and onPause.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.custom.NonSwipableViewPager;
import com.obvomex.ObvoMex.ui.fragment.activity.AapNavigationFragment;
import com.obvomex.ObvoMex.ui.widget.AAPAlbumTabView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CustomCenterTextActionBar;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.HashMap;
import java.util.Set;

/**
 * Acts as the click listener for header views, as the drawer listener and as the tab-click
 * callback, so all three kinds of events meet in this one instance.
 */
public class AapAlbumParentFragment extends BaseFragment implements View.OnClickListener,
        DrawerLayout.DrawerListener, AAPAlbumTabView.TabViewClickListener {

    private AAPAlbumTabView tabView;
    /**
     * Argument key; when true, openDrawerIfRequired opens the genre drawer once and then sets it
     * back to false.
     */
    public static final String DO_OPEN_GENER = "openGener";
    /**
     * Swiping is disabled in initView, so this pager changes page only through tabView clicks or
     * setCurrentItem.
     */
    protected NonSwipableViewPager aapViewpager;
    /**
     * Reset in onCreateView so that onCreateOptionsMenu invalidates the header once per created
     * view, not on every menu rebuild.
     */
    private boolean isToolbarAlreadyAligned;
    /**
     * Header built by setCustomActionBar; setCustomActionBarOnOpenDrawer uses a local of the same
     * name, so this field keeps the album header while the Done header is shown.
     */
    private CustomCenterTextActionBar view;
    private DrawerLayout mDrawerLayout;
    private FrameLayout navDrawerContainerLayout;
    private AapNavigationFragment aapNavigationFragment;
    /**
     * Argument key read in bindScreen and rewritten in onDrawerClosed, so the relaunched screen
     * opens on the tab the user left.
     */
    private static final String TAB_POSITION = "tab_position";
    /**
     * Static, so its value is shared by every instance; it is set when the drawer opens or Done is
     * tapped and is cleared in onDrawerClosed after the genre selection is saved.
     */
    private static boolean isDoneClicked;
    private int intialTabPosition;
    private PagerAdapter pagerAdapter;
    public boolean isFavListUpdated;
    /**
     * Keys are page positions as strings ("0", "1", "2"); getItem fills it and onPageSelected
     * reads it to notify the selected page.
     */
    public HashMap<String, Fragment> hashMap;

    /**
     * pagerContainer and fragmentContainer are swapped by addPlayerChildFragment: the pager is
     * shown first, and the player container only after a player is requested.
     */
    private View pagerContainer;
    private View fragmentContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's own layout parameters from XML are not resolved
        // against the container.
        View root_view = inflater.inflate(R.layout.activity_aap_album, null);
        // Needed so that onCreateOptionsMenu is called, which is where the header gets its one
        // invalidation.
        setHasOptionsMenu(true);
        isToolbarAlreadyAligned = false;
        bindScreen(root_view);

        // The drawer belongs to the activity layout, so it is looked up through the activity; if
        // the activity has none, mDrawerLayout stays null and every drawer path in this class is
        // skipped.
        if (AppSession.getInstance().getObvoMexClient().isGenre_enable()) {
            mDrawerLayout = (DrawerLayout) getLifecycleActivity().findViewById(R.id.drawerLayout);
            if (mDrawerLayout != null) {
                navDrawerContainerLayout = (FrameLayout) getLifecycleActivity().findViewById(R.id.navDrawerContainerLayoutRight);
                navDrawerContainerLayout.setBackgroundColor(Color.WHITE);
                // Reuses the navigation fragment already held in the field when the view is
                // recreated, instead of building a new one.
                if (aapNavigationFragment == null) {
                    aapNavigationFragment = new AapNavigationFragment();
                }
                getLifecycleActivity().getSupportFragmentManager().beginTransaction().
                        replace(R.id.navDrawerContainerLayoutRight, aapNavigationFragment).commit();
                // Full-size parameters with right gravity make the container the right-edge
                // drawer, covering the screen when open.
                DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams
                        (DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.RIGHT;
                navDrawerContainerLayout.setLayoutParams(layoutParams);
                // Only the right (genre) drawer can be opened; the left drawer stays locked shut
                // while this screen is shown.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED, Gravity.RIGHT);
                // Called only after the drawer, container and navigation fragment are set up,
                // because opening the drawer depends on them.
                openDrawerIfRequired();
            }
        }
        return root_view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // view is null when setCustomActionBar failed before creating the header; the flag keeps
        // later menu rebuilds from invalidating it again.
        if (view != null && !isToolbarAlreadyAligned) {
            view.invalidateActionBar();
            isToolbarAlreadyAligned = true;
        }
    }

    /**
     * Opens the genre drawer when the arguments ask for it, then calls onDrawerOpened itself after
     * 100 ms instead of relying on the listener, which is attached only in onResume. Setting the
     * argument back to false keeps a recreated view from opening the drawer again.
     */
    private void openDrawerIfRequired() {
        if (mDrawerLayout != null && getArguments() != null
                && getArguments().getBoolean(DO_OPEN_GENER)) {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDrawerOpened(mDrawerLayout);
                }
            }, 100);
            getArguments().putBoolean(DO_OPEN_GENER, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so drawer events reach this fragment only while
        // it is resumed.
        if (mDrawerLayout != null) {
            mDrawerLayout.addDrawerListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDrawerLayout != null) {
            mDrawerLayout.removeDrawerListener(this);
        }
    }

    private void bindScreen(View root_view) {
        // The arguments must be non-null here; the tab defaults to 0 when none was saved. hashMap
        // is created before initView because setting the adapter there can already call getItem,
        // which writes into the map.
        intialTabPosition = getArguments().getInt(TAB_POSITION, 0);

        setCustomActionBar();
        hashMap = new HashMap<>();
        initView(root_view);
    }

    /**
     * Builds a separate header with a visible Done label (tvEdit) that routes to onClick, and
     * removes the search view. It requires the host to be an AdvanceAudioPlayerActivity. The
     * Toolbar insets are zeroed so the custom view spans the full width.
     */
    private void setCustomActionBarOnOpenDrawer() {
        if (getBaseActivity() == null) return;
        CustomCenterTextActionBar view =
                new CustomCenterTextActionBar(getContext(), R.layout.aap_custom_action_bar_center_text);
        ActionBarUtils.setCustomView((AdvanceAudioPlayerActivity) getLifecycleActivity(), view);
        ActionBarUtils.setDisplayShowCustomEnabled((AdvanceAudioPlayerActivity) getLifecycleActivity(), true);
        ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle((AdvanceAudioPlayerActivity) getLifecycleActivity(), "");
        ImageView logoImage = (ImageView) view.findViewById(R.id.custom_header_logo);
        if (logoImage != null) {
            logoImage.setVisibility(View.GONE);
        }
        if (view.findViewById(R.id.tvEdit) != null) {
            ((TextView) view.findViewById(R.id.tvEdit)).setText(getString(R.string.title_done));
            view.findViewById(R.id.tvEdit).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tvEdit).setOnClickListener(this);
        }

        view.findViewById(R.id.home_button_feeds).setBackgroundColor(Color.BLACK);
        if (getLifecycleActivity() != null) {
            ((AdvanceAudioPlayerActivity) getLifecycleActivity()).removeSearchView();
        }
        AppUtils.setTextColorOnToggle(getContext(), view.findViewById(R.id.tvEdit));
        AppUtils.changeHeaderBackgroundFromApi(getContext(), view.findViewById(R.id.home_button_feeds));
        AppUtils.setHomeAndMenuOptions(view, AapAlbumParentFragment.this, getLifecycleActivity());
    }

    /**
     * Every step sits in one try block, so a missing view or a failed lookup only logs and leaves
     * the header partly set up. The genre filter shows the client's genre label and icon.
     */
    private void setCustomActionBar() {
        try {
            ParentBaseActivity activity = getBaseActivity();
            view = new CustomCenterTextActionBar(getContext(), R.layout.custom_action_bar_playlist_center_text);
            ActionBarUtils.setCustomView(activity, this.view);
            ActionBarUtils.setDisplayShowCustomEnabled(activity, true);
            ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
            ActionBarUtils.setTitle(activity, "");
            ActionBarUtils.setCustomHeaderTitle(activity, AppUtils.getAlbumPluralDynamicName(getContext()), true);

            ImageView backBtn = (ImageView) view.findViewById(R.id.toolbar_btn_back);
            backBtn.setImageResource(R.drawable.back_down);
            AppUtils.setHomeAndMenuOptions(view, this, getLifecycleActivity());
            View logoImage = view.findViewById(R.id.custom_header_logo);
            LinearLayout linearLayout = view.findViewById(R.id.linearGenereFilter);
            TextView textView = view.findViewById(R.id.tvGenereFilter);
            ImageView imageView = view.findViewById(R.id.ivGenereFilter);
            // White is the base tint; the genre branch below replaces it with the primary colour
            // or the default header tint.
            imageView.setColorFilter(Color.parseColor("#ffffff"));
            if (AppSession.getInstance().getObvoMexClient().isGenre_enable()) {
                linearLayout.setVisibility(View.VISIBLE);
                textView.setText(AppSession.getInstance().getObvoMexClient().getGenre());
                ImageHelper.displayAapGenreIcon(AppSession.getInstance().getObvoMexClient().getGenre_icon(),
                        imageView);
                Set<String> selectedGenre = SharedPref.getInstance(getLifecycleActivity()).getSelectedGenre();

                // The filter is shown as active, in the primary colour, only when a non-empty
                // selection leaves some genres out. For example, {rock} out of {rock, jazz} is
                // highlighted, while an empty set or {rock, jazz} gets the default colours.
                if (selectedGenre != null && selectedGenre.size() > 0 && !AppUtils.isAllSelected(AppDelegate.getInstance().getGenreItemList(), selectedGenre)) {
                    imageView.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
                    textView.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                } else {
                    AppUtils.changeHeaderImageViewTintColor(getContext(), imageView);
                    AppUtils.setTextColorOnToggle(getContext(), textView);
                }
            } else {
                linearLayout.setVisibility(View.GONE);
            }
            // The listener is attached even when the filter is hidden; onClick still checks
            // mDrawerLayout before opening anything.
            linearLayout.setOnClickListener(this);
            logoImage.setVisibility(View.GONE);
            view.findViewById(R.id.image_container).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.home_button_feeds).setBackgroundColor(Color.BLACK);
            AppUtils.changeHeaderImageViewTintColor(getContext(), backBtn);
            AppUtils.changeHeaderBackgroundFromApi(getContext(), view.findViewById(R.id.home_button_feeds));
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Back removes the screen. The genre filter opens the drawer and swaps the header. Done
        // sets isDoneClicked before closing, so onDrawerClosed commits the selection.
        switch (v.getId()) {
            case R.id.toolbar_btn_back:
                removeScreen();
                break;
            case R.id.linearGenereFilter:
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                    actionBarOnOpenDrawer();
                }
                break;
            case R.id.tvEdit:
                if (mDrawerLayout != null) {
                    isDoneClicked = true;
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    actionBarOnCloseDrawer();
                }
                break;
        }
    }

    /**
     * Only puts the search view back; the album header is rebuilt when the activity relaunches the
     * album tab.
     */
    private void actionBarOnCloseDrawer() {
        if (getLifecycleActivity() != null) {
            ((AdvanceAudioPlayerActivity) getLifecycleActivity()).addSearchView();
        }
    }

    private void actionBarOnOpenDrawer() {
        if (getLifecycleActivity() != null) {
            ((AdvanceAudioPlayerActivity) getLifecycleActivity()).removeSearchView();
        }
        setCustomActionBarOnOpenDrawer();
    }

    /**
     * An AdvanceAudioPlayerActivity host removes the screen its own way; any other host is
     * finished.
     */
    private void removeScreen() {
        if(getLifecycleActivity() != null && getLifecycleActivity() instanceof AdvanceAudioPlayerActivity){
            ((AdvanceAudioPlayerActivity)getLifecycleActivity()).removeScreen();
        }else if(getLifecycleActivity() != null){
            getLifecycleActivity().finish();
        }
    }

    /**
     * The background colour from the settings goes through Color.parseColor, which throws on a
     * malformed value. When the settings are null, the layout's own backgrounds stay.
     */
    private void initView(View view) {
        pagerContainer = view.findViewById(R.id.main_container);
        fragmentContainer = view.findViewById(R.id.fragmentContainerLayout);
        fragmentContainer.setVisibility(View.GONE);

        aapViewpager = (NonSwipableViewPager) view.findViewById(R.id.aap_viewpager);
        AapSetting aapSetting = AppUtils.getAapSetting();
        if (aapSetting != null) {
            if (!StringUtils.isBlank(aapSetting.getAap_bck_color())) {
                view.findViewById(R.id.root_layout).setBackgroundColor(Color.parseColor(aapSetting.getAap_bck_color()));
                aapViewpager.setBackgroundColor(Color.parseColor(aapSetting.getAap_bck_color()));
            } else {
                view.findViewById(R.id.root_layout).setBackgroundColor(Color.WHITE);
                aapViewpager.setBackgroundColor(Color.WHITE);
            }
        }
        tabView = (AAPAlbumTabView) view.findViewById(R.id.aap_tab);
        // Paging off and NoPageTransformer together mean tab changes show no swipe or slide.
        aapViewpager.setPagingEnabled(false);
        aapViewpager.setPageTransformer(false, new NoPageTransformer());
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        aapViewpager.setAdapter(pagerAdapter);

        // The favourites tab sits at index 2 and uses the same isFavriteEnabled check as getCount,
        // so the tab row and the page count agree.
        if (isFavriteEnabled()) {
            tabView.setIsFavouriteVisible(true);
            tabView.setTabTitle(AppUtils.getFavDynamicName(getContext()), 2);
        } else {
            tabView.setIsFavouriteVisible(false);
            tabView.hideFavTab();
        }
        tabView.setOnToggleViewClick(this);
        tabView.setSelectedTab(intialTabPosition);
        aapViewpager.setCurrentItem(intialTabPosition);

        // This setter replaces any earlier listener rather than adding one.
        aapViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A position with no registered page, or a page that does not implement
                // OnFragmentChangedListener, throws here; the exception is only logged.
                try {
                    ((OnFragmentChangedListener) hashMap.get(position + "")).onFragmentChanged();
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Any failure while reading the setting, such as null settings, counts as favourites disabled.
     */
    private boolean isFavriteEnabled() {
        try {
            return AppUtils.getAapSetting().is_favorites();
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /**
     * Pushes the saved genre selection into the drawer list. It also sets isDoneClicked, so any
     * later close commits the selection, not only a Done tap.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        if (aapNavigationFragment != null) {
            aapNavigationFragment.setSelectedList(SharedPref.getInstance(getContext()).getSelectedGenre());
        }
        isDoneClicked = true;
        actionBarOnOpenDrawer();
    }

    /**
     * When the flag is set, saves the drawer's selection, clears the flag, stores the current page
     * as the starting tab and has the activity relaunch the album tab. For example, closing while
     * on favourites stores 2, and the rebuilt screen's bindScreen opens on 2. The search view is
     * restored in every case.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        if (isDoneClicked) {
            SharedPref.getInstance(getContext())
                    .setSelectedGenre(aapNavigationFragment.getSelectedList());
            isDoneClicked = false;
            aapViewpager.setCurrentItem(aapViewpager.getCurrentItem());
            getArguments().putInt(TAB_POSITION, aapViewpager.getCurrentItem());
            if(getLifecycleActivity() != null) {
                ((AdvanceAudioPlayerActivity) getLifecycleActivity()).launchWithAlbumTab();
            }
        }
        actionBarOnCloseDrawer();
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onTabViewClick(int index) {
        switch (index) {
            case 2:
                if (isFavriteEnabled()) {
                    isGuest();
                }
                break;
        }
        // Because swiping is disabled, the pager follows the clicked tab index directly.
        aapViewpager.setCurrentItem(index);
    }

    /**
     * Returns false when the session or its user cannot be read.
     */
    private boolean isGuest() {
        boolean isGuest = false;
        try {
            isGuest = AppSession.getInstance().getMainUser().isGuest();
        } catch (Exception e) {
        }
        return isGuest;
    }

    /**
     * Implemented by the album pages so they are told when they become the selected page.
     */
    public interface OnFragmentChangedListener {
        void onFragmentChanged();
    }

    /**
     * Hands the login requirement to the activity's guest-user check, which shows a warning.
     */
    @Override
    public void onLoginRequired() {
        getBaseActivity().checkGuestUserWithWarning();
    }

    /**
     * With the default item position left unchanged, existing pages are kept; the call mainly
     * picks up a new page count, for example after favourites are switched on or off.
     */
    public void notifyPagerAdapter() {
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The message is the no_audio_available format filled with the plural song name.
     */
    public void showEmptySongAlert() {
        String message;
        message = String.format(getString(R.string.no_audio_available), AppUtils.getSongPluralName(getContext()));
        getBaseActivity().showDialogWithOneButton(message);
    }

    /**
     * Uses the child fragment manager, so the pages are nested inside this fragment and share its
     * lifecycle.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);

        }

        @Override
        public int getCount() {
            // The count is 3 when favourites are enabled and 2 otherwise, including when the check
            // fails.
            try {
                if (isFavriteEnabled()) {
                    return 3;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new page, gives it a reference back to this fragment and replaces
            // any earlier hashMap entry for that position; positions outside 0 to 2 return null.
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new SuggestedAlbumFragment();
                    ((SuggestedAlbumFragment) fragment).setParentFragment(AapAlbumParentFragment.this);
                    hashMap.put("0", fragment);
                    return fragment;
                case 1:
                    fragment = new SortedAlbumFragment();
                    ((SortedAlbumFragment) fragment).setParentFragment(AapAlbumParentFragment.this);
                    hashMap.put("1", fragment);
                    return fragment;
                case 2:
                    fragment = new FavouriteAlbumFragmentWithGenre();
                    ((FavouriteAlbumFragmentWithGenre) fragment).setParentFragment(AapAlbumParentFragment.this);
                    hashMap.put("2", fragment);
                    return fragment;
            }
            return null;
        }

    }

    /**
     * Does nothing when the fragment is no longer alive. The favourites label falls back to the
     * string resource unless the client setting is non-null, non-empty and not the text "null".
     */
    public void askUserConfirmation(DialogInterface.OnClickListener yesClickListener) {
        if (!isAlive())
            return;
        String favName = getString(R.string.fav_text_plural);
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().
                getObvoMexClient().getAap_setting() != null &&
                AppSession.getInstance().getObvoMexClient().getAap_setting()
                        .getFavorites() != null
                && !AppSession.getInstance().getObvoMexClient().getAap_setting().getFavorites().equalsIgnoreCase("null")
                && !AppSession.getInstance().getObvoMexClient().getAap_setting().getFavorites().isEmpty()) {
            favName = AppSession.getInstance().getObvoMexClient().getAap_setting().getFavorites();
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getLifecycleActivity())
                .setTitle(R.string.client_name)
                .setMessage(getString(R.string.msg_remove_fav, favName));
        // Cannot be dismissed by tapping outside; No only closes the dialog.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.button_yes, yesClickListener);
        alertDialogBuilder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
        // The buttons exist only after show(), which is why they are looked up and coloured
        // afterwards.
        Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btnPositive != null) {
            btnPositive.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
        if (btnNegative != null)
            btnNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

    }

    // Scrolls each page back against the default slide so tabs switch without a swipe animation
    private class NoPageTransformer implements ViewPager.PageTransformer {
        /**
         * Both branches set scrollX to width × position. For a width of 1080, position -0.5 gives
         * -540 and 0.5 gives 540, which offsets the pager's translation so the page stays in
         * place.
         */
        @Override
        public void transformPage(View view, float position) {
            if (position < 0) {
                view.setScrollX((int) ((float) (view.getWidth()) * position));
            } else if (position > 0) {
                view.setScrollX(-(int) ((float) (view.getWidth()) * -position));
            } else {
                view.setScrollX(0);
            }
        }
    }

    /**
     * Hides the pager, shows the player container, then asks the activity to open the player with
     * the bundle, closing any open player first.
     */
    public void addPlayerChildFragment(Bundle bundle) {
        fragmentContainer.setVisibility(View.VISIBLE);
        pagerContainer.setVisibility(View.GONE);
        moveToPlayerTab(bundle, true);
    }

    /**
     * Returns without doing anything when the fragment is detached or the host is not an
     * AdvanceAudioPlayerActivity.
     */
    private void moveToPlayerTab(Bundle bundle, boolean closeBeforeOpen) {

        FragmentActivity activity = getLifecycleActivity();

        if (activity == null) {
            return;
        }

        if (!(activity instanceof AdvanceAudioPlayerActivity)) {
            return;
        }
        AdvanceAudioPlayerActivity advanceAudioPlayerActivity = (AdvanceAudioPlayerActivity) activity;
        if (advanceAudioPlayerActivity != null) {
            advanceAudioPlayerActivity.launchPlayerWithBundle(bundle, closeBeforeOpen);
        }

    }
}
