/*
 * Wraps the itinerary answer. PARSER fills itinerary_events from the JSON, and the getter hands
 * callers a list they can iterate without a null check.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The community's itinerary: its events in date order.
 */
public class ItineraryResponse extends Response {

    public static final APIParsingModule<ItineraryResponse> PARSER = new APIParsingModule<ItineraryResponse>() {
        @Override
        public ItineraryResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, ItineraryResponse.class);
        }
    };

    private List<ItineraryEvents> itinerary_events;

    public List<ItineraryEvents> getItinerary_events() {
        // A missing list yields a new empty ArrayList on each call, so adding to that list does
        // not change this response.
        return itinerary_events == null ? new ArrayList<>() : itinerary_events;
    }
}
