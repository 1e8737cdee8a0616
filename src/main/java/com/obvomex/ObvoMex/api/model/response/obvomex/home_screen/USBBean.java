/*
 * Holds the user status bar's settings as read from the server: an on/off switch, image strings,
 * colour strings and two style flags, each returned by a plain getter.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

/**
 * The colours and images of the home screen's user status bar (points, level, login buttons).
 */
public class USBBean {

    /**
     * False when the key is absent. The other values are still returned when it is false, so
     * callers decide whether to read them.
     */
    private boolean enable_user_status_bar;
    private String usb_logo;
    private String usb_bg_image;
    private String usb_fill;
    private String usb_border;
    /**
     * Two booleans among the colour strings: usb_outline_color and usb_apply_texture are flags,
     * not colours.
     */
    private boolean usb_outline_color;
    private boolean usb_apply_texture;
    /**
     * Colours are kept as the raw strings sent, unparsed and null when absent.
     */
    private String first_font_color;
    private String second_font_color;
    private String login_font_color;
    private String login_button_color;
    private String register_button_color;

    public boolean isEnable_user_status_bar() {
        return enable_user_status_bar;
    }

    public String getUsb_logo() {
        return usb_logo;
    }

    public String getUsb_bg_image() {
        return usb_bg_image;
    }

    public String getUsb_fill() {
        return usb_fill;
    }

    public String getUsb_border() {
        return usb_border;
    }

    public boolean isUsb_outline_color() {
        return usb_outline_color;
    }

    public boolean isUsb_apply_texture() {
        return usb_apply_texture;
    }

    public String getFirst_font_color() {
        return first_font_color;
    }

    public String getSecond_font_color() {
        return second_font_color;
    }

    public String getLogin_font_color() {
        return login_font_color;
    }

    public String getLogin_button_color() {
        return login_button_color;
    }

    public String getRegister_button_color() {
        return register_button_color;
    }
}
