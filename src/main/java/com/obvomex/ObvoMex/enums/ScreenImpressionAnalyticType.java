package com.obvomex.ObvoMex.enums;

/**
 * Screens whose impressions are reported to analytics, by name.
 */
public enum ScreenImpressionAnalyticType {
    FEED, REGISTRATION, SCHEDULER
}
