// Stand-in for ML Kit Translate's Translator. The real one downloads its language models from
// Google; here no model can be had, so downloading fails and nothing is translated (text in the
// target language itself comes back as it is).
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;

import java.io.Closeable;

public class Translator implements Closeable {
    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    private boolean sameLanguage() {
        return options.getSourceLanguage().equals(options.getTargetLanguage());
    }

    public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
        if (sameLanguage()) return Tasks.forResult(null);
        return Tasks.forException(new IllegalStateException("the " + options.getSourceLanguage() + " to "
                + options.getTargetLanguage() + " translation model can't be downloaded here"));
    }

    public Task<Void> downloadModelIfNeeded() {
        return downloadModelIfNeeded(new DownloadConditions.Builder().build());
    }

    public Task<String> translate(String text) {
        if (sameLanguage()) return Tasks.forResult(text);
        return Tasks.forException(new IllegalStateException("no " + options.getSourceLanguage() + " to "
                + options.getTargetLanguage() + " translation model"));
    }

    @Override
    public void close() {
    }
}
