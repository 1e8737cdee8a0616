package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;

/**
 * The client's settings of the subscription packages page: the drawer entry's label and the
 * page's path under the community's web address.
 */
public class Packages {
    @SerializedName("label_text")
    private String labelText;
    @SerializedName("url_path")
    private String urlPath;
    @SerializedName("enable_on_app_hamburger_menu")
    private boolean enableOnAppHamburgerMenu;

    public String getLabelText() {
        return labelText;
    }

    public String getUrlPath() {
        return urlPath == null ? "" : urlPath;
    }

    public boolean isEnableOnAppHamburgerMenu() {
        return enableOnAppHamburgerMenu;
    }
}
