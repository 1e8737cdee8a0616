/*
 * The title and description setters keep the text in fields and also write it to the views when
 * they exist; onCreate copies the kept text into the views, so the setters work before or after
 * the dialog is shown. Done calls the caller's listener when there is one, otherwise it dismisses.
 */
package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The message after a subscription was bought for someone else: a title, a description and a Done
 * button (what Done does is up to the caller).
 */
public class VipSuccessDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvDescription;
    private TextView tvDone;
    private CharSequence title;
    private CharSequence description;
    private View.OnClickListener doneListener;

    public VipSuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_vip_success);
        // Back does not close it; Done or the code must.
        setCancelable(false);
        tvTitle = findViewById(R.id.tv_vip_success_title);
        tvDescription = findViewById(R.id.tv_vip_success_description);
        tvDone = findViewById(R.id.tv_vip_success_done);
        tvDone.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        tvTitle.setText(title);
        tvDescription.setText(description);
        // A listener takes over from dismiss, so a caller that sets one must close the dialog
        // itself.
        tvDone.setOnClickListener(v -> {
            if (doneListener != null) doneListener.onClick(v);
            else dismiss();
        });
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource to text and takes the same path as a text title.
        setTitle(getContext().getText(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (tvTitle != null) tvTitle.setText(title);
    }

    public void setDescription(int descriptionId) {
        description = getContext().getText(descriptionId);
        if (tvDescription != null) tvDescription.setText(description);
    }

    public void setOnDoneButtonClickListener(View.OnClickListener listener) {
        doneListener = listener;
    }
}
