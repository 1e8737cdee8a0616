package com.obvomex.ObvoMex.utils;

/**
 * Told when a background step has finished.
 */
public interface ResultListener {
    void onResult();
}
