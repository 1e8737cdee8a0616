package com.obvomex.ObvoMex.utils;

/**
 * Which mini bar the screens show (the audio player's or the cast one) and whether any may show:
 * none shows while the full player fills the screen.
 */
public class MiniBarManager {

    public enum Minibar_Enum {
        AAP,
        CHROME_CAST
    }

    private static final MiniBarManager instance = new MiniBarManager();
    private boolean showMiniBar = true;
    private Minibar_Enum minibarEnumType = Minibar_Enum.AAP;

    public static MiniBarManager getInstance() {
        return instance;
    }

    public boolean isShowMiniBar() {
        return showMiniBar;
    }

    public void setShowMiniBar(boolean showMiniBar) {
        this.showMiniBar = showMiniBar;
    }

    public Minibar_Enum getMinibarEnumType() {
        return minibarEnumType;
    }

    public void setMinibarEnumType(Minibar_Enum minibarEnumType) {
        this.minibarEnumType = minibarEnumType;
    }
}
