/*
 * Shows the archived live-video chat layout and finishes the hosting activity when a local
 * broadcast with the "liveVideoChatEnd" action arrives. The receiver listens only between onResume
 * and onPause, and isBroadcastRegistered keeps it from being registered or unregistered twice.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvomex.ObvoMex.R;

public class LiveVideoArchivedFragment extends Fragment {

  private boolean isBroadcastRegistered;


  private BroadcastReceiver brodcastReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Any other action is ignored.
      if (intent.getAction().equals("liveVideoChatEnd")) {
        finishScreen();
      } else {
        return;
      }
    }
  };

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_live_video_archived_chat, null);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!isBroadcastRegistered) {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("liveVideoChatEnd");
      // Registered with the app-local broadcast manager, so only broadcasts sent inside this app
      // reach it.
      LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brodcastReceiver, intentFilter);
      isBroadcastRegistered = true;
    }
  }

  private void finishScreen() {
    // The activity may already be gone when the broadcast arrives.
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (isBroadcastRegistered) {
      try {
        // Unregister errors are ignored, and the flag is cleared either way so the next onResume
        // registers again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brodcastReceiver);
      } catch (Exception e) {
      }
      isBroadcastRegistered = false;
    }
  }
}
