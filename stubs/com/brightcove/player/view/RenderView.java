/* Stand-in for the Brightcove player SDK's RenderView: the surface the video is drawn on, sized to the video. */
package com.brightcove.player.view;

import android.content.Context;
import android.view.SurfaceView;

public class RenderView extends SurfaceView {

    public RenderView(Context context) {
        super(context);
    }

    public void setVideoSize(int width, int height) {
        getHolder().setFixedSize(width, height);
        requestLayout();
    }
}
