/*
 * Hosts the sign-in flow inside a child fragment container. onStart pushes the splash screen when
 * the container is empty. The splash callbacks then push the user form in login (state 0) or
 * register (state 1) mode, or a web page for password recovery. The last login or register request
 * sets isNewUserRegister, which onRetriveNewUser later reads to choose the next activity once a
 * user is returned. A back-stack listener hides the action bar while the child back stack is empty
 * and shows it while any entry exists.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.BrowseCommunitiesActivity;
import com.obvomex.ObvoMex.ui.activity.NewUserFeedTopicSelectActivity;
import com.obvomex.ObvoMex.ui.activity.NewUserGroupSelectActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GCMUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;

import java.util.List;

public class SplashContainerFragment extends BaseContainerFragment implements FragmentManager.OnBackStackChangedListener, SplashFragment
		.SplashListener, UserFormFragment.UserFormDelegate, IDialogListener {

	public static final String TAG = "SplashContainerFragment";
	private SplashFragment splashFragment;
	/**
	 * When true, the user form replaces the splash without a back-stack entry, so back does not
	 * return to the splash and the action bar stays hidden.
	 */
	private boolean openRegisterScreen;
	/**
	 * Set true by onRegisterRequested and false by onLoginRequested; onRetriveNewUser reads it to
	 * decide whether new-user selection screens are shown.
	 */
	private boolean isNewUserRegister = false, showLoginOptionOnRegister;
	/**
	 * If Provided will be showed as Header of User Form
	 */
	private String title;
	private String userFormButtonText;

	public static final String EXTRA_SHOW_REGISTER_DIRECTLY = "SplashContainerFragmentShowRegister";
	public static final String EXTRA_SHOW_LOGINFORM = "SplashContainerFragmentShowLoginForm";
	public static final String EXTRA_IS_GUEST_SIGN_IN = "SplashContainerFragmentGuestSignIn";
	public static final String EXTRA_SHOW_LOGIN_OPTION_ON_REGISTER = "SplashContainerFragmentShowLoginOptionOnRegister";
	public static final String EXTRA_USER_FORM_TITLE = "UserFormTitle";
	public static final String EXTRA_USER_FORM_BUTTON_TEXT = "UserFormButtonText";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);


		// The bars start hidden to match the empty child back stack; onBackStackChanged shows the
		// action bar again once a screen is pushed with addToBackStack.
		AppUtils.removeToolBar(getBaseActivity());
		ActionBarUtils.hide(getBaseActivity());

		// With no arguments, both flags stay false and title stays null, so login and register
		// screens are pushed with back-stack entries.
		if (getArguments() != null) {
			openRegisterScreen = getArguments().getBoolean(EXTRA_SHOW_REGISTER_DIRECTLY, false);
			showLoginOptionOnRegister = getArguments().getBoolean(EXTRA_SHOW_LOGIN_OPTION_ON_REGISTER, false);
			title = getArguments().getString(EXTRA_USER_FORM_TITLE);
			userFormButtonText = getArguments().getString(EXTRA_USER_FORM_BUTTON_TEXT);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered here and removed in onStop, so back-stack changes only toggle the action bar
		// while this fragment is started.
		getChildFragmentManager().addOnBackStackChangedListener(this);
		// The splash is pushed only while the container is empty, so a restart keeps the page the
		// user is on. This fragment's own arguments are passed through unchanged.
		if (getChildFragmentManager().findFragmentById(R.id.content_frame) == null)
			splashFragment = (SplashFragment) getSegueBuilderTo(SplashFragment.class).animate(true).setCustomAnimations(R.anim.slide_in_from_bottom, R
						.anim.slide_out_to_top, R.anim
						.slide_in_from_top,
				R.anim.slide_out_to_bottom).withArgs(getArguments()).segueTo();
	}

	@Override
	public void onStop() {
		super.onStop();
		getChildFragmentManager().removeOnBackStackChangedListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		GCMUtils.checkPlayServices(getLifecycleActivity());
	}

	/**
	 * Drops the cached user before storing the new one in both the user manager and the session.
	 * Facebook is marked connected only when the stored "fb_id" preference is not blank.
	 */
	@Override
	public void onRetriveNewUser(final MainUser user) {
		AppDelegate.getInstance().invalidateCurrentUser();
		AppDelegate.getUserManager().setUser(user);
		AppSession.getInstance().setMainUser(user);
		String fbId = ObvomexPrefs.getAppPrefs(getLifecycleActivity()).getValueByKey("fb_id", "");
		AppDelegate.getUserManager().setFacebookConnected(!StringUtils.isBlank(fbId));
		List<Community> userCommunities = AppSession.getInstance().getMainUser().getCommunitySubscriptions();
		// An umbrella app whose user has no community subscriptions (null or empty list) must pick
		// communities first: the task is cleared and the host activity finished.
		if(Constants.IS_UMBRELLA_APP && (userCommunities == null || userCommunities.size() ==0) ) {
            Intent intent= new Intent(getLifecycleActivity(),BrowseCommunitiesActivity.class);
            intent.putExtra("browse_community_show_done",true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getLifecycleActivity().finish();
        }else{
            // The next screen is started only when this activity is the task root. Otherwise the
            // caller just receives RESULT_OK. Topic selection is checked first; group selection
            // additionally needs default group selection, active and enabled forum groups, and a
            // non-guest user; any other case opens the launcher.
            if (getLifecycleActivity().isTaskRoot()) {
                if(isNewUserRegister&& AppSession.getInstance().getObvoMexClient().isEnableNewUserFeedTopicSelection())
                    startActivity(new Intent(getLifecycleActivity(),NewUserFeedTopicSelectActivity.class));
                else if (isNewUserRegister && AppSession.getInstance().getObvoMexClient().isEnableDefaultGroupSelection()
                        && AppUtils.isGroupActive() && AppSession.getInstance().getObvoMexClient().isForumGroupsEnabled() && !AppUtils.isGuestUser()) {
                    startActivity(new Intent(getLifecycleActivity(), NewUserGroupSelectActivity.class));
                } else {
                    startActivity(new Intent(getLifecycleActivity(), AppLauncherActivity.class));
                }

            }
            // Reached whether or not a new activity was started, so the sign-in activity always
            // closes on this branch.
            getLifecycleActivity().setResult(getLifecycleActivity().RESULT_OK);
            getLifecycleActivity().finish();
        }
	}



	@Override
	public void onDialogAction(String tag, String action) {
		// Every dialog action closes the host activity, whatever its tag or action.
		getLifecycleActivity().finish();
	}

	@Override
	public void onLoginRequested() {
		Bundle args = new Bundle();
		// State 0 opens the form in login mode; onRegisterRequested uses 1 for register mode.
		args.putInt("userform_state", 0);
		if (openRegisterScreen)
			getSegueBuilderTo(UserFormFragment.class).withArgs(args).segueTo();
		else
			getSegueBuilderTo(UserFormFragment.class).withArgs(args).addToBackStack().segueTo();
		isNewUserRegister = false;
	}

	@Override
	public void onRegisterRequested() {
		Bundle args = new Bundle();
		args.putInt("userform_state", 1);
		args.putBoolean("show_login_option_on_register", showLoginOptionOnRegister);
		args.putString("user_form_title", title);
		// The register button always gets the text_register string here, whatever button text came
		// in the arguments.
		args.putString("user_form_button_text", getString(R.string.text_register));
		if (openRegisterScreen)
			getSegueBuilderTo(UserFormFragment.class).withArgs(args).segueTo();
		else
			getSegueBuilderTo(UserFormFragment.class).withArgs(args).addToBackStack().segueTo();
		isNewUserRegister = true;
	}

	@Override
	public void onForgotPaswordRequested() {
		Bundle b = new Bundle();
		// The bundled URL is the default; a non-blank URL from the client configuration takes its
		// place.
		String forgotUrl = getString(R.string.FORGOT_PASSWORD_URL);
		if(!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getForgot_password_url())) {
			forgotUrl = AppSession.getInstance().getObvoMexClient().getForgot_password_url();
		}
		b.putString("key_url", forgotUrl);
		b.putString("extra_page_title", getString(R.string.forgot_password_title));
		getSegueBuilderTo(WebViewFragment.class).withArgs(b).addToBackStack().segueTo();
	}

	@Override
	public void onGuestSignIn(MainUser mainUser) {
		// Guest sign-in follows the same path as a login, keeping whatever isNewUserRegister was
		// last set to.
		onRetriveNewUser(mainUser);
	}

	@Override
	public void onBackStackChanged() {
		// Turning the animation off makes the show and hide below take effect immediately.
		ActionBarUtils.disableShowHideAnimation(getBaseActivity());
		if (getChildFragmentManager().getBackStackEntryCount() == 0) {
			ActionBarUtils.hide(getBaseActivity());
		}
		else {
			ActionBarUtils.show(getBaseActivity());
		}
	}
}
