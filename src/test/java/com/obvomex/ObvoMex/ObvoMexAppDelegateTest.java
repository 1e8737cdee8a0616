/*
 * Checks the locale the application settles at process start, with the device locale set by each
 * test's @Config qualifiers: a supported pair is kept and saved, an unsupported country sends the
 * whole locale to en_US, and a saved locale beats the device one on a later onCreate, which also
 * empties both saved group lists.
 */
package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvomex.ObvoMex.utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * The process start: ObvoMexAppDelegate as the manifest starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ObvoMexAppDelegateTest {

    private ObvoMexAppDelegate app() {
        // The application Robolectric built for this test; the cast fails if another application
        // class ran.
        return (ObvoMexAppDelegate) RuntimeEnvironment.getApplication();
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void supportedDeviceLocaleIsKeptAndSaved() {
        assertEquals("fr", SharedPref.getInstance(app()).getLanguage());
        assertEquals("FR", SharedPref.getInstance(app()).getCountry());
        assertEquals("fr_FR", ObvoMexAppDelegate.localeStr);
        assertEquals(Locale.FRANCE, app().getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void languageAndCountryAreCheckedApart_fallbackIsEnUs() {
        // en-rFR below stays en_FR because en and FR are each accepted on their own, but CA is
        // not, so fr_CA falls back to en_US as a whole.
        assertEquals("en_US", ObvoMexAppDelegate.localeStr);
        assertEquals("US", SharedPref.getInstance(app()).getCountry());
    }

    @Test
    @Config(qualifiers = "en-rFR")
    public void savedLocaleWinsOverTheDevice_andGroupListsAreCleared() {
        assertEquals("en_FR", ObvoMexAppDelegate.localeStr);
        SharedPref prefs = SharedPref.getInstance(app());
        prefs.setLocaleLanguage("de");
        prefs.setLocaleCountry("DE");
        app().getSharedPreferences("obvomex_prefs", 0).edit()
                .putString("forum_group_list", "7,8").putString("feed_group_list", "9").commit();

        // Runs the start again by hand, since the one Robolectric ran came before these values
        // were saved.
        app().onCreate();

        assertEquals("de_DE", ObvoMexAppDelegate.localeStr);
        assertEquals(Locale.GERMANY, app().getResources().getConfiguration().getLocales().get(0));
        assertTrue(prefs.getGroupList(true).isEmpty());
        assertTrue(prefs.getGroupList(false).isEmpty());
    }
}
