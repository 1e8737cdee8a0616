/*
 * Binds fan wall messages, taken from BaseListAdapter's items, to list rows, reusing each row's
 * view holder through the view tag. A row always shows the text. The author block, the time-left
 * label and the photo appear only when their data is present, and theme colours are applied last.
 * Time left is rounded down to whole minutes, hours or days and formatted with plural resources.
 * Taps on an author's avatar or name go through redirectToSubItemClick with the message and its
 * position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.WallMessage;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.Date;

/**
 * The fan wall's messages: the author's picture and name (taps on them go to the sub-item
 * listener), the message, its picture, and how long it stays up. A message without an author
 * (the fan wall's own notice when nobody has posted) shows just its text.
 */
public class WallMessageAdapter extends BaseListAdapter<WallMessage> {

    /**
     * Null until setThemeObject gets a NewsFeedThemeInfo. While it is null, applyTheme sets no
     * colours.
     */
    private NewsFeedThemeInfo themeInfo;

    public WallMessageAdapter(Context context) {
        super(context);
    }

    /** The forum theme the rows take their colours from (a NewsFeedThemeInfo); others are ignored. */
    public void setThemeObject(Object theme) {
        // Any other object, null included, leaves the earlier theme in place.
        if (theme instanceof NewsFeedThemeInfo) themeInfo = (NewsFeedThemeInfo) theme;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Views are looked up once per inflated row and kept in the row's tag. A recycled row
        // reuses that holder.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_wall_message, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final WallMessage message = getItem(position);
        // A null item returns the row without binding it.
        if (message == null) return view;

        holder.text.setText(message.getText());
        final GuestUser author = message.getCreatedby();
        // With no author the time label is hidden as well, because it needs an author.
        if (author == null) {
            holder.author.setVisibility(View.GONE);
        } else {
            holder.author.setVisibility(View.VISIBLE);
            holder.name.setText(author.getDisplayName());
            ImageHelper.displayAvatarImage(author.getThumbImgUrl(), holder.avatar);
            holder.avatar.setOnClickListener(v -> redirectToSubItemClick(v, message, position));
            holder.name.setOnClickListener(v -> redirectToSubItemClick(v, message, position));
        }
        Date expires = message.getExpireDate();
        // The label shows only for a message that has an author and an expiry still in the future.
        // A past or missing expiry hides it.
        if (author != null && expires != null && expires.after(new Date())) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(getContext().getString(R.string.text_fanwall_time_left, timeLeft(expires)));
        } else {
            holder.time.setVisibility(View.GONE);
        }
        if (StringUtils.isBlank(message.getPhotoUrl())) {
            holder.photo.setVisibility(View.GONE);
        } else {
            holder.photo.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(message.getPhotoUrl(), holder.photo);
        }
        applyTheme(view, holder);
        return view;
    }

    private String timeLeft(Date expires) {
        // Rounded down to whole minutes, with a floor of 1. Examples: 30 seconds left gives 1
        // minute, 90 minutes gives 1 hour, 47 hours 59 minutes gives 47 hours, and 50 hours gives
        // 2 days.
        long minutes = Math.max(1, (expires.getTime() - System.currentTimeMillis()) / 60000L);
        if (minutes < 60) return getContext().getResources().getQuantityString(R.plurals.fanwall_minutes, (int) minutes, (int) minutes);
        long hours = minutes / 60;
        // Hours are used up to 47, so the days form starts at 2 days.
        if (hours < 48) return getContext().getResources().getQuantityString(R.plurals.fanwall_hours, (int) hours, (int) hours);
        int days = (int) (hours / 24);
        return getContext().getResources().getQuantityString(R.plurals.fanwall_days, days, days);
    }

    private void applyTheme(View view, ViewHolder holder) {
        if (themeInfo == null) return;
        try {
            // One try covers all four colours, so a malformed one skips those after it. For
            // example, a bad text colour leaves the name and time untinted while the background
            // stays.
            if (!StringUtils.isBlank(themeInfo.getCard_bg_color())) view.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));
            if (!StringUtils.isBlank(themeInfo.getCard_text_color())) holder.text.setTextColor(Color.parseColor(themeInfo.getCard_text_color()));
            if (!StringUtils.isBlank(themeInfo.getCard_title_color())) holder.name.setTextColor(Color.parseColor(themeInfo.getCard_title_color()));
            if (!StringUtils.isBlank(themeInfo.getCard_sub_text_color())) holder.time.setTextColor(Color.parseColor(themeInfo.getCard_sub_text_color()));
        } catch (IllegalArgumentException e) {
            // a colour the theme gets wrong keeps the row's own
        }
    }

    static class ViewHolder {
        final View author;
        final ImageView avatar;
        final TextView name;
        final TextView time;
        final TextView text;
        final ImageView photo;

        ViewHolder(View view) {
            author = view.findViewById(R.id.llWallAuthor);
            avatar = view.findViewById(R.id.ivUserPicture);
            name = view.findViewById(R.id.tvUserName);
            time = view.findViewById(R.id.tvTime);
            text = view.findViewById(R.id.tvWallMessage);
            photo = view.findViewById(R.id.ivWallPhoto);
        }
    }
}
