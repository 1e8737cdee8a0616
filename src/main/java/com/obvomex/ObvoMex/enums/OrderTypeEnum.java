package com.obvomex.ObvoMex.enums;

/**
 * Sort order of a list the server returns; the value is the "order" parameter it reads.
 */
public enum OrderTypeEnum {
    ASCENDING("asc"),
    DESCENDING("desc");

    private final String value;

    OrderTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
