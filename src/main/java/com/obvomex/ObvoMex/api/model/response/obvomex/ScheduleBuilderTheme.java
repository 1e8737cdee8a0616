package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;

/**
 * The colours the client settings give the schedule builder's screens, as "#RRGGBB" strings.
 * A colour that is not set reads as "", which the screens take as "keep the layout's colour".
 */
public class ScheduleBuilderTheme {

    @SerializedName("bg_color")
    private String bgColor;
    @SerializedName("header_color")
    private String headerColor;
    @SerializedName("selection_color")
    private String selectionColor;
    @SerializedName("text_color")
    private String textColor;

    public String getBgColor() {
        return bgColor == null ? "" : bgColor;
    }

    public String getHeaderColor() {
        return headerColor == null ? "" : headerColor;
    }

    public String getSelectionColor() {
        return selectionColor == null ? "" : selectionColor;
    }

    public String getTextColor() {
        return textColor == null ? "" : textColor;
    }
}
