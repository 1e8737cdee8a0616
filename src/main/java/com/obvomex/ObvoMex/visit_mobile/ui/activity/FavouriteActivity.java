/*
 * Lists the favourite entries of one section. onCreate reads the section from the store_data JSON
 * extra and sets up the shared entries layout and the adapter. onResume rebuilds the list from the
 * favourite ids kept in SharedPref each time the screen comes back, so changes made on a detail
 * screen show up. Tapping a row opens DetailActivity with the same section JSON and the entry's
 * id.
 */
package com.obvomex.ObvoMex.visit_mobile.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.visit_mobile.models.ListSectionEntry;
import com.obvomex.ObvoMex.visit_mobile.models.StoreData;
import com.obvomex.ObvoMex.visit_mobile.ui.adapters.SectionListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The points of interest of a section (extra store_data) that the user marked as favourites on
 * their detail screens. A row opens its detail; coming back shows the favourites as they are now.
 */
public class FavouriteActivity extends BaseActivity implements OnSubItemClickListener<ListSectionEntry> {

    private StoreData storeData;
    private SectionListAdapter adapter;
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_entries);
        storeData = ConversionHelper.objectFromJson(getIntent().getStringExtra(SectionListActivity.STORE_DATA), StoreData.class);
        // Without a section there is nothing to list, and adapter and tvNoData stay unset; this is
        // why onResume checks storeData first.
        if (storeData == null) {
            finish();
            return;
        }

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_poi_screen_title)).setText(R.string.title_favourite_pois);
        tvNoData = findViewById(R.id.tv_no_data);
        tvNoData.setText(R.string.text_no_favourite_pois);

        RecyclerView rvFavourites = findViewById(R.id.rv_section_list);
        rvFavourites.setLayoutManager(new LinearLayoutManager(this));
        rvFavourites.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new SectionListAdapter(this);
        adapter.setPlaceHolderUrl(storeData.getIconPath());
        adapter.setOnSubItemClickListener(this);
        rvFavourites.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (storeData == null) return;
        // Favourites are stored as id strings, so each entry's int id is compared through
        // String.valueOf. The rows keep the section's order, not the order of the set.
        Set<String> favourites = SharedPref.getInstance(this).getFavourites();
        List<ListSectionEntry> entries = new ArrayList<>();
        for (ListSectionEntry entry : storeData.getListSectionEntries()) {
            if (favourites.contains(String.valueOf(entry.getId()))) entries.add(entry);
        }
        adapter.setSectionList(entries);
        // The "no favourites" text takes the place of an empty list.
        tvNoData.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view, ListSectionEntry entry, int position) {
        Intent intent = new Intent(this, DetailActivity.class);
        // DetailActivity is given the whole section again, plus the id that picks out the entry.
        intent.putExtra(SectionListActivity.STORE_DATA, ConversionHelper.objectToJson(storeData));
        intent.putExtra(DetailActivity.SELECTED_ID, entry.getId());
        startActivity(intent);
    }
}
