package com.obvomex.ObvoMex.ui.adapter;

/**
 * One entry of a popup menu (Popup.displayDialog): its id (what a tap reports) and its text.
 */
public class PopupItem {
    private final int id;
    private final String title;

    public PopupItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
