/*
 * Lists the community's store cities, taken from the session's client, in a dialog. Picking one
 * sends a geo search for the community's store in that city to whatever app handles map views.
 */
package com.obvomex.ObvoMex.visit_mobile.ui.dialogs;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;

import java.util.List;

/**
 * The store locator: the cities where the community has stores; a city opens the map at the
 * community's stores there.
 */
public class CityListDialog {

    private final BaseActivity activity;

    public CityListDialog(BaseActivity activity) {
        this.activity = activity;
    }

    public void show() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        final List<String> cities = client == null ? null : client.getStore_cities();
        // With no client, no list or an empty list, a warning shows instead of an empty dialog.
        if (cities == null || cities.isEmpty()) {
            activity.showWarningDialog(R.string.warning_no_store_cities);
            return;
        }
        final String community = client.getName() == null ? "" : client.getName();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_store_locator)
                .setItems(cities.toArray(new String[0]), (dialog, which) -> {
                    // The whole query after "q=" is URL-encoded, so spaces in the names stay
                    // inside it: community "Hilltop" and city "San Jose" search for "Hilltop store
                    // San Jose".
                    Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(community + " store " + cities.get(which)));
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }
}
