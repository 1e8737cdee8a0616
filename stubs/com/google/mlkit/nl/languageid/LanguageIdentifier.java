// Stand-in for ML Kit Language ID's LanguageIdentifier (whose model is Android-only native code):
// tells a text's language by its script, and for Latin script by its commonest words; "und" when
// it can't tell.
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.Closeable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LanguageIdentifier implements Closeable {
    public static final String UNDETERMINED_LANGUAGE_TAG = "und";

    private static final Map<String, Set<String>> WORDS = new LinkedHashMap<>();

    static {
        words("en", "the", "and", "is", "are", "you", "to", "of", "in", "it", "that", "for", "with", "this", "what", "who");
        words("de", "der", "die", "das", "und", "ist", "nicht", "ich", "du", "wir", "mit", "ein", "eine", "auf", "zu", "wer");
        words("fr", "le", "la", "les", "et", "est", "je", "tu", "nous", "vous", "un", "une", "des", "pas", "qui", "avec");
        words("es", "el", "los", "las", "y", "es", "que", "de", "en", "un", "una", "por", "con", "para", "muy", "quién");
        words("it", "il", "lo", "gli", "e", "che", "di", "un", "una", "per", "con", "non", "sono", "chi", "questo");
        words("pt", "o", "os", "as", "e", "que", "de", "um", "uma", "para", "com", "não", "é", "você", "quem");
        words("nl", "de", "het", "een", "en", "is", "niet", "ik", "jij", "wij", "met", "voor", "op", "wie", "dat");
    }

    private static void words(String language, String... words) {
        WORDS.put(language, new HashSet<>(Arrays.asList(words)));
    }

    LanguageIdentifier() {
    }

    public Task<String> identifyLanguage(String text) {
        return Tasks.forResult(identify(text));
    }

    static String identify(String text) {
        if (text == null || text.trim().isEmpty()) return UNDETERMINED_LANGUAGE_TAG;
        // Unlike ML Kit's model, which weighs the whole text, the first character in one of these
        // scripts decides: one Cyrillic letter in English text gives ru.
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(text.codePointAt(i));
            switch (script) {
                case CYRILLIC:
                    return "ru";
                case GREEK:
                    return "el";
                case ARABIC:
                    return "ar";
                case HEBREW:
                    return "he";
                case HANGUL:
                    return "ko";
                case HIRAGANA:
                case KATAKANA:
                    return "ja";
                case HAN:
                    return "zh";
                case THAI:
                    return "th";
                case DEVANAGARI:
                    return "hi";
                default:
                    break;
            }
        }
        String best = UNDETERMINED_LANGUAGE_TAG;
        // Latin text needs two or more hits in one language's list, and ties keep the earlier
        // language; one hit gives und.
        int bestHits = 1;
        String[] tokens = text.toLowerCase(Locale.ROOT).split("[^\\p{L}]+");
        for (Map.Entry<String, Set<String>> language : WORDS.entrySet()) {
            int hits = 0;
            for (String token : tokens) if (language.getValue().contains(token)) hits++;
            if (hits > bestHits) {
                best = language.getKey();
                bestHits = hits;
            }
        }
        return best;
    }

    @Override
    public void close() {
    }
}
