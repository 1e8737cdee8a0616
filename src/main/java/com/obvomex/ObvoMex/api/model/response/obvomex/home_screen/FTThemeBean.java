/*
 * Holds a feed topic's styling values as Gson reads them, with a getter and a setter per field, so
 * code can override any value after parsing.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

/**
 * The colours of a feed topic's screens.
 */
public class FTThemeBean {

    // home: the title, font and box of the feed-topic pager
    private String ftTitle;
    /**
     * These fields carry no SerializedName, so their JSON keys come from the field names
     * themselves. The camelCase and snake_case spellings here are both kept as they stand, and
     * renaming either changes the key read.
     */
    private String ftFont;
    private String ftBoxFill;
    private String ftBoxBorder;
    private boolean ftApplyTexture;
    private String ft_box_bg_image;
    /**
     * A boolean flag, false when the key is absent, while ft_box_bg_image is a string and null
     * when absent.
     */
    private boolean ft_box_outline_color;

    public String getFtTitle() {
        return ftTitle;
    }

    public void setFtTitle(String ftTitle) {
        this.ftTitle = ftTitle;
    }

    public String getFtFont() {
        return ftFont;
    }

    public void setFtFont(String ftFont) {
        this.ftFont = ftFont;
    }

    public String getFtBoxFill() {
        return ftBoxFill;
    }

    public void setFtBoxFill(String ftBoxFill) {
        this.ftBoxFill = ftBoxFill;
    }

    public String getFtBoxBorder() {
        return ftBoxBorder;
    }

    public void setFtBoxBorder(String ftBoxBorder) {
        this.ftBoxBorder = ftBoxBorder;
    }

    public boolean isFtApplyTexture() {
        return ftApplyTexture;
    }

    public void setFtApplyTexture(boolean ftApplyTexture) {
        this.ftApplyTexture = ftApplyTexture;
    }

    public String getFt_box_bg_image() {
        return ft_box_bg_image;
    }

    public void setFt_box_bg_image(String ft_box_bg_image) {
        this.ft_box_bg_image = ft_box_bg_image;
    }

    public boolean isFt_box_outline_color() {
        return ft_box_outline_color;
    }

    public void setFt_box_outline_color(boolean ft_box_outline_color) {
        this.ft_box_outline_color = ft_box_outline_color;
    }
}
