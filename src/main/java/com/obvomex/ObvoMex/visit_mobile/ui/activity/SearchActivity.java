/*
 * Filters one section's entries as the user types. onCreate decodes the section from the
 * store_data extra, then hides the screen title and shows the search field of the layout it shares
 * with the favourites screen. search runs on every text change, and once with "" at start, and
 * uses matches to decide each entry. onClick opens a result's detail with the section JSON and the
 * result's id.
 */
package com.obvomex.ObvoMex.visit_mobile.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.visit_mobile.models.ListSectionEntry;
import com.obvomex.ObvoMex.visit_mobile.models.StoreData;
import com.obvomex.ObvoMex.visit_mobile.ui.adapters.SectionListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches a section's points of interest (extra store_data) as the user types: by name, address,
 * city, subcategory or feature. A result opens its detail.
 */
public class SearchActivity extends BaseActivity implements OnSubItemClickListener<ListSectionEntry> {

    private StoreData storeData;
    private SectionListAdapter adapter;
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_entries);
        storeData = ConversionHelper.objectFromJson(getIntent().getStringExtra(SectionListActivity.STORE_DATA), StoreData.class);
        // A missing or unreadable extra closes the screen before any view is wired.
        if (storeData == null) {
            finish();
            return;
        }

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_poi_screen_title).setVisibility(View.GONE);
        tvNoData = findViewById(R.id.tv_no_data);
        tvNoData.setText(R.string.text_no_poi_results);

        RecyclerView rvResults = findViewById(R.id.rv_section_list);
        rvResults.setLayoutManager(new LinearLayoutManager(this));
        rvResults.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new SectionListAdapter(this);
        adapter.setPlaceHolderUrl(storeData.getIconPath());
        adapter.setOnSubItemClickListener(this);
        rvResults.setAdapter(adapter);

        EditText etSearch = findViewById(R.id.et_poi_search);
        etSearch.setVisibility(View.VISIBLE);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, on the UI thread, and scans every entry each time.
                search(s.toString());
            }
        });
        // Fills the list with every entry before the first keystroke.
        search("");
    }

    /** Every entry for an empty query, else the entries one of whose texts holds the query. */
    private void search(String query) {
        // Surrounding spaces are dropped, and case is folded with the default locale, just as
        // matches folds each text: "  Cafe " becomes "cafe", which hits a title "Blue Cafe". A
        // query made only of spaces counts as empty and shows everything.
        String q = query.trim().toLowerCase(Locale.getDefault());
        List<ListSectionEntry> results = new ArrayList<>();
        for (ListSectionEntry entry : storeData.getListSectionEntries()) {
            if (q.isEmpty() || matches(entry, q)) results.add(entry);
        }
        adapter.setSectionList(results);
        // The "no results" text shows whenever nothing matches, including when the section has no
        // entries.
        tvNoData.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * True as soon as any one text holds q as a substring. Title, address and city are checked
     * first, then each subcategory and each feature; null or empty texts and null lists are
     * skipped.
     */
    private static boolean matches(ListSectionEntry entry, String q) {
        List<String> texts = new ArrayList<>();
        texts.add(entry.getTitle());
        texts.add(entry.getAddress());
        texts.add(entry.getCity());
        if (entry.getSubcategories() != null) texts.addAll(entry.getSubcategories());
        if (entry.getFeatures() != null) texts.addAll(entry.getFeatures());
        for (String text : texts) {
            if (!TextUtils.isEmpty(text) && text.toLowerCase(Locale.getDefault()).contains(q)) return true;
        }
        return false;
    }

    @Override
    public void onClick(View view, ListSectionEntry entry, int position) {
        // Same hand-off as the favourites screen: the whole section JSON plus the chosen id.
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra(SectionListActivity.STORE_DATA, ConversionHelper.objectToJson(storeData));
        intent.putExtra(DetailActivity.SELECTED_ID, entry.getId());
        startActivity(intent);
    }
}
