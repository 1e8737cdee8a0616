package com.obvomex.ObvoMex.ui.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvomex.ObvoMex.utils.ImageHelper;

/**
 * One picture full screen on black (an avatar, a post's photo): the intent's data is its URI, a
 * web address or a resource of the app. A tap closes it.
 */
public class ImageViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        root.setOnClickListener(v -> finish());

        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            ImageHelper.displayPhotoImage(uri.toString(), image);
        } else {
            image.setImageURI(uri);
        }
    }
}
