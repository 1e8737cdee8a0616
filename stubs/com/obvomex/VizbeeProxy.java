/* Stand-in for the maker's Vizbee wrapper, a casting SDK that drives cast devices: no cast device
 * can be found here, so casting is never available and the cast button stays hidden. */
package com.obvomex;

import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class VizbeeProxy {
    private final List<Object> castButtonObservers = new ArrayList<>();

    /** Shows or hides the cast button of a menu that has one. */
    public static void setCastButtonVisibility(Menu menu, boolean visible) {
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle() != null && item.getTitle().toString().toLowerCase().contains("cast")) item.setVisible(visible);
        }
    }

    public boolean isVizbeeAvailable() {
        return false;
    }

    public void addCastButtonMenuItemStateChangeObserver(Object observer) {
        if (!castButtonObservers.contains(observer)) castButtonObservers.add(observer);
    }

    public void removeCastButtonMenuItemStateChangeObserver(Object observer) {
        castButtonObservers.remove(observer);
    }
}
