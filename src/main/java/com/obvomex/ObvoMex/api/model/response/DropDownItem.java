package com.obvomex.ObvoMex.api.model.response;

/**
 * One choice of a drop-down field (a country, a state): the label shown and the value sent.
 * Items sort by label and are equal when label and value are.
 */
public class DropDownItem implements Comparable<DropDownItem> {
    private String label;
    private String value;
    private transient boolean selected;

    public DropDownItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(DropDownItem other) {
        String a = label == null ? "" : label;
        String b = other.label == null ? "" : other.label;
        return a.compareToIgnoreCase(b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DropDownItem)) return false;
        DropDownItem other = (DropDownItem) o;
        return java.util.Objects.equals(label, other.label) && java.util.Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(label, value);
    }

    @Override
    public String toString() {
        return label;
    }
}
