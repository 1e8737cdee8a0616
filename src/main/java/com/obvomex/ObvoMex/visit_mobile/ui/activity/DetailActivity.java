/*
 * Shows the details of one entry from a store. The store JSON comes in the "store_data" extra and
 * the entry is chosen by the int extra SELECTED_ID. getIntentData finishes the activity when no
 * entry matches, and onCreate then returns before the map and views are set up. The favourite flag
 * is read from the saved id set on start, and onClick toggles the flag and the saved set together.
 * The map loads asynchronously: onMapReady places one marker tinted in the store colour. The
 * search and favourites screens get the store re-serialized under the same extra key.
 */
package com.obvomex.ObvoMex.visit_mobile.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;
import com.obvomex.ObvoMex.visit_mobile.models.ListSectionEntry;
import com.obvomex.ObvoMex.visit_mobile.models.StoreData;

public class DetailActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Camera zoom used when centring on the entry in onMapReady.
     */
    private static final int MAP_ZOOM_LEVEL = 16;


    /**
     * If the extra is absent, getIntExtra yields 0 and that value is looked up like any other id.
     */
    public static final String SELECTED_ID = "selected_id";

    private StoreData storeData;

    /**
     * Null when no entry matches the id; nothing else in the activity runs in that case.
     */
    private ListSectionEntry sectionEntry;

    /**
     * Held as a field because onResume and onClick both change its icon.
     */
    private ImageView ivFavourite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        getIntentData();
        // The activity is already finishing when no entry matches the selected id
        if (sectionEntry == null) {
            return;
        }
        initMap();
        populateData();
    }

    private void getIntentData() {
        String storeDataStr = getIntent().getStringExtra("store_data");
        storeData = ConversionHelper.objectFromJson(storeDataStr, StoreData.class);

        int selectedId = getIntent().getIntExtra(SELECTED_ID, 0);
        sectionEntry = storeData.getSectionEntry(selectedId);
        if (sectionEntry == null) {
            finish();
            return;
        }

        // Favourites are stored as id strings, so the int id is converted before the lookup; the
        // resulting flag drives the icon in onResume and onClick.
        sectionEntry.setFavourite(SharedPref.getInstance(this).getFavourites().contains(String.valueOf(selectedId)));
    }

    private void initMap() {
        // If the layout has no map fragment, no map callback is registered and no marker is drawn.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    private void populateData() {
        ivFavourite = findViewById(R.id.iv_favourite);
        ImageView ivSectionImage = findViewById(R.id.iv_section_image);
        ImageView ivRetailOwner = findViewById(R.id.iv_retail_owner);
        ImageView ivMapNavigation = findViewById(R.id.iv_mapNavigation);

        TextView tvSectionTitle = findViewById(R.id.tv_section_title);
        TextView tvDistance = findViewById(R.id.tv_distance);
        TextView tvFullAddress = findViewById(R.id.tv_full_address);
        TextView tvWebsite = findViewById(R.id.tv_website);

        WebView webViewDescription = findViewById(R.id.webview_description);
        TextView tvSubcategories = findViewById(R.id.tv_subcategories);
        TextView tvFeature = findViewById(R.id.tv_feature);
        WebView webViewAdditionalDescription = findViewById(R.id.webView_additional_description);

        // An empty entry image falls back to the store icon; the thumb drawable shows while
        // loading and on failure.
        String imagePath = TextUtils.isEmpty(sectionEntry.getImagePath()) ? storeData.getIconPath() : sectionEntry.getImagePath();
        Glide.with(this).load(imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.thumb).error(R.drawable.thumb).into(ivSectionImage);

        if (!TextUtils.isEmpty(storeData.getColor())) {
            // The colour string must be in a form Color.parseColor accepts, such as #RRGGBB, or it
            // throws IllegalArgumentException.
            ivSectionImage.setBackgroundColor(Color.parseColor(storeData.getColor()));
        } else {
            ivSectionImage.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        }

        tvSectionTitle.setText(sectionEntry.getTitle());

        Location lastKnownLocation = CustomGoogleAPIClient.getInstance().getCurrentLocation(this);
        // distanceTo returns metres and the factor converts them to miles, so 1609.344 m gives
        // 1.0. With no known location the distance stays 0.
        double distance = lastKnownLocation != null ? lastKnownLocation.distanceTo(sectionEntry.getLocation()) * 0.000621371192 : 0;
        tvDistance.setText(AppUtils.getConcertPrice(distance) + " mi away");

        // trim removes the trailing newline or space that getAddress can leave.
        tvFullAddress.setText(getAddress().trim());

        if (!TextUtils.isEmpty(sectionEntry.getPhoneNumber())) {
            tvFullAddress.append("\n");
            tvFullAddress.append(sectionEntry.getPhoneNumber().trim());


            // Without a LinkMovementMethod, links in the TextView would not respond to taps.
            tvFullAddress.setMovementMethod(LinkMovementMethod.getInstance());
            tvFullAddress.setLinksClickable(true);
            tvFullAddress.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
        // Hidden only when neither the address parts nor a phone number produced any text.
        if (TextUtils.isEmpty(tvFullAddress.getText().toString())) {
            tvFullAddress.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(sectionEntry.getDescription())) {
            // JavaScript is turned on before loading, so scripts inside the description run.
            webViewDescription.getSettings().setJavaScriptEnabled(true);
            webViewDescription.loadDataWithBaseURL("file:///android_asset/", getWebContentText(sectionEntry.getDescription()), "text/html", "UTF-8", "");
        } else {
            webViewDescription.setVisibility(View.GONE);
        }

        // A null list and an empty list both hide the line.
        if (sectionEntry.getSubcategories() == null || sectionEntry.getSubcategories().size() == 0) {
            tvSubcategories.setVisibility(View.GONE);
        } else {
            tvSubcategories.setText(storeData.getSubcatFilterLabel() + " : " + AppUtils.getCommaSeperatedWords(sectionEntry.getSubcategories()));
        }

        if (sectionEntry.getFeatures() == null || sectionEntry.getFeatures().size() == 0) {
            tvFeature.setVisibility(View.GONE);
        } else {
            tvFeature.setText(storeData.getFeatureFilterLabel() + " : " + AppUtils.getCommaSeperatedWords(sectionEntry.getFeatures()));
        }

        if (!TextUtils.isEmpty(sectionEntry.getAdditionalDescription())) {
            webViewAdditionalDescription.getSettings().setJavaScriptEnabled(true);
            webViewAdditionalDescription.loadDataWithBaseURL("file:///android_asset/", getWebContentText(sectionEntry.getAdditionalDescription()), "text/html", "UTF-8", "");
        } else {
            webViewAdditionalDescription.setVisibility(View.GONE);
            // The separator goes with the additional description, so it is hidden as well.
            findViewById(R.id.additional_seperator).setVisibility(View.GONE);
        }

        //Website show if available
        if (TextUtils.isEmpty(sectionEntry.getWebsite())) {
            tvWebsite.setVisibility(View.GONE);
        } else {
            tvWebsite.setText(sectionEntry.getWebsite());
            tvWebsite.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }

        // The profile button appears only when a username exists, and only then gets a click
        // listener.
        if (!TextUtils.isEmpty(sectionEntry.getUsername())) {
            ivRetailOwner.setVisibility(View.VISIBLE);
            ivRetailOwner.setOnClickListener(this);
        } else {
            ivRetailOwner.setVisibility(View.GONE);
        }

        ivFavourite.setOnClickListener(this);
        ivMapNavigation.setOnClickListener(this);
        ivSectionImage.setOnClickListener(this);
        tvWebsite.setOnClickListener(this);
        findViewById(com.obvomex.GoodIsTheNewCool.R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.iv_favorites).setOnClickListener(this);

    }

    /**
     * Wraps an HTML fragment in a full page with fixed text colour, white background, 18px font
     * and zero body margin.
     */
    private String getWebContentText(String val){
        String content = "<html><head><style type=\"text/css\">body{color: #757575; background-color: #ffffff; font-family: Roboto; font-size: 18px;}</style></head><body style=\"margin: 0; padding: 0\">"+val+"</body></html>";
        return content;
    }
    /**
     * Joins the non-empty parts: "1 Main", "Springfield", "IL", "62701" give "1 Main\nSpringfield,
     * IL 62701". With only a city it gives "Springfield, ", which the caller trims to
     * "Springfield,".
     */
    private String getAddress() {
        StringBuilder address = new StringBuilder();
        if (!TextUtils.isEmpty(sectionEntry.getAddress())) {
            address.append(sectionEntry.getAddress());
            address.append("\n");
        }
        if (!TextUtils.isEmpty(sectionEntry.getCity())) {
            address.append(sectionEntry.getCity());
            address.append(", ");
        }
        if (!TextUtils.isEmpty(sectionEntry.getState())) {
            address.append(sectionEntry.getState());
            address.append(" ");
        }
        if (!TextUtils.isEmpty(sectionEntry.getZip())) {
            address.append(sectionEntry.getZip());
        }
        return address.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the current in-memory flag; ivFavourite is set in populateData, and finishing in
        // onCreate keeps onResume from running when no entry was found.
        ivFavourite.setImageResource(sectionEntry.isFavourite() ? R.drawable.ic_remove_favourite : R.drawable.ic_add_favourite);
    }

    /**
     * Lint cannot see the permission check done through PermissionHelper, hence the suppression.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng latLng = new LatLng(sectionEntry.getLatitude(), sectionEntry.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(sectionEntry.getTitle());
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmap()));
        // Clearing first leaves exactly one marker even if the callback fires again.
        googleMap.clear();
        googleMap.addMarker(markerOptions);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, MAP_ZOOM_LEVEL));
        // Either fine or coarse permission shows the user's location; the built-in my-location
        // button stays hidden.
        if (PermissionHelper.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION) || PermissionHelper.isPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    private Bitmap getMarkerBitmap() {
        // decodeResource returns an immutable bitmap, and a Canvas needs a mutable one, so it is
        // copied as ARGB_8888.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();

        int color;
        if (!TextUtils.isEmpty(storeData.getColor())) {
            color = Color.parseColor(storeData.getColor());
        } else {
            color = AppUtils.getObvomexPrimaryColorCms(this);
        }
        // SRC_IN keeps each pixel's alpha but replaces its colour, so drawing the bitmap onto
        // itself paints the marker shape in the store colour and leaves the transparent areas
        // clear.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Canvas canvas1 = new Canvas(bitmap);
        canvas1.drawBitmap(bitmap, 0, 0, paint);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_favourite:
                // The in-memory flag and the saved id set are updated together so that onResume
                // and later visits agree.
                if (sectionEntry.isFavourite()) {
                    sectionEntry.setFavourite(false);
                    SharedPref.getInstance(this).removeFavourite(String.valueOf(sectionEntry.getId()));
                    ((ImageView) v).setImageResource(R.drawable.ic_add_favourite);
                } else {
                    sectionEntry.setFavourite(true);
                    SharedPref.getInstance(this).addFavourite(String.valueOf(sectionEntry.getId()));
                    ((ImageView) v).setImageResource(R.drawable.ic_remove_favourite);
                }
                break;

            case R.id.tv_website:
                openWebUrl();
                break;

            case R.id.iv_retail_owner:
                openUserProfile();
                break;

            case R.id.iv_mapNavigation:
                openMap();
                break;

            case com.obvomex.GoodIsTheNewCool.R.id.iv_back:
                finish();
                break;

            case R.id.iv_favorites:
                Intent favIntent = new Intent(this, FavouriteActivity.class);
                // The store is serialized again under the same "store_data" key that this activity
                // read.
                favIntent.putExtra("store_data", ConversionHelper.objectToJson(storeData));
                startActivity(favIntent);
                break;

            case R.id.iv_search:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("store_data", ConversionHelper.objectToJson(storeData));
                startActivity(intent);

                break;
        }

    }

    private void openWebUrl() {
        // When the store flag is set the URL goes to AppUtils.openUrl; otherwise an ACTION_VIEW
        // intent hands it to whatever app handles the URI.
        if (storeData.getOpenExternallyOnAndroid()) {
            AppUtils.openUrl(this, sectionEntry.getWebsite(), true, false,null);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sectionEntry.getWebsite())));
        }
    }

    private void openUserProfile() {
        // Repeats the check used for the button's visibility.
        if (!TextUtils.isEmpty(sectionEntry.getUsername())) {
            ApplicationPager.openUserProfile(this, sectionEntry.getUsername());
        }
    }

    private void openMap() {
        // Builds a maps search URL with "lat,lng" as the query, for example query=40.7,-74.0, and
        // ACTION_VIEW lets a maps app or a browser open it.
        Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/search/?api=1&query=" + sectionEntry.getLatitude() + "," + sectionEntry.getLongitude());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        startActivity(mapIntent);
    }
}
