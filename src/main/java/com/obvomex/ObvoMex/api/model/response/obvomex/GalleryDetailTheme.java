/*
 * Holds the title and eight colour strings of a gallery's screens, all set once through the
 * constructor, plus an id that is only set afterwards through set_id. Every value is read back
 * through getters. toBundle packs the whole object through ConversionHelper, so a screen can pass
 * the theme along in an intent's extras.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.os.Bundle;

import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * The colours of a photo gallery's screens, taken from its card: header, grid, separators and
 * the comment bubbles.
 */
public class GalleryDetailTheme {

    /**
     * The constructor does not take this, so it stays 0 until set_id is called; set it before
     * toBundle if the receiving screen needs the gallery id.
     */
    private long _id;
    private String gallery_header_title;
    private String background_color;
    private String text_color;
    private String header_background_color;
    private String grid_button_pressed_color;
    private String header_text_color;
    /**
     * Spelled "seperator" in both the field and its getter; the bundle carries the object as JSON,
     * so renaming the field changes the key that is read back.
     */
    private String list_seperator_color;
    private String message_bubble_color;
    private String message_text_color;

    /**
     * Arguments map in order onto the fields of the same meaning; since all nine are String,
     * swapping two still compiles but swaps the colours on screen.
     */
    public GalleryDetailTheme(String galleryHeaderTitle, String backgroundColor, String textColor, String headerBackgroundColor,
                              String gridButtonPressedColor, String headerTextColor, String listSeperatorColor,
                              String messageBubbleColor, String messageTextColor) {
        this.gallery_header_title = galleryHeaderTitle;
        this.background_color = backgroundColor;
        this.text_color = textColor;
        this.header_background_color = headerBackgroundColor;
        this.grid_button_pressed_color = gridButtonPressedColor;
        this.header_text_color = headerTextColor;
        this.list_seperator_color = listSeperatorColor;
        this.message_bubble_color = messageBubbleColor;
        this.message_text_color = messageTextColor;
    }

    /** The gallery this theme belongs to (its card's content id). */
    public long get_id() {
        return _id;
    }

    public void set_id(long id) {
        _id = id;
    }

    public String getGallery_header_title() {
        return gallery_header_title;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getText_color() {
        return text_color;
    }

    public String getHeader_background_color() {
        return header_background_color;
    }

    public String getGrid_button_pressed_color() {
        return grid_button_pressed_color;
    }

    public String getHeader_text_color() {
        return header_text_color;
    }

    public String getList_seperator_color() {
        return list_seperator_color;
    }

    public String getMessage_bubble_color() {
        return message_bubble_color;
    }

    public String getMessage_text_color() {
        return message_text_color;
    }

    /** The theme in a bundle (its JSON), for intents. */
    public Bundle toBundle() {
        // Every field, _id included, goes into the bundle, so it must be read back as this same
        // class.
        return ConversionHelper.bundleFromObject(this);
    }
}
