/*
 * Holds the views of one discussion list row so an adapter can look them up once per inflated row
 * and reach them later through the getters instead of repeated findViewById calls. Lookups use ids
 * from two R classes, which must both define those ids in the inflated layout.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;

public class DiscussionItemViewHolder {
    private ImageView ivUserPicture;
    private TextView tvUserName;
    private TextView tvTime;
    private TextView tvDiscussionTitle;
    private ImageView ivDiscussionImage;
    private ImageView ivLike;
    private TextView tvTotalLikes;
    private TextView tvTotalComments;
    private ImageView ivTrending_icon;

    public ImageView getUserPicture() {
        return ivUserPicture;
    }

    public TextView getUserName() {
        return tvUserName;
    }

    public TextView getTime() {
        return tvTime;
    }

    public TextView getDiscussionTitle() {
        return tvDiscussionTitle;
    }

    public ImageView getDiscussionImage() {
        return ivDiscussionImage;
    }

    public ImageView getLike() {
        return ivLike;
    }

    public TextView getTotalLikes() {
        return tvTotalLikes;
    }

    public TextView getTotalComments() {
        return tvTotalComments;
    }

    public ImageView getIvTrending_icon() {
        return ivTrending_icon;
    }

    /**
     * snippet is the row's root view; every lookup is made against it, so the holder must be built
     * after that layout is inflated.
     */
    public DiscussionItemViewHolder(View snippet) {
        this.ivUserPicture = snippet.findViewById(R.id.ivUserPicture);
        this.tvUserName = snippet.findViewById(R.id.tvUserName);
        this.tvTime = snippet.findViewById(com.obvomex.GoodIsTheNewCool.R.id.tvTime);
        this.tvDiscussionTitle = snippet.findViewById(R.id.tvDiscussionTitle);
        this.ivDiscussionImage = snippet.findViewById(R.id.ivDiscussionImage);
        this.ivLike = snippet.findViewById(R.id.ivLike);
        this.ivTrending_icon = snippet.findViewById(R.id.ivTrending_icon);
    }
}
