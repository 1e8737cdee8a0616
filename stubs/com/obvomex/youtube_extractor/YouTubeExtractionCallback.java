/* Stand-in for the maker's youtube_extractor module: the answer to an extraction. */
package com.obvomex.youtube_extractor;

public interface YouTubeExtractionCallback {
    void onUrlExtracted(String url);

    void onFailed(String errorMessage);
}
