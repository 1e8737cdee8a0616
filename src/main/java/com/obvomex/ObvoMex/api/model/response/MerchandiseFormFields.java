package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.enums.CustomFieldType;

/**
 * One field of a shout-out product's order form: its name (also the key of the answer, in lower
 * case with spaces as underscores), its input kind and whether it must be filled.
 */
public class MerchandiseFormFields {

    private String name;
    @SerializedName("field_type")
    private CustomFieldType fieldType;
    @SerializedName("is_mandatory")
    private boolean mandatory;

    public String getName() {
        return name;
    }

    public CustomFieldType getFieldType() {
        return fieldType;
    }

    public boolean isMandatory() {
        return mandatory;
    }
}
