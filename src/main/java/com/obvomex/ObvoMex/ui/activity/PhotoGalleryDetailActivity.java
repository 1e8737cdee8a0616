/*
 * Reads a gallery theme from the intent's bundle, titles and colours the card detail layout from
 * it, then asks the server for the gallery's photos and stacks one image per URL in the list view.
 * A missing or wrong bundle ends the screen at once. The photo callback checks isFinishing before
 * touching views, and an empty result shows a single text line instead of images.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryPhotos;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A photo gallery card's pictures, one under the other, in the gallery's own colours.
 */
public class PhotoGalleryDetailActivity extends CardDetailBaseActivity {

    public static final String EXTRA_GALLERY_THEME = "GALLERY_THEME";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);
        setSupportActionBar(findViewById(R.id.toolbar));
        titleView = findViewById(R.id.card_detail_title);
        listView = findViewById(R.id.card_detail_list);
        // The bundle is turned back into an object; anything other than a GalleryDetailTheme, null
        // included, closes the screen before any view is filled.
        Object theme = ConversionHelper.objectFromBundle(getIntent().getBundleExtra(EXTRA_GALLERY_THEME));
        if (!(theme instanceof GalleryDetailTheme)) {
            finish();
            return;
        }
        GalleryDetailTheme gallery = (GalleryDetailTheme) theme;
        setTitle(gallery.getGallery_header_title());
        titleView.setText(gallery.getGallery_header_title());
        applyColours(gallery);
        RestContext.getGalleryPhotosAsync(String.valueOf(gallery.get_id()), response -> {
            // The reply can arrive after the user has left; returning here leaves the views of a
            // finishing activity untouched.
            if (isFinishing()) return;
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            GalleryPhotos photos = (GalleryPhotos) response;
            if (photos.getPhotos() == null || photos.getPhotos().isEmpty()) {
                addLine(getString(R.string.no_gallery_photos));
                return;
            }
            // 8 dp in pixels: at density 2.0 this is 16 px, set as the margin under each photo.
            int gap = (int) (8 * getResources().getDisplayMetrics().density);
            for (String url : photos.getPhotos()) {
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                // Full width with height from the content; with adjustViewBounds the image keeps
                // its aspect ratio.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = gap;
                listView.addView(image, params);
                ImageHelper.displayDefaultImage(url, image);
            }
        });
    }

    /**
     * Each colour is parsed in its own try, so one unreadable value does not stop the others; a
     * blank value is skipped without parsing, and Color.parseColor throws IllegalArgumentException
     * for text it cannot read.
     */
    private void applyColours(GalleryDetailTheme gallery) {
        try {
            if (!StringUtils.isBlank(gallery.getBackground_color())) {
                findViewById(R.id.card_detail_scroll).setBackgroundColor(Color.parseColor(gallery.getBackground_color()));
            }
        } catch (IllegalArgumentException ignored) {
            // a colour that can't be read keeps the screen's own
        }
        try {
            if (!StringUtils.isBlank(gallery.getHeader_background_color())) {
                findViewById(R.id.toolbar).setBackgroundColor(Color.parseColor(gallery.getHeader_background_color()));
            }
        } catch (IllegalArgumentException ignored) {
            // a colour that can't be read keeps the screen's own
        }
        try {
            if (!StringUtils.isBlank(gallery.getText_color())) titleView.setTextColor(Color.parseColor(gallery.getText_color()));
        } catch (IllegalArgumentException ignored) {
            // a colour that can't be read keeps the screen's own
        }
        // The layout's text block is hidden; this screen fills only the title and the list.
        findViewById(R.id.card_detail_text).setVisibility(View.GONE);
    }
}
