/*
 * Shows two kinds of dialog from one reusable Dialog field: a list menu placed next to an anchor
 * view, and a text-entry dialog with a save button. Each display call cancels any dialog this
 * instance still has showing before building a new one, so at most one is live per instance.
 * Listeners are stored by the setters and read inside the click handlers at click time, so they
 * can be set before or after a dialog is shown. A menu choice reports the item id, the caller's
 * object and the default listener to the item listener; the save button hands the typed text to
 * the save listener.
 */
package com.obvomex.ObvoMex.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.adapter.PopupAdapter;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;

import java.util.List;

public class Popup {
    public static final String TAG = "Popup";

    private Context ctx;
    private int screenHeight;
    private Dialog dialog;
    private DefaultPopupClickListener defaultPopupClickListener;
    private OnPopupItemClickListener popupListener;
    private savePopupClickListener savePopupListener;
    private savePopupClickListener savePopupClickListener;

    public Popup(Context ctx) {
        this.ctx = ctx;


        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Measured once here; displayDialog uses it to decide whether the menu fits below the
        // anchor.
        screenHeight = size.y;

    }

    public void setDefaultPopupClickListener(DefaultPopupClickListener defaultPopupClickListener) {
        this.defaultPopupClickListener = defaultPopupClickListener;
    }

    public void setPopupItemClickListener(OnPopupItemClickListener popupListener) {
        this.popupListener = popupListener;
    }

    public void setPopupSaveClickListener(savePopupClickListener savePopupClickListener){
        this.savePopupClickListener = savePopupClickListener;

    }



    /**
     * Returns the dialog from the latest display call, or null if neither display method has run
     * yet; it may already be dismissed.
     */
    public Dialog getPopupDialog(){
        return dialog;
    }

    /**
     * container may be null, and wishItem is passed back untouched on a click; rightWall lines the
     * menu up with the anchor's right edge when the menu opens below it, or when it opens above
     * with a container no narrower than the anchor.
     */
    public void displayDialog(View container, View anchor, boolean rightWall, List<PopupItem> wishTitles, Object wishItem) {
        if (dialog != null && dialog.isShowing()) dialog.cancel();

        int[] viewLocation = new int[2];
        anchor.getLocationOnScreen(viewLocation);

        dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // The window is space_180 plus 30 px wide and popup_item_height times the item count tall,
        // so an empty list gives a zero-height window.
        dialog.getWindow().setLayout((int) ctx.getResources().getDimension(R.dimen.space_180)+30, (int) ctx.getResources().getDimension(R.dimen.popup_item_height) * wishTitles.size());

        dialog.setTitle(null);
        dialog.setContentView(R.layout.popup_content);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        //Default point popup at the left bottom of the anchor
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // With TOP|LEFT gravity, lp.x and lp.y below are offsets from the top-left corner,
        // matching the getLocationOnScreen coordinates of the anchor.
        lp.gravity = Gravity.TOP | Gravity.LEFT;

        // Each placement branch below makes exactly one of these six layouts visible.
        RelativeLayout rlv5 = (RelativeLayout) dialog.findViewById(R.id.rlv5);
        RelativeLayout rlv6 = (RelativeLayout) dialog.findViewById(R.id.rlv6);
        RelativeLayout rlv7 = (RelativeLayout) dialog.findViewById(R.id.rlv7);

        RelativeLayout rlv1 = (RelativeLayout) dialog.findViewById(R.id.rlv1);
        RelativeLayout rlv2 = (RelativeLayout) dialog.findViewById(R.id.rlv2);
        RelativeLayout rlv3 = (RelativeLayout) dialog.findViewById(R.id.rlv3);

        ListView popupList = (ListView) dialog.findViewById(R.id.lv_title);
        popupList.setAdapter(new PopupAdapter(ctx, wishTitles));
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without an item listener the click is ignored and the menu stays open.
                if (popupListener != null) {
                    popupListener.onPopupItemClick(wishTitles.get(position).getId(), wishItem, defaultPopupClickListener);
                    dialog.dismiss();
                }
            }
        });

        // Estimated menu height: with 4 items and space_30 and space_10 resolving to 30 and 10 px,
        // listHeight is 4*30+10 = 130.
        int listHeight = (int) (wishTitles.size() * ctx.getResources().getDimension(R.dimen.space_30) + ctx.getResources().getDimension(R.dimen.space_10));
        // Space below the anchor is screenHeight minus the anchor's top and height; for a 1920 px
        // screen and a 100 px anchor at y=1700 that is 120 < 130, so the menu goes above instead.
        if ((screenHeight - viewLocation[1] - anchor.getHeight() >= listHeight)) {
            //Right is the wall
            if (rightWall) {
                rlv6.setVisibility(View.VISIBLE);
                // Places the menu's left edge space_160 left of the anchor's right edge, so it
                // extends leftward from the wall side.
                lp.x = (int) (viewLocation[0] + anchor.getWidth() - ctx.getResources().getDimension(R.dimen.space_160));
                lp.y = viewLocation[1] + anchor.getHeight();
            } else {
                if (container == null) {
                    rlv6.setVisibility(View.VISIBLE);
                    lp.x = viewLocation[0];
                    lp.y = viewLocation[1] + anchor.getHeight();
                } else {
                    if (anchor.getWidth() <= container.getWidth()) {
                        rlv7.setVisibility(View.VISIBLE);
                        lp.x = viewLocation[0];
                        lp.y = viewLocation[1] + anchor.getHeight();
                    } else {
                        rlv5.setVisibility(View.VISIBLE);
                        // Centres a container-wide menu on the anchor: anchor at x=100 width 300,
                        // container 200 gives 100+150-100 = 150.
                        lp.x = (int) (viewLocation[0] + anchor.getWidth() / 2 - container.getWidth() / 2);
                        lp.y = viewLocation[1] + anchor.getHeight();
                    }
                }
            }
        } else {
            if (container != null) {
                if (anchor.getWidth() <= container.getWidth()) {

                    if (rightWall) {
                        rlv2.setVisibility(View.VISIBLE);

                        ((RelativeLayout.LayoutParams) rlv2.getLayoutParams()).leftMargin = (int) (anchor.getX() + anchor.getWidth() / 2 - rlv2.getWidth() / 2);

                        lp.x = (int) (viewLocation[0] + anchor.getWidth() - ctx.getResources().getDimension(R.dimen.space_160));
                        // Above the anchor: its top minus the menu height puts the menu's bottom
                        // edge on the anchor's top.
                        lp.y = viewLocation[1] - listHeight;
                    } else {
                        rlv3.setVisibility(View.VISIBLE);


                        lp.x = viewLocation[0];
                        lp.y = viewLocation[1] - (int) ctx.getResources().getDimension(R.dimen.popup_item_height) * wishTitles.size();
                    }
                } else {
                    rlv1.setVisibility(View.VISIBLE);
                    lp.x = (int) (viewLocation[0] + anchor.getWidth() / 2 - container.getWidth() / 2);
                    // Here the container's height, not the item count, sets how far above the
                    // anchor the menu starts.
                    lp.y = viewLocation[1] - container.getHeight();
                }
            } else {
                rlv2.setVisibility(View.VISIBLE);
                lp.x = viewLocation[0];

                lp.y = viewLocation[1] - (int) ctx.getResources().getDimension(R.dimen.popup_item_height) * wishTitles.size();
            }
        }

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        dialog.show();
    }

    /**
     * Blank content leaves the field empty; header and btnVal set the title text and the button
     * label, both drawn in the primary colour.
     */
    public void displayCloseDialog(String content, String header, String btnVal) {
        if (dialog != null && dialog.isShowing()) dialog.cancel();

        dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);

        dialog.setTitle(null);
        dialog.setContentView(R.layout.edit_text_popup_with_cancel);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView headerTextview = (TextView) dialog.findViewById(R.id.tv_header_text);
        headerTextview.setTextColor(AppUtils.getObvomexPrimaryColorCms(ctx));
        headerTextview.setText(header);

        EditText editText = (EditText) dialog.findViewById(R.id.etv_user_bio);
        AppUtils.changeEditTextCursor(ctx,editText);

        Button btn = (Button) dialog.findViewById(R.id.btn_save);
        btn.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(ctx));
        btn.setText(btnVal);
        ImageView imgBtn = (ImageView) dialog.findViewById(R.id.close_iv);
        // Closing with the icon dismisses without calling the save listener.
        imgBtn.setOnClickListener(v -> {
            if(dialog!=null)
                dialog.dismiss();
        });

        editText.setText("");
        if (!StringUtils.isBlank(content)) {
            editText.setText(content);
        }


        // The current text is passed even when empty, and the dialog is dismissed whether or not a
        // save listener is set.
        btn.setOnClickListener(v -> {
            if(savePopupClickListener!=null){
                savePopupClickListener.onSavePopupClick(editText.getText().toString());
            }
            if(dialog!=null)
                dialog.dismiss();
        });

        // Back press or an outside touch only dismisses; no save callback runs.
        dialog.setOnCancelListener(dialogInterface -> {
            dialogInterface.dismiss();
        });

        dialog.show();
    }

    public interface OnPopupItemClickListener {
        /**
         * id comes from the chosen PopupItem, item is the object given to displayDialog, and
         * popupClickListener is the listener set with setDefaultPopupClickListener, possibly null.
         */
        public void onPopupItemClick(int id, Object item, DefaultPopupClickListener popupClickListener);
    }

    public interface DefaultPopupClickListener {
        public void onDefaultPopupClick(int id, Object item);
    }

    public interface savePopupClickListener{
        void onSavePopupClick(String bio);
    }
}
