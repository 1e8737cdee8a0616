// Stand-in for ML Kit Translate's Translation: makes translators.
package com.google.mlkit.nl.translate;

public class Translation {
    private Translation() {
    }

    public static Translator getClient(TranslatorOptions options) {
        return new Translator(options);
    }
}
