/* Stand-in for the Amplitude analytics SDK (not served; an analytics service): the app's calls run, events go to the log. */
package com.amplitude.api;

public class Amplitude {
    private static final AmplitudeClient instance = new AmplitudeClient();

    public static AmplitudeClient getInstance() {
        return instance;
    }
}
