/*
 * onCreate does all the work in one pass. It parses the presenter, closes at once if that fails,
 * puts the passed screenshot behind the card, and fills the texts. It then loads the picture with
 * Glide and lets the close icon finish the screen.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.PresenterModel;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * One presenter (extra "presenter", JSON): picture, name, title and biography, as a card over the
 * screen it was opened from (extra "view", a small shot of that screen, stretched behind it).
 */
public class PresenterDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presenter_detail);
        PresenterModel presenter = ConversionHelper.objectFromJson(getIntent().getStringExtra("presenter"), PresenterModel.class);
        // Returning right after finish keeps the views below from being filled from a null
        // presenter.
        if (presenter == null) {
            finish();
            return;
        }
        Bitmap background = getIntent().getParcelableExtra("view");
        // Without the extra, the background keeps whatever the layout gives it.
        if (background != null) ((ImageView) findViewById(R.id.iv_background)).setImageBitmap(background);

        ((TextView) findViewById(R.id.tv_presenter_name)).setText(presenter.getName());
        TextView designation = findViewById(R.id.tv_presenter_designation);
        designation.setText(presenter.getDesignation());
        // An empty title hides the line, so no blank gap is left.
        designation.setVisibility(TextUtils.isEmpty(presenter.getDesignation()) ? View.GONE : View.VISIBLE);
        TextView description = findViewById(R.id.tv_presenter_description);
        // An empty biography hides its view.
        if (TextUtils.isEmpty(presenter.getDescription())) {
            description.setVisibility(View.GONE);
        } else {
            // The biography is HTML and is rendered as such; compact mode keeps block elements
            // apart with single line breaks.
            description.setText(HtmlCompat.fromHtml(presenter.getDescription(), HtmlCompat.FROM_HTML_MODE_COMPACT));
        }
        // stub_avatar shows while the picture loads, and stays if loading fails.
        Glide.with(this).load(presenter.getProfilePicture()).placeholder(R.drawable.stub_avatar)
                .error(R.drawable.stub_avatar).into((ImageView) findViewById(R.id.iv_presenter));
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
    }
}
