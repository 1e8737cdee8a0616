package com.obvomex.ObvoMex.visit_mobile.enums;

/**
 * The two filters of a store directory section: the entries' features and their subcategories.
 */
public enum FilterEnum {
    FEATURE,
    SUBCATEGORY
}
