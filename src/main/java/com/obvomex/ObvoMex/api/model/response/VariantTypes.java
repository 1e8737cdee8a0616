package com.obvomex.ObvoMex.api.model.response;

import java.util.ArrayList;
import java.util.List;

/**
 * A variant of a product. On the product it is a type with its choices (title "Size", values
 * S, M, L); on a cart item or order it is the choice made (title "Size", name "M").
 */
public class VariantTypes {

    public String title;
    public String name;
    private List<String> values;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public List<String> getValues() {
        return values == null ? new ArrayList<>() : values;
    }
}
