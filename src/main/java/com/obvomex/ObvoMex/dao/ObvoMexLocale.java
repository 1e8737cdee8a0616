package com.obvomex.ObvoMex.dao;

/**
 * One entry of the app's language list (read from JSON): a language and country pair, the name
 * shown for it, and whether it is the selected one.
 */
public class ObvoMexLocale {
    private String language;
    private String country;
    private String displayLanguage;
    private boolean isSelected;

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public String getDisplayLanguage() {
        return displayLanguage;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    // misc: the language list's check mark
    public boolean isSelected() {
        return isSelected;
    }
}
