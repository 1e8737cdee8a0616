// Stand-in for ML Kit Translate's TranslateLanguage: the languages on-device translation knows.
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TranslateLanguage {
    private static final List<String> ALL = Arrays.asList("af", "ar", "be", "bg", "bn", "ca", "cs", "cy", "da", "de",
            "el", "en", "eo", "es", "et", "fa", "fi", "fr", "ga", "gl", "gu", "he", "hi", "hr", "ht", "hu", "id", "is",
            "it", "ja", "ka", "kn", "ko", "lt", "lv", "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru", "sk",
            "sl", "sq", "sv", "sw", "ta", "te", "th", "tl", "tr", "uk", "ur", "vi", "zh");

    private TranslateLanguage() {
    }

    /**
     * The translator's code for a BCP-47 tag ("de-AT" gives "de"), or null when not supported.
     */
    public static String fromLanguageTag(String languageTag) {
        if (languageTag == null) return null;
        String language = Locale.forLanguageTag(languageTag).getLanguage();
        if ("iw".equals(language)) language = "he";
        return ALL.contains(language) ? language : null;
    }

    public static List<String> getAllLanguages() {
        return ALL;
    }
}
