/*
 * Adapts a list of CTA buttons to grid cells: getView fills each cell with the button's title and
 * picture and sets a tap that forwards the button to the listener.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The home screen's grid of CTA buttons: each button's picture and title; a tap hands the button
 * to the listener.
 */
public class CategoryAdapter extends BaseAdapter {

    /** Told which CTA button was tapped. */
    public interface OnCTAButtonClickListener {
        void onCTAButtonClick(CTAButtonBean ctaButtonBean);
    }

    private final ResponseList<CTAButtonBean> buttons;
    private final Activity activity;
    private OnCTAButtonClickListener onCTAButtonClickListener;

    public CategoryAdapter(ResponseList<CTAButtonBean> buttons, Activity activity) {
        this.buttons = buttons;
        this.activity = activity;
    }

    public void setOnCTAButtonClickListener(OnCTAButtonClickListener listener) {
        onCTAButtonClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid asks for no cells.
        return buttons == null ? 0 : buttons.size();
    }

    @Override
    public CTAButtonBean getItem(int position) {
        return buttons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; no stable id comes from the buttons.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_home_category, parent, false);
        final CTAButtonBean button = getItem(position);
        TextView title = view.findViewById(R.id.category_title);
        ImageView image = view.findViewById(R.id.category_image);
        // A blank title falls back to the button's name.
        title.setText(StringUtils.isBlank(button.getTitle()) ? button.getButtonName() : button.getTitle());
        // The shortcut image wins; the background image is used only when the shortcut is blank.
        // With both blank, the image view is hidden rather than left showing a recycled cell's
        // picture.
        String picture = !StringUtils.isBlank(button.getShortcut_image()) ? button.getShortcut_image() : button.getBackground_image();
        if (StringUtils.isBlank(picture)) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(picture, image);
        }
        view.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after the cells were drawn still gets
            // the taps.
            if (onCTAButtonClickListener != null) onCTAButtonClickListener.onCTAButtonClick(button);
        });
        return view;
    }
}
