/*
 * Lets the signed-in user change their username, email, password and bio by sending an UpdateUser
 * request for their own id. A click on the create button runs updateAccount, which fills a
 * RequestBuilder from the four fields and sends the request tagged TAG_UPDATE_USER. The result
 * reaches mApiListener, which is registered only between onStart and onStop. On success,
 * onUpdateUser stores the returned user and restarts the session with this fragment as the
 * listener, and sessionReady then closes the activity. The sign-in link instead opens
 * SplashActivity with its login form and closes this activity.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;

import java.util.List;

public class CreateAccountSimpleFragment extends BaseFragment implements View.OnClickListener, AppDelegate.SessionListener {

    /**
     * The same constant is used when sending the update request and when mApiListener subscribes,
     * so the two must stay equal for the result to arrive here.
     */
    private static final String TAG_UPDATE_USER = "CreateAccountSimpleFragment_UPDATE_USER";

    private EditText username;
    private EditText password;
    private EditText email;
    private EditText profile;
    private Button create_account;
    private TextView signIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onOptionsItemSelected is not called, so the up/home
        // handling below would never run.
        setHasOptionsMenu(true);

        ActionBarUtils.setTitle(getBaseActivity(), R.string.create_account);
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_createaccount_simple, container, false);

        username   = (EditText) view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.username);
        password   = (EditText) view.findViewById(R.id.password);
        email      = (EditText) view.findViewById(R.id.email);
        profile    = (EditText) view.findViewById(R.id.profile);
        create_account = (Button) view.findViewById(R.id.create_account);
        AppUtils.changeDrawableSolidColor(getContext(), create_account.getBackground());

        signIn = (TextView) view.findViewById(R.id.link_sign_in);

        create_account.setOnClickListener(this);
        signIn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop so the listener is not left registered with the
        // shared API client after the fragment stops.
        AppDelegate.getAPIClient().registerListener(mApiListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the whole hosting activity rather than stepping back inside it.
                getBaseActivity().finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The progress dialog stays up through the session restart and is dismissed in sessionReady;
     * the old user is invalidated before the new one is stored, then startSession reports back
     * through this SessionListener.
     */
    private void onUpdateUser(MainUser updatedUser) {

        showProgressDialog(R.string.dialog_msg_wait);
        AppDelegate.getInstance().invalidateCurrentUser();
        AppDelegate.getUserManager().setUser(updatedUser);
        AppDelegate.getInstance().startSession(this);
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        if (viewId == R.id.link_sign_in) {
            // The boolean extra asks the splash screen to open on its login form; finishing this
            // activity keeps it off the back stack.
            startActivity(new Intent(getLifecycleActivity(), SplashActivity.class).putExtra("SplashContainerFragmentShowLoginForm", true));
            getLifecycleActivity().finish();

        } else if (viewId == R.id.create_account) {
            updateAccount();
        }
    }

    /**
     * The path id comes from the stored current user, so a user must exist. If building the
     * request throws ErrorFilling, it is never sent, no progress dialog is shown, the keyboard
     * stays up, and a warning appears instead.
     */
    private void updateAccount() {
        try {

            MainUser user = AppDelegate.getUserManager().getUser();
            RequestBuilder.UserBuilder builder = RequestBuilder.getUserBuilder();
            builder.setPathIds(user.getId());
            builder.setUsername(getContext(), username.getText());
            builder.setEmail(getContext(), email.getText());
            builder.setPassword(getContext(), password.getText());
            builder.setBio(getContext(), profile.getText());

            AppDelegate.getAPIClient().request(RequestType.UpdateUser, builder.build(), TAG_UPDATE_USER);
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getLifecycleActivity());

        } catch (ErrorFilling f) {
            handleErrorFilling(f);
        }

    }

    private void handleErrorFilling(ErrorFilling f) {

        List<InvalidData> errors = f.getErrors();
        // Only a list holding exactly one error with id 50 gets the password warning; an empty
        // list, several errors or any other id gets the general form warning.
        if (errors.size() == 1 && errors.get(0).getErrorId() == 50) {
            super.showWarningDialog(R.string.warning_msg_user_form_password_error);
        } else {
            super.showWarningDialog(R.string.warning_msg_user_form_filling_error);
        }
    }

    private final SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner() {

        @Override
        protected void init() {
            addSubscription(TAG_UPDATE_USER);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {

            // The dialog is dismissed for every tagged result, whatever its request type, before
            // the type is checked.
            dismissProgressDialog();

            RequestType requestType = response.getRequestType();
            switch (requestType) {
                case UpdateUser:
                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        // A successful UpdateUser response is cast straight to MainUser, so such
                        // responses must be MainUser instances.
                        onUpdateUser((MainUser) response);
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    break;

                default:
                    dismissProgressDialog();
                    break;
            }
        }
    };

    @Override
    public void sessionReady() {
        // Final step of the update: the session built from the new user is ready, so the wait
        // dialog goes and the activity closes.
        dismissProgressDialog();
        getBaseActivity().finish();
    }

    @Override
    public void onApiError(Response response) {
        getBaseActivity().showResponseError(response);
    }

    /**
     * The remaining SessionListener callbacks are empty, so this fragment reacts only to
     * sessionReady and onApiError.
     */
    @Override
    public void checkHandleOfflineSupport() {

    }

    @Override
    public void communityReady(Community community) {

    }

    @Override
    public void loginRequired() {

    }

    @Override
    public void userBlocked(MainUser newUser) {

    }

    @Override
    public void userReady(MainUser currentUser) {

    }
}
