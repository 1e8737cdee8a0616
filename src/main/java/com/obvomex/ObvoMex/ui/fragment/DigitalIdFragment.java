package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A VIP member's digital ID (the profile's "Digital ID" item, app action 128): their picture,
 * name and username, the membership program and the date they joined it, and their level. The
 * arguments are the user's bundle (MainUser.toBundle()); without them, the signed-in user.
 */
public class DigitalIdFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_digital_id, container, false);
        ActionBarUtils.setTitle(getBaseActivity(), R.string.menu_digital_id);
        Object fromArgs = getArguments() == null || getArguments().isEmpty() ? null : ConversionHelper.objectFromBundle(getArguments());
        MainUser user = fromArgs instanceof MainUser ? (MainUser) fromArgs : AppSession.getInstance().getMainUser();
        if (user == null) return view;

        ImageHelper.displayAvatarImage(user.getImgUrl(), (ImageView) view.findViewById(R.id.digital_id_picture));
        ((TextView) view.findViewById(R.id.digital_id_name)).setText(user.getDisplayName());
        ((TextView) view.findViewById(R.id.digital_id_username)).setText("@" + user.getUsername());
        TextView program = view.findViewById(R.id.digital_id_program);
        if (StringUtils.isBlank(user.getInception_date())) {
            program.setText(programName(user));
        } else {
            program.setText(getString(R.string.subscription_user_age_without_age, programName(user), user.getInception_date()));
        }
        TextView level = view.findViewById(R.id.digital_id_level);
        level.setText(user.getDisplayLevel());
        level.setVisibility(StringUtils.isBlank(user.getDisplayLevel()) ? View.GONE : View.VISIBLE);
        return view;
    }

    /** The program's name (client setting), else the user's package, else "VIP" (as the profile's subscription line). */
    private static String programName(MainUser user) {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        SubscriptionControlBean controls = client == null ? null : client.getSubscription_controls();
        if (controls != null && !StringUtils.isBlank(controls.getSubscription_program_name())) return controls.getSubscription_program_name();
        if (!StringUtils.isBlank(user.getPackage_name())) return user.getPackage_name();
        return "VIP";
    }
}
