/*
 * Collects a broadcast title and starts a live broadcast. goLive is the only path to the server:
 * it stops at the first failing check (a guest user, a blank title, missing camera or microphone
 * permission) in that order. A permission request ends the current attempt, and
 * onRequestPermissionsResult calls goLive again once both permissions are granted, so every check
 * runs again. A successful start hands the server's card, group, RTMP address and job id to
 * LiveVideoChatActivity as the owner, and this screen closes.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStartResponse;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Going live (the self-publish choice "live video"): the verified user names the broadcast and
 * starts it. The server makes the live chat's card and an RTMP address; the live chat screen then
 * opens as the owner's broadcast from the phone's camera. The camera and microphone are asked
 * for first.
 */
public class GoLiveActivity extends BaseActivity {

    /**
     * Request code that onRequestPermissionsResult compares against, so results of other
     * permission requests are ignored.
     */
    private static final int REQUEST_CAMERA_AND_MICROPHONE = 78;
    /**
     * Both permissions are asked for in one request, and hasPermissions needs every entry granted.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private EditText titleField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_live);
        titleField = findViewById(R.id.et_live_title);
        findViewById(R.id.btn_go_live).setOnClickListener(v -> goLive());
        findViewById(R.id.btn_cancel_go_live).setOnClickListener(v -> finish());
    }

    private void goLive() {
        // The guest check comes first, so a guest is warned before any title check or permission
        // prompt.
        if (!checkGuestUserWithWarning()) return;
        if (StringUtils.isBlank(titleField.getText().toString())) {
            showWarningDialog(R.string.msg_live_title_required);
            return;
        }
        // Nothing is sent yet; the attempt resumes from onRequestPermissionsResult after the user
        // answers.
        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CAMERA_AND_MICROPHONE);
            return;
        }
        showProgressDialog(R.string.dialog_msg_wait);
        // The title is trimmed before it is sent, so "  Match day " goes to the server as "Match
        // day".
        RestContext.startLiveVideoChatAsync(titleField.getText().toString().trim(), response -> {
            // The dialog is dismissed before the isFinishing check, so it is removed even when the
            // screen is already closing.
            dismissProgressDialog();
            if (isFinishing()) return;
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            // A successful response from this call is read as LiveChatStartResponse. Its card and
            // group go to the live screen as bundles built by ConversionHelper.
            LiveChatStartResponse started = (LiveChatStartResponse) response;
            Bundle extras = new Bundle();
            extras.putBundle(LiveVideoChatActivity.EXTRA_NEWS_FEED_ITEM, ConversionHelper.bundleFromObject(started.getCard()));
            extras.putBundle(LiveVideoChatActivity.EXTRA_GROUP, ConversionHelper.bundleFromObject(started.getGroup()));
            // Marks this device as the broadcaster rather than a viewer.
            extras.putBoolean(LiveVideoChatActivity.EXTRA_IS_OWNER, true);
            extras.putString(LiveVideoChatActivity.EXTRA_RTMP_URL, started.getRtmp_url());
            extras.putString(LiveVideoChatActivity.EXTRA_JOB_ID, started.getJob_id());
            LiveVideoChatActivity.start(this, extras);
            // Closing here keeps Back from the live screen from returning to the title form.
            finish();
        });
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_AND_MICROPHONE) return;
        // Permissions are checked again rather than read from grantResults. goLive then repeats
        // the guest and title checks with the title still in the field.
        if (hasPermissions()) goLive();
        else showWarningDialog(R.string.msg_live_permissions_needed);
    }
}
