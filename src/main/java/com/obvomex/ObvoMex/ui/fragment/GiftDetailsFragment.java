/*
 * Builds a read-only gift screen entirely from the fragment's arguments. The swag and sender
 * bundles are turned back into objects through ConversionHelper.objectFromBundle, while the date
 * and message are read as plain strings. Each part is drawn or hidden on its own, so a gift with
 * only some arguments still shows what it has. The one interaction is a tap on the sender line,
 * which opens that user's profile.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.SimpleSwagContent;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import org.joda.time.DateTime;

import java.text.DateFormat;

/**
 * A gift the user received (a gift notification opens ProfileActivity with the action
 * ProfileActivity.ACTION_SHOW_GIFT_DETAILS): the swag's picture and name, who sent it (a tap opens
 * their profile), when, and their message. Arguments: "from" (the sender's bundle), "swag" (its
 * SimpleSwagContent bundle), "gift_date" (ISO date) and "gift_message".
 */
public class GiftDetailsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_details, container, false);
        ActionBarUtils.setTitle(getBaseActivity(), R.string.title_gift_details);
        // A fragment created without arguments gets an empty Bundle, so every lookup below finds
        // nothing instead of failing on a null Bundle.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // The type of the object that comes back decides what is drawn; anything but a
        // SimpleSwagContent leaves the picture and title as the layout has them.
        Object swag = ConversionHelper.objectFromBundle(args.getBundle("swag"));
        Object from = ConversionHelper.objectFromBundle(args.getBundle("from"));

        if (swag instanceof SimpleSwagContent) {
            ImageHelper.displayDefaultImage(((SimpleSwagContent) swag).getImageThumbUrl(), (ImageView) view.findViewById(R.id.gift_picture));
            ((TextView) view.findViewById(R.id.gift_title)).setText(((SimpleSwagContent) swag).getTitle());
        }
        TextView sender = view.findViewById(R.id.gift_from);
        // Only a GuestUser sender gets the "from" line and the tap; any other object, or none,
        // hides the line.
        if (from instanceof GuestUser) {
            final GuestUser user = (GuestUser) from;
            sender.setText(getString(R.string.label_gift_from, user.getDisplayName()));
            // The activity is looked up when the tap happens, not when the view is built.
            sender.setOnClickListener(v -> ApplicationPager.openProfile(getLifecycleActivity(), user.toBundle()));
        } else {
            sender.setVisibility(View.GONE);
        }
        TextView date = view.findViewById(R.id.gift_date);
        String when = args.getString("gift_date");
        if (StringUtils.isBlank(when)) {
            date.setVisibility(View.GONE);
        } else {
            // Joda parses the ISO string with its time and offset, and only the day is kept,
            // formatted in the device locale's medium style.
            date.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new DateTime(when).toDate()));
        }
        TextView message = view.findViewById(R.id.gift_message);
        String text = args.getString("gift_message");
        // The text is set even when blank, and the next line then hides the view.
        message.setText(text);
        message.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
        return view;
    }
}
