/*
 * A home-screen tile built in code: a FrameLayout holding a center-cropped picture with a centered
 * title over it, both filling the tile. setData fills the picture and title and keeps the bean the
 * tile stands for. setViewHeightAndWidth sets the tile's size in pixels.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * One tile of the mosaic home screen: the button's picture with its title over it.
 */
public class CTAButtonView extends FrameLayout {

    private final ImageView image;
    private final TextView title;
    private CTAButtonBean ctaButtonBean;

    public CTAButtonView(Context context) {
        super(context);
        setClickable(true);
        setBackgroundResource(R.drawable.cta_tile_background);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Children draw in the order they are added, so the picture added first sits under the
        // title added next.
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        title = new TextView(context);
        // The title gets a fixed resource id so it can be found with findViewById.
        title.setId(R.id.cta_title);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(getResources().getColor(R.color.cta_tile_text));
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CTAButtonBean getCtaButtonBean() {
        return ctaButtonBean;
    }

    public void setCtaButtonBean(CTAButtonBean ctaButtonBean) {
        this.ctaButtonBean = ctaButtonBean;
    }

    /** Shows the tile's picture (when it has one) and title. */
    public void setData(String imageUrl, String text, CTAButtonBean bean) {
        ctaButtonBean = bean;
        title.setText(text);
        // A blank URL leaves the picture view as it was.
        if (!StringUtils.isBlank(imageUrl)) ImageHelper.displayDefaultImage(imageUrl, image);
    }

    /** Sizes the tile in its row, in pixels. */
    public void setViewHeightAndWidth(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // With no params yet, new LinearLayout params are created. Existing params of any type are
        // reused, and only their width and height change.
        if (params == null) params = new LinearLayout.LayoutParams(width, height);
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }
}
