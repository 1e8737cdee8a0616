package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

/**
 * The heading of a section of the left drawer's menu ("Topics", "Shortcuts").
 */
public class MenuTitleObject implements MenuListObjectInterface {
    private final String title;

    public MenuTitleObject(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
