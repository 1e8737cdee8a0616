/*
 * Builds the language picker from the bundled asset locale.json, parsed with Gson into
 * ObvoMexLocale entries. The first entry in the file stays on top and the rest are sorted by
 * display language. One entry is marked selected: the one matching the app delegate's default
 * language and country, or else the first entry, which is also saved to SharedPref. The finished
 * list and the selection flag are handed to LanguageAdapter in onCreateView.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.dao.ObvoMexLocale;
import com.obvomex.ObvoMex.ui.adapter.LanguageAdapter;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LanguageFragment extends BaseFragment {

    ListView langListView;
    List<ObvoMexLocale> localeList;
    LanguageAdapter mLaguageAdapter;
    /**
     * Set to true by initLocaleList once an entry is marked selected, and passed to the adapter.
     */
    boolean isDefaultLanguageStatus = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_language, container, false);
        langListView = (ListView) view.findViewById(R.id.langList);
        initLocaleList();
        // localeList stays null when the asset cannot be read, and then no adapter is attached.
        if (localeList != null) {
            mLaguageAdapter = new LanguageAdapter(getLifecycleActivity(), localeList, isDefaultLanguageStatus);
            langListView.setAdapter(mLaguageAdapter);
        }

        return view;
    }

    private String readLanguageList(){
        AssetManager assetManager = getLifecycleActivity().getAssets();
        String json = null;
        try {
            InputStream is = assetManager.open("locale.json");

            // The buffer is sized from available() and filled by a single read, then decoded with
            // the platform default charset.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer);


        } catch (IOException ex) {
            ex.printStackTrace();
            // Null tells initLocaleList that reading failed.
            return null;
        }
        return json;
    }
    private void initLocaleList() {
        String jsonOutput = readLanguageList() ;
        if (jsonOutput != null) {
            Type listType = new TypeToken<List<ObvoMexLocale>>() {}.getType();
            localeList = new Gson().fromJson(jsonOutput, listType);
            // The first file entry is held out of the sort and reinserted at index 0, so it stays
            // first whatever its name; for example, A, C, B becomes A, B, C.
            ObvoMexLocale englishLocale = localeList.get(0);
            localeList.remove(0);
            Collections.sort(localeList, new Comparator<ObvoMexLocale>() {
                @Override
                public int compare(ObvoMexLocale lhs, ObvoMexLocale rhs) {
                    return lhs.getDisplayLanguage().compareTo(rhs.getDisplayLanguage());
                }
            });
            localeList.add(0, englishLocale);
            String defSysLanguage = ObvoMexAppDelegate.mDefSysLanguage;
            String defSysCountry = ObvoMexAppDelegate.mAppCountry;
            // A match needs both language and country, compared case-insensitively, and only the
            // first match is marked.
            if (defSysLanguage != null && defSysCountry != null) {
                for (ObvoMexLocale fanLocale : localeList) {
                    if (fanLocale.getLanguage().equalsIgnoreCase(defSysLanguage) && fanLocale.getCountry().equalsIgnoreCase(defSysCountry)) {
                        fanLocale.setIsSelected(true);
                        isDefaultLanguageStatus = true;
                        break;
                    }
                }
            }

            // With no match, the top entry is selected and persisted as the locale, so the stored
            // preference agrees with what the list shows.
            if (!isDefaultLanguageStatus) {
                localeList.get(0).setIsSelected(true);
                SharedPref.getInstance(getLifecycleActivity()).setLocaleLanguage(localeList.get(0).getLanguage());
                SharedPref.getInstance(getLifecycleActivity()).setLocaleCountry(localeList.get(0).getCountry());
                isDefaultLanguageStatus = true;
            }
        }

    }

}
