// Stand-in for ML Kit Language ID's LanguageIdentification: makes language identifiers.
package com.google.mlkit.nl.languageid;

public class LanguageIdentification {
    private LanguageIdentification() {
    }

    public static LanguageIdentifier getClient() {
        return new LanguageIdentifier();
    }
}
