package com.obvomex.ObvoMex.enums;

/**
 * The tab of an event's speaker and session screen; the value is the "view_type" parameter the
 * server reads.
 */
public enum ScheduleViewTypeEnum {
    SPEAKER("speaker"),
    SESSION("session");

    private final String value;

    ScheduleViewTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
