package com.obvomex.ObvoMex.api.model.response;

import androidx.annotation.NonNull;

/**
 * One choice of a drop-down list: the value sent to the server, the label shown, and whether it
 * is the chosen one. Choices sort by label.
 */
public class DropDownItem implements Comparable<DropDownItem> {

    private final String id;
    private final String label;
    private boolean selected;

    public DropDownItem(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(@NonNull DropDownItem other) {
        return String.valueOf(label).compareToIgnoreCase(String.valueOf(other.label));
    }

    @NonNull
    @Override
    public String toString() {
        return String.valueOf(label);
    }
}
