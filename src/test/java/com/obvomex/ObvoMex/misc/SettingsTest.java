/*
 * Drives the settings screen under Robolectric through its list of settings. openSetting builds a
 * fresh screen and clicks the row whose title matches. The language rows exist only after a layout
 * is forced by hand. Tapping a language stores the choice but leaves the running configuration
 * alone until the application's onCreate runs again. The debug entry is checked to be absent for a
 * guest and present once a user is saved, and its copy button is checked against the system
 * clipboard and the latest toast.
 */
package com.obvomex.ObvoMex.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * In the settings screen: the app's language, applied when the app starts again,
 * and the debug information with its copy buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs before each test so no saved user carries over; the guest half of the debug test
     * expects none, so the order of tests must not matter.
     */
    @Before
    public void setUp() throws Exception {
        TestBackend.forgetSession();
    }

    /**
     * Builds a fresh SettingsActivity through its full setup and clicks each adapter row whose
     * item equals the title, so the adapter's items must be the titles as strings. A title that
     * matches nothing clicks nothing, and the GONE check below then fails at once.
     */
    private static SettingsActivity openSetting(String title) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.settings_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        // Opening any setting hides the list of settings, and later code relies on that; back
        // brings it back.
        assertEquals(View.GONE, list.getVisibility());
        return settings;
    }

    /** The language rows as shown: their names, the checked one marked with a star. */
    private static List<String> languages(SettingsActivity settings) {
        ListView langList = settings.findViewById(R.id.langList);
        // A ListView creates child rows only during layout, and nothing lays it out here, so it is
        // measured and laid out by hand at a height meant to hold every row, which the count of
        // twelve relies on.
        langList.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        langList.layout(0, 0, 800, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < langList.getChildCount(); i++) {
            CheckedTextView row = (CheckedTextView) langList.getChildAt(i);
            // With English checked, its row reads "English*"; unchecked rows carry no star, so a
            // contains check on a starred name also tells which row is checked.
            rows.add(row.getText() + (row.isChecked() ? "*" : ""));
        }
        return rows;
    }

    /**
     * Matches the laid-out child rows by their text, so languages must run first; it clicks the
     * row view itself, so this relies on the row view handling the click.
     */
    private static void tapLanguage(SettingsActivity settings, String name) {
        ListView langList = settings.findViewById(R.id.langList);
        for (int i = 0; i < langList.getChildCount(); i++) {
            if (((TextView) langList.getChildAt(i)).getText().toString().equals(name)) langList.getChildAt(i).performClick();
        }
    }

    @Test
    public void aChosenLanguageIsAppliedWhenTheAppStartsAgain() {
        SettingsActivity settings = openSetting("Language");
        List<String> rows = languages(settings);
        assertEquals("English*", rows.get(0));
        // Twelve rows, English first and checked by default, Català second and unchecked.
        assertEquals(12, rows.size());
        assertEquals("Català", rows.get(1));

        tapLanguage(settings, "Deutsch");
        assertTrue(languages(settings).contains("Deutsch*"));
        assertEquals("The app will be in Deutsch when you next start it.", ShadowToast.getTextOfLatestToast());
        // Right after the tap the resources still use US English: the choice takes effect only on
        // the next start.
        assertEquals(Locale.US, RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));

        ((ObvoMexAppDelegate) RuntimeEnvironment.getApplication()).onCreate();

        // Running the application's onCreate again acts as the next start: it reads the saved
        // choice into localeStr and applies the German locale to the resources' configuration.
        assertEquals("de_DE", ObvoMexAppDelegate.localeStr);
        assertEquals(Locale.GERMANY, RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));
        // A fresh settings screen shows the same row checked, and English is still listed without
        // a star.
        List<String> after = languages(openSetting("Language"));
        assertTrue(after.contains("Deutsch*"));
        assertTrue(after.contains("English"));
    }

    @Test
    public void debugInformationShowsTheIdsAndCopiesThem_onlyForASignedInUser() {
        SettingsActivity guestSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = guestSettings.findViewById(R.id.settings_list);
        // Only the last position is checked: without a saved user the list does not end with the
        // debug entry.
        assertFalse(list.getAdapter().getItem(list.getAdapter().getCount() - 1).equals("Debug information"));

        Screens.saveMaria();
        SettingsActivity settings = openSetting("Debug information");
        // The user id and build number come from the saved session and the app; the device id is
        // only required to be non-empty.
        assertEquals("u100", ((TextView) settings.findViewById(R.id.debug_userid)).getText().toString());
        assertEquals("1991", ((TextView) settings.findViewById(R.id.debug_build)).getText().toString());
        String deviceId = ((TextView) settings.findViewById(R.id.debug_deviceid)).getText().toString();
        assertFalse(deviceId.isEmpty());

        // The copy button puts the shown device id into the primary clip's first item and confirms
        // with a toast.
        settings.findViewById(R.id.more_debug_deviceid).performClick();
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(deviceId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Device ID copied", ShadowToast.getTextOfLatestToast());

        // Back from an opened setting makes the list of settings visible again.
        settings.onBackPressed();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_list).getVisibility());
    }
}
