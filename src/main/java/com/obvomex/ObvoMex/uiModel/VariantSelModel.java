package com.obvomex.ObvoMex.uiModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a product's choices: a variant type (its title, e.g. "Size") with the values to pick
 * from and the value picked (its name, e.g. "M"). The quantity of an order is kept as a last row
 * with no values to pick from.
 */
public class VariantSelModel {

    private final String variantTitle;
    private final List<String> values;
    private String variantName;

    public VariantSelModel(String variantTitle, List<String> values) {
        this.variantTitle = variantTitle;
        this.values = values == null ? new ArrayList<>() : new ArrayList<>(values);
    }

    public VariantSelModel(String variantTitle, String variantName) {
        this(variantTitle, (List<String>) null);
        this.variantName = variantName;
    }

    public String getVariantTitle() {
        return variantTitle;
    }

    public String getVariantName() {
        return variantName;
    }

    public void setVariantName(String variantName) {
        this.variantName = variantName;
    }

    public List<String> getValues() {
        return values;
    }

    public boolean isSelected() {
        return variantName != null && !variantName.isEmpty();
    }
}
