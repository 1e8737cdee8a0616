/*
 * Suggests places for typed text through Android's Geocoder, when the device has one. The filter
 * from getFilter runs the lookup off the UI thread in performFiltering and turns each address into
 * a "City, Region, Country" line without blanks or repeats. publishResults then swaps the
 * adapter's rows on the UI thread. After disposePlaceApi drops the geocoder, every filter pass
 * returns an empty list.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Place suggestions for a location field: as the user types, the device's geocoder is asked for
 * places matching the text and they are offered as "City, Region, Country".
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {
    /**
     * The most addresses asked for per query; repeats are dropped, so fewer may show.
     */
    private static final int MAX_RESULTS = 5;
    private Geocoder geocoder;

    public PlaceAutocompleteAdapter(Context context, int resource) {
        super(context, resource, new ArrayList<String>());
        // Null when the platform has no geocoder service, which leaves every suggestion list
        // empty.
        geocoder = Geocoder.isPresent() ? new Geocoder(context, Locale.getDefault()) : null;
    }

    /**
     * Stops asking for places (the field is gone).
     */
    public void disposePlaceApi() {
        geocoder = null;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<String> places = new ArrayList<>();
                // Read once into a local, since the filter runs on a worker thread and
                // disposePlaceApi may clear the field between the check and the call.
                Geocoder coder = geocoder;
                // At least two non-space characters are needed: "a " gives nothing, " ab" queries;
                // the untrimmed text is what the geocoder gets.
                if (coder != null && constraint != null && constraint.toString().trim().length() >= 2) {
                    try {
                        List<Address> addresses = coder.getFromLocationName(constraint.toString(), MAX_RESULTS);
                        if (addresses != null) {
                            for (Address address : addresses) {
                                String place = describe(address);
                                // Two addresses in the same town give the same line and are shown
                                // once; an address with none of the three parts gives "" and is
                                // skipped.
                                if (!place.isEmpty() && !places.contains(place)) places.add(place);
                            }
                        }
                    } catch (IOException | IllegalArgumentException e) {
                        // no geocoder service: no suggestions
                    }
                }
                results.values = places;
                results.count = places.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; the old suggestions go even when the new list is empty.
                clear();
                if (results != null && results.values != null) addAll((List<String>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    private static String describe(Address address) {
        StringBuilder text = new StringBuilder();
        // Parts are joined with ", ", skipping null or empty ones: no locality, region "Bavaria",
        // country "Germany" gives "Bavaria, Germany".
        for (String part : new String[]{address.getLocality(), address.getAdminArea(), address.getCountryName()}) {
            if (part == null || part.isEmpty()) continue;
            if (text.length() > 0) text.append(", ");
            text.append(part);
        }
        return text.toString();
    }
}
