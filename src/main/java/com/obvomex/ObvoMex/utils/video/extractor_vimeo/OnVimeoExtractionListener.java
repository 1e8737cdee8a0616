package com.obvomex.ObvoMex.utils.video.extractor_vimeo;

/**
 * The answer to a Vimeo extraction, told on the extractor's background thread.
 */
public interface OnVimeoExtractionListener {
    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
