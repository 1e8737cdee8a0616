/*
 * Loads the points of interest for one city and filter from the server and shows them both as a
 * list sorted by distance and as clustered markers on a Google map. onCreate reads the ids, wires
 * the views, asks for the map asynchronously and then starts the request, so the map and the data
 * can arrive in either order; onMapReady and populateData each draw markers only when the other
 * half is already present. A response with internal content is sent to a browser screen, and a
 * poiId extra jumps straight to the detail screen. Feature and subcategory popups keep one choice
 * per filter kind and rebuild the list and map from the full entry list.
 */
package com.obvomex.ObvoMex.visit_mobile.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.widget.CircleImageView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;
import com.obvomex.ObvoMex.visit_mobile.enums.FilterEnum;
import com.obvomex.ObvoMex.visit_mobile.listeners.OnFilterSelectedListener;
import com.obvomex.ObvoMex.visit_mobile.models.ListSectionEntry;
import com.obvomex.ObvoMex.visit_mobile.models.StoreData;
import com.obvomex.ObvoMex.visit_mobile.ui.adapters.SectionListAdapter;
import com.obvomex.ObvoMex.visit_mobile.ui.dialogs.FilterPopup;
import com.obvomex.ObvoMex.visit_mobile.utils.MyClusterRenderer;
import com.obvomex.ObvoMex.visit_mobile.utils.VisitMobileUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SectionListActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, OnSubItemClickListener<ListSectionEntry> {

    /**
     * Key under which every outgoing intent here carries storeData serialized to JSON.
     */
    public static final String STORE_DATA = "store_data";
    private SectionListAdapter sectionListAdapter;
    /**
     * Null until the request succeeds; onMapReady checks it before drawing.
     */
    private StoreData storeData;
    /**
     * Null until onMapReady runs; populateData and setListData skip map drawing while it is null.
     */
    private GoogleMap mMap;
    private FrameLayout flListContainer;
    private TextView tvFilterCount;
    /**
     * One selected value per filter kind; a new pick for a kind replaces the old one, and both
     * kinds are applied together when filtering.
     */
    private HashMap<FilterEnum, String> filtersMap;
    /**
     * Both ids default to 0 when the intent lacks the extra and are passed unchanged to the
     * request.
     */
    private int cityId = 0;
    private int filterId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poi_list);

        filtersMap = new HashMap<>();

        // Must run before getStoreData, which sends cityId and filterId; filtersMap must also
        // exist before any popup can be opened.
        getIntentData();

        init();

        getStoreData();
    }

    private void getIntentData() {
        filterId = getIntent().getIntExtra("filterId", 0);
        cityId = getIntent().getIntExtra("cityId", 0);
    }

    private void init() {
        flListContainer = findViewById(R.id.fl_list_container);
        tvFilterCount = findViewById(R.id.tv_filter_count);

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, possibly after the data has loaded.
        if (mapFragment != null)
            mapFragment.getMapAsync(this);

        RecyclerView rvSectionList = findViewById(R.id.rv_section_list);
        rvSectionList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        rvSectionList.addItemDecoration(mDividerItemDecoration);
        sectionListAdapter = new SectionListAdapter(this);
        // Row taps reach onClick(View, ListSectionEntry, int) below.
        sectionListAdapter.setOnSubItemClickListener(this);
        rvSectionList.setAdapter(sectionListAdapter);

        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.iv_favorites).setOnClickListener(this);
    }

    /**
     * Shows a blocking progress dialog and dismisses it first thing in the callback, whatever the
     * outcome; on failure the error is shown and nothing else changes.
     */
    private void getStoreData() {
        showProgressDialog(R.string.dialog_progress_title);
        RestContext.getVisitMobileStoreData(cityId, filterId, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                dismissProgressDialog();

                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }

                storeData = (StoreData) response;

                // Non-empty internal content replaces this screen with the browser screen, so the
                // list is never shown on that path.
                if (!TextUtils.isEmpty(storeData.getInternalContent())) {
                    Intent intent = new Intent(SectionListActivity.this, BrowserActivity.class);
                    intent.putExtra(STORE_DATA, ConversionHelper.objectToJson(storeData));
                    startActivity(intent);
                    finish();
                } else {

                    // a given poi id opens that poi directly in the detail screen
                    if (getIntent().hasExtra("poiId")) {

                        int poiId = getIntent().getIntExtra("poiId", 0);
                        String username = getIntent().getStringExtra("username");
                        openDetailScreen(poiId, username);
                        finish();

                    } else {
                        // The root layout is made visible only on this path, after data has
                        // arrived and no redirect applies.
                        findViewById(com.obvomex.GoodIsTheNewCool.R.id.ll_root).setVisibility(View.VISIBLE);
                        sectionListAdapter.setPlaceHolderUrl(storeData.getIconPath());
                        populateData();
                    }
                }

            }
        });
    }

    /**
     * Fills distances, draws the map if it is ready, fills the list and the header icons, and only
     * then enables the header clicks, so taps cannot reach storeData before it exists.
     */
    private void populateData() {

        Location userLocation = CustomGoogleAPIClient.getInstance().getCurrentLocation(this);
        if (userLocation != null) {
            for (ListSectionEntry entry : storeData.getListSectionEntries()) {
                // Metres times 0.000621371192 gives miles, e.g. 1609.344 m becomes about 1.0.
                // Without a current location the entries keep whatever distance they already hold,
                // and sorting uses those values.
                double distance = userLocation.distanceTo(entry.getLocation()) * 0.000621371192; // converting meters to miles
                entry.setDistanceFromCurrentLocation(distance);
            }
        }

        if (mMap != null) {
            // setListData below redraws the map as well; each setUpMap call begins with
            // mMap.clear(), so the later draw replaces this one.
            setUpMap(storeData.getListSectionEntries());
        }

        setListData(storeData.getListSectionEntries());

        CircleImageView ivSection = findViewById(R.id.iv_section_image);
        ImageView ivFilterFeature = findViewById(R.id.iv_filter_feature);
        ImageView ivFilterSubcategory = findViewById(R.id.iv_filter_subcategory);

        Glide.with(this).load(storeData.getIconPath()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivSection);

        if (!TextUtils.isEmpty(storeData.getColor())) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse; an
            // empty color falls back to the CMS primary color.
            ivSection.setFillColor(Color.parseColor(storeData.getColor()));
        } else {
            ivSection.setFillColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
        // A filter icon is hidden when no entry offers a value of that kind, so its popup can
        // never open with an empty list.
        if (VisitMobileUtils.getFeaturesFilterList(storeData.getListSectionEntries()).isEmpty()) {
            ivFilterFeature.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(storeData.getFeatureFilterIconUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivFilterFeature);
        }

        if (VisitMobileUtils.getSubcategoriesList(storeData.getListSectionEntries()).isEmpty()) {
            ivFilterSubcategory.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(storeData.getSubcatFilterIconUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivFilterSubcategory);
        }

        ivSection.setOnClickListener(this);
        ivFilterFeature.setOnClickListener(this);
        ivFilterSubcategory.setOnClickListener(this);

    }

    /**
     * Sorts the given list in place, nearest first; when called with the full entry list this
     * reorders storeData's own entries. Double.compare keeps the order total and puts NaN last.
     */
    private void setListData(List<ListSectionEntry> list) {
        if (list.isEmpty()) {
            findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_no_data).setVisibility(View.GONE);
        }
        Collections.sort(list, new Comparator<ListSectionEntry>() {
            @Override
            public int compare(ListSectionEntry o1, ListSectionEntry o2) {
                return Double.compare(o1.getDistanceFromCurrentLocation(), o2.getDistanceFromCurrentLocation());
            }
        });
        sectionListAdapter.setSectionList(list);

        // Shows the number of entries currently displayed, which after filtering is the filtered
        // count.
        tvFilterCount.setText(String.valueOf(list.size()));
        if (mMap != null)
            setUpMap(list);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Covers the case where the data arrived before the map.
        if (storeData != null)
            setUpMap(storeData.getListSectionEntries());
    }

    /**
     * Needs mMap and storeData set. Builds a new ClusterManager on each call; the
     * MissingPermission warning is silenced because setMyLocationEnabled runs only after fine or
     * coarse permission is checked.
     */
    @SuppressLint("MissingPermission")
    private void setUpMap(List<ListSectionEntry> dataList) {

        mMap.clear();

        // Initialize the manager with the context and the map.
        // (Activity extends context, so we can pass 'this' in the constructor.)
        ClusterManager<ListSectionEntry> clusterManager = new ClusterManager<>(this, mMap);
        clusterManager.setAnimation(true);
        MyClusterRenderer mClusterRenderer = new MyClusterRenderer(this, mMap, clusterManager);

        if (!TextUtils.isEmpty(storeData.getColor())) {
            mClusterRenderer.setColor(Color.parseColor(storeData.getColor()));
        } else {
            mClusterRenderer.setColor(AppUtils.getObvomexPrimaryColorCms(this));
        }

        clusterManager.setRenderer(mClusterRenderer);

        if (PermissionHelper.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION) || PermissionHelper.isPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mMap.setMyLocationEnabled(true);
            // The blue location dot is shown but the built-in recenter button is hidden.
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
        // Point the map's listeners at the listeners implemented by the cluster manager.
        mMap.setOnCameraIdleListener(clusterManager);
        mMap.setOnInfoWindowClickListener(clusterManager);
        mMap.setOnMarkerClickListener(clusterManager.getMarkerManager());

        clusterManager.addItems(dataList);

        // Zooms to the next whole level, e.g. 12.4 gives floor(13.4) = 13, animated over 300 ms;
        // returning true consumes the tap so the map's default marker handling does not run.
        clusterManager.setOnClusterClickListener(cluster -> {

            // zoom one level in on the tapped cluster
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(),
                    (float) Math.floor(mMap.getCameraPosition().zoom + 1.0F)), 300, null);
            return true;
        });

        // Tapping an item's info window opens the detail screen without a username.
        clusterManager.setOnClusterItemInfoWindowClickListener(item -> openDetailScreen(item.getId(), null));

        if (dataList.isEmpty())
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(storeData.getLatitude(), storeData.getLongitude()), storeData.getZoomLevel().intValue()));
        else {

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (ListSectionEntry entry : dataList) {
                builder.include(new LatLng(entry.getLatitude(), entry.getLongitude()));
            }

            LatLngBounds bounds = builder.build();

            // All displayed entries are framed inside the bounds, keeping 200 px clear at each
            // edge.
            int padding = 200; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

            // newLatLngBounds needs the map's size, so the move waits until the map has loaded.
            mMap.setOnMapLoadedCallback(() -> mMap.animateCamera(cu));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the header and toolbar taps by view id.
        switch (v.getId()) {
            case com.obvomex.GoodIsTheNewCool.R.id.iv_back:
                finish();
                break;

            case R.id.iv_section_image:
                // Tapping the section image toggles the list panel, leaving the map alone on
                // screen or bringing the list back.
                if (flListContainer.getVisibility() == View.VISIBLE)
                    flListContainer.setVisibility(View.GONE);
                else
                    flListContainer.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_filter_feature:
                showFeatureFilterPopup(v);
                break;

            case R.id.iv_filter_subcategory:
                showSubcategoryFilter(v);
                break;

            case R.id.iv_search:
                // Search and favorites screens both receive the full store data as JSON.
                Intent intent = new Intent(SectionListActivity.this, SearchActivity.class);
                intent.putExtra(STORE_DATA, ConversionHelper.objectToJson(storeData));
                startActivity(intent);
                break;

            case R.id.iv_favorites:
                intent = new Intent(SectionListActivity.this, FavouriteActivity.class);
                intent.putExtra(STORE_DATA, ConversionHelper.objectToJson(storeData));
                startActivity(intent);
                break;
        }
    }

    /**
     * The popup lists every subcategory in the full data, preselects the current choice (null if
     * none) and, on selection, refilters the full list against both stored choices, so changing
     * one filter keeps the other.
     */
    private void showSubcategoryFilter(View atchView) {
        FilterPopup filterPopup = new FilterPopup(this);
        filterPopup.setTitleText(storeData.getSubcatFilterLabel());
        filterPopup.setFilterList(VisitMobileUtils.getSubcategoriesList(storeData.getListSectionEntries()));
        filterPopup.setSelectedFilter(filtersMap.get(FilterEnum.SUBCATEGORY));
        filterPopup.setOnFilterSelectedListener(new OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(String selectedFilter) {
                filtersMap.put(FilterEnum.SUBCATEGORY, selectedFilter);
                setListData(VisitMobileUtils.getFilteredList(storeData.getListSectionEntries(), filtersMap));
            }
        });
        filterPopup.show(atchView);
    }

    /**
     * Same flow as the subcategory popup, but stores the choice under FEATURE.
     */
    private void showFeatureFilterPopup(View atchView) {
        FilterPopup filterPopup = new FilterPopup(this);
        filterPopup.setTitleText(storeData.getFeatureFilterLabel());
        filterPopup.setFilterList(VisitMobileUtils.getFeaturesFilterList(storeData.getListSectionEntries()));
        filterPopup.setSelectedFilter(filtersMap.get(FilterEnum.FEATURE));
        filterPopup.setOnFilterSelectedListener(new OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(String selectedFilter) {
                filtersMap.put(FilterEnum.FEATURE, selectedFilter);
                setListData(VisitMobileUtils.getFilteredList(storeData.getListSectionEntries(), filtersMap));
            }
        });
        filterPopup.show(atchView);
    }

    @Override
    public void onClick(View view, ListSectionEntry entry, int position) {
        // Only taps on the row's root view open the detail screen; other sub-views of the row are
        // ignored here.
        if (view.getId() == R.id.ll_section_root){
            openDetailScreen(entry.getId(), null);
        }
    }

    /**
     * Passes the store JSON and the selected id; the username extra is added only when it is
     * non-null.
     */
    private void openDetailScreen(int itemId, String username) {
        Intent intent = new Intent(SectionListActivity.this, DetailActivity.class);
        intent.putExtra(STORE_DATA, ConversionHelper.objectToJson(storeData));
        intent.putExtra("selected_id", itemId);
        if (username != null)
            intent.putExtra("username", username);
        startActivity(intent);
    }

}
