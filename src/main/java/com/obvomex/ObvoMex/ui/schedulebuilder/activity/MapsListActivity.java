/*
 * onCreate reads the places, fills the list adapter, and adds a SupportMapFragment. The map itself
 * arrives later through getMapAsync; the callback stores it in map, adds the markers and sets the
 * camera. A tap on a row goes through the adapter's sub-item listener to showPlace. showPlace
 * moves the camera only once map has been set, so taps before the map is ready do nothing.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.BaseRecyclerViewAdapter;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.MapModel;

import java.util.ArrayList;

/**
 * The places of a schedule (extras "maps", "title"): a map with a marker on each, and the list of
 * them; a tap on a place moves the map to it. Without Play services the map stays empty and the
 * list still shows.
 */
public class MapsListActivity extends BaseActivity {
    /**
     * Null until the getMapAsync callback runs.
     */
    private GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_list);
        if (getIntent().hasExtra("title")) setTitle(getIntent().getStringExtra("title"));
        ArrayList<MapModel> places = getIntent().getParcelableArrayListExtra("maps");
        // A missing extra gives an empty list, so there are no rows and no markers.
        if (places == null) places = new ArrayList<>();

        RecyclerView list = findViewById(R.id.rv_maps);
        list.setLayoutManager(new LinearLayoutManager(this));
        PlacesAdapter adapter = new PlacesAdapter();
        adapter.setOnSubItemClickListener((view, place, position) -> showPlace(place));
        adapter.addAll(places);
        list.setAdapter(adapter);

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // commitNow attaches the fragment at once, before the map is requested from it.
        getSupportFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commitNow();
        // places is reassigned above, so the lambda needs this final copy.
        final ArrayList<MapModel> markers = places;
        mapFragment.getMapAsync(googleMap -> {
            map = googleMap;
            // With no places, the camera keeps its default position.
            if (markers.isEmpty()) return;
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (MapModel place : markers) {
                LatLng position = new LatLng(place.getLatitude(), place.getLongitude());
                map.addMarker(new MarkerOptions().position(position).title(place.getName()).snippet(place.getAddress()));
                bounds.include(position);
            }
            // A bounds around a single point has no extent, so one place is centred at zoom 15
            // instead.
            if (markers.size() == 1) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markers.get(0).getLatitude(), markers.get(0).getLongitude()), 15));
            } else {
                // newLatLngBounds needs the map's laid-out size, so it waits until the map has
                // loaded; 100 is the padding in pixels around all markers.
                map.setOnMapLoadedCallback(() -> map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100)));
            }
        });
    }

    private void showPlace(MapModel place) {
        if (map != null) {
            // Animates to zoom 16, one step closer than the single-place view.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatitude(), place.getLongitude()), 16));
        }
    }

    private class PlacesAdapter extends BaseRecyclerViewAdapter<MapModel, RecyclerView.ViewHolder> {
        PlacesAdapter() {
            super(MapsListActivity.this);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used.
            return new RecyclerView.ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_map_place, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MapModel place = getItem(position);
            // A null item leaves the row as it was.
            if (place == null) return;
            ((TextView) holder.itemView.findViewById(R.id.tv_place_name)).setText(place.getName());
            ((TextView) holder.itemView.findViewById(R.id.tv_place_address)).setText(place.getAddress());
            // The tap goes to the listener set in onCreate, which calls showPlace; position is the
            // one at bind time.
            holder.itemView.setOnClickListener(v -> redirectToSubItemClick(v, place, position));
        }
    }
}
