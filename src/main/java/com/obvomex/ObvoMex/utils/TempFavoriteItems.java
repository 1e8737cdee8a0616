package com.obvomex.ObvoMex.utils;

import java.util.HashMap;

/**
 * The favourites taken out of the favourites list while it shows, by discussion id, with the
 * position each had, so they can be put back when they are favourited again.
 */
public class TempFavoriteItems {

    private static TempFavoriteItems instance;

    private final HashMap<String, Integer> tempFavoriteList = new HashMap<>();

    public static synchronized TempFavoriteItems getInstance() {
        if (instance == null) instance = new TempFavoriteItems();
        return instance;
    }

    public HashMap<String, Integer> getTempFavoriteList() {
        return tempFavoriteList;
    }

    public void clearAll() {
        tempFavoriteList.clear();
    }
}
