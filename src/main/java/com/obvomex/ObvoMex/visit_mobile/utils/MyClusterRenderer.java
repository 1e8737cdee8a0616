/*
 * Gives cluster discs and single markers the one colour set through setColor. getColor returns
 * that colour for every cluster size. onBeforeClusterItemRendered labels each marker with the
 * entry's title and address and gives it a tinted icon, which getMarkerIcon builds once and caches
 * until the colour changes.
 */
package com.obvomex.ObvoMex.visit_mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.visit_mobile.models.ListSectionEntry;

/**
 * Draws a section's points of interest in the section's colour: clusters as discs of that colour
 * and single entries as the map marker tinted with it, titled with the entry's name.
 */
public class MyClusterRenderer extends DefaultClusterRenderer<ListSectionEntry> {

    private final Context context;
    /**
     * Zero until setColor is called.
     */
    private int color;
    private BitmapDescriptor markerIcon;

    public MyClusterRenderer(Context context, GoogleMap map, ClusterManager<ListSectionEntry> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
    }

    public void setColor(int color) {
        this.color = color;
        // Drops the cached icon so that markers rendered after this use the new colour.
        markerIcon = null;
    }

    @Override
    protected int getColor(int clusterSize) {
        return color;
    }

    @Override
    protected void onBeforeClusterItemRendered(ListSectionEntry item, MarkerOptions markerOptions) {
        markerOptions.title(item.getTitle()).snippet(item.getSnippet()).icon(getMarkerIcon());
    }

    private BitmapDescriptor getMarkerIcon() {
        if (markerIcon == null) {
            // Canvas needs a mutable bitmap, hence the ARGB_8888 copy of the decoded resource.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_marker).copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            // Drawing the bitmap onto itself with SRC_IN paints the colour over every visible
            // pixel and keeps the marker's transparency, so the shape stays the same and only the
            // colour changes.
            new Canvas(bitmap).drawBitmap(bitmap, 0, 0, paint);
            markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
        }
        return markerIcon;
    }
}
