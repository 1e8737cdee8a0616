/*
 * Binds one row of a conversation or notification list: the constructor looks up the row's views
 * once, and the paint methods fill them in. paintDiscussionView, paintView and paintViewMessage
 * each draw the body through MakeMojiProxy when it is enabled, fall back to plain text on any
 * exception, and write a relative time into mTime. markRead and markUnread restyle only the other
 * user's name. handleLockIcon shows or hides the lock overlay from session and feed settings.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.obvomex.GoodIsTheNewCool.R;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;

import java.util.Date;

public class ConversationItem {

	private TextView another_user_name;
	private TextView mTitle, mTime, mNoOfMessage;
	private ImageView mMessageImage, mMore, mBadge;

	/**
	 * The more button is hidden here, so a caller that wants it must show it through
	 * getMoreButton.
	 */
	public ConversationItem(View av) {
		mTitle = (TextView) av.findViewById(R.id.message_text);
		mMessageImage = (ImageView) av.findViewById(R.id.user_avatar);
		mMore = (ImageView) av.findViewById(R.id.message_more);
		mTime = (TextView) av.findViewById(R.id.message_time);
        mBadge = av.findViewById(com.obvomex.ObvoMex.R.id.user_badge);
		mNoOfMessage = (TextView) av.findViewById(R.id.no_of_message_text);
		another_user_name = av.findViewById(com.obvomex.ObvoMex.R.id.another_user_name);
		flLocked = av.findViewById(R.id.fl_locked);
		ivLocked = av.findViewById(R.id.iv_locked);
		mMore.setVisibility(View.GONE);		
	}

	public final ImageView getMessageImage() {
		return mMessageImage;
	}

	public final ImageView getMoreButton() {
		return mMore;
	}

	public ImageView getBadge() {
		return mBadge;
	}

	/**
	 * Format strings whose %s placeholder takes a name, which is shown in bold black before the
	 * fixed action text.
	 */
	public static String FORMAT_DISCUSSION_COMMENTED = "<font color=black><b>%s</b></font>" +
			"<font color=black> commented on your post about </font>";

	public static String FORMAT_DISCUSSION_CREATED = "<font color=black><b>%s</b></font>" +
			"<font color=black> created </font>";



	/**
	 * Shows a discussion body in the title and its relative time.
	 */
	public void paintDiscussionView(Date time, String body)
	{
			// Resets the title to normal weight and copies the count view's current color, so the
			// discussion body matches that view's styling.
			mTitle.setTypeface(Typeface.create(mTitle.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
			if (mNoOfMessage != null)
			{
				mTitle.setTextColor(mNoOfMessage.getCurrentTextColor());
			}

		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		if (MakeMojiProxy.isEnabled()) {
			try {
				MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(body), mTitle);
				// Stores the text the proxy rendered as an Editable buffer, so its spans can be
				// changed in place.
				mTitle.setText(mTitle.getText(), TextView.BufferType.EDITABLE);
			} catch (Exception ignored) {
				mTitle.setText(body);
			}
		} else {
			mTitle.setText(body);
		}
		// Discussions have no message count, so the count view is hidden.
		if (mNoOfMessage != null)
			mNoOfMessage.setVisibility(View.GONE);
		mTime.setText(DateUtils.timeDiffBetweenNow(time, mTime.getContext(), false));
	}

	public final void paintView(String prefixMsg, String username, Date time, String body, String noOfMessage) {

		if (MakeMojiProxy.isEnabled()) {
			try {
				MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(body), mTitle);
			} catch (Exception ignored) {
				mTitle.setText(body);
			}
		} else {
			mTitle.setText(body);
		}
			// For example, prefix "Posted", a relative time of "2h" and username "name" give
			// "Posted 2h by name".
			String timeString =
					prefixMsg + " "+DateUtils.timeDiffBetweenNow(time, mTime.getContext(), false) + " "+
							"by"+" " +username;

			mTime.setText(timeString);
		if (mNoOfMessage != null) {
			mNoOfMessage.setVisibility(View.VISIBLE);
			mNoOfMessage.setText(noOfMessage);
		}
	}

	public final void paintViewMessage(String text, Date time, String body,String another_user_name) {
		// Mention tags are removed before rendering, so the row shows only the readable text.
		String cleanMessage= AppUtils.removeMentionTags(body);
		if (MakeMojiProxy.isEnabled()) {
			try {
				MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(cleanMessage), mTitle);
			} catch (Exception ignored) {
				mTitle.setText(cleanMessage);
			}
		} else {
			mTitle.setText(cleanMessage);
		}
		this.another_user_name.setText(another_user_name);
		mTime.setText(text +" "+ DateUtils.timeDiffBetweenNow(time, mTime.getContext(), false));
	}

	private static String cutString(String body) {
		return body.substring(0, Math.min(body.length(), 116));
	}

	public TextView getmTitle() {
		return mTitle;
	}

	/**
	 * Read rows show the other user's name in the default typeface with the read color; markUnread
	 * below switches to bold black.
	 */
	public void markRead(Context context) {
		another_user_name.setTypeface(Typeface.DEFAULT);
		another_user_name.setTextColor(ContextCompat.getColor(context,com.obvomex.ObvoMex.R.color.read_text_color));
	}

	public void markUnread(Context context) {
		another_user_name.setTypeface(Typeface.DEFAULT_BOLD);
		another_user_name.setTextColor(ContextCompat.getColor(context,com.obvomex.ObvoMex.R.color.black_color));
	}

	private FrameLayout flLocked;
	private ImageView ivLocked;
	/**
	 * The lock shows only if the client flag is on, the user opens a feed topic with a nonzero id,
	 * that featured feed exists, and its unlock type is nonzero. Glide loads the VIP access icon
	 * from the subscription controls and uses ic_locked if the load fails.
	 */
	public void handleLockIcon(GuestUser model){
		if(AppSession.getInstance().getObvoMexClient().isShowUserFtRedirectionLockIcon()&&
				model.isNavigateToFeedTopic()&&
				model.getNavigationFeedTopicId()!=0&&AppSession.getInstance().getFeaturedFeedByID(model.getNavigationFeedTopicId())!=null&&
				AppSession.getInstance().getFeaturedFeedByID(model.getNavigationFeedTopicId()).getUnlockType()!=0){
			flLocked.setVisibility(View.VISIBLE);
			AppUtils.changeImageViewTintColor(ivLocked.getContext(),ivLocked);
			Glide.with(ivLocked.getContext()).load(AppSession.getInstance().getObvoMexClient().getSubscription_controls().getVip_access_icon()).error(com.obvomex.ObvoMex.R.drawable.ic_locked).into(ivLocked);
		}else {
			flLocked.setVisibility(View.GONE);
		}
	}
}
