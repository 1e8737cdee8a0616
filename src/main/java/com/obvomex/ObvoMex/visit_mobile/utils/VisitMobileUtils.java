package com.obvomex.ObvoMex.visit_mobile.utils;

import com.obvomex.ObvoMex.visit_mobile.enums.FilterEnum;
import com.obvomex.ObvoMex.visit_mobile.models.ListSectionEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The filter choices a section's entries offer and the entries left by the chosen ones.
 */
public class VisitMobileUtils {

    /** Every feature any entry offers, once each, in alphabetical order. */
    public static List<String> getFeaturesFilterList(List<ListSectionEntry> entries) {
        TreeSet<String> values = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (ListSectionEntry entry : entries) addAll(values, entry.getFeatures());
        return new ArrayList<>(values);
    }

    /** Every subcategory any entry is in, once each, in alphabetical order. */
    public static List<String> getSubcategoriesList(List<ListSectionEntry> entries) {
        TreeSet<String> values = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (ListSectionEntry entry : entries) addAll(values, entry.getSubcategories());
        return new ArrayList<>(values);
    }

    /**
     * A new list of the entries that offer every chosen value (a filter chosen as null or empty
     * lets every entry through), in the given order.
     */
    public static List<ListSectionEntry> getFilteredList(List<ListSectionEntry> entries, Map<FilterEnum, String> filters) {
        String feature = filters.get(FilterEnum.FEATURE);
        String subcategory = filters.get(FilterEnum.SUBCATEGORY);
        List<ListSectionEntry> result = new ArrayList<>();
        for (ListSectionEntry entry : entries) {
            if (entry.offers(feature, false) && entry.offers(subcategory, true)) result.add(entry);
        }
        return result;
    }

    private static void addAll(TreeSet<String> values, Collection<String> more) {
        if (more == null) return;
        for (String value : more) {
            if (value != null && !value.trim().isEmpty()) values.add(value.trim());
        }
    }
}
