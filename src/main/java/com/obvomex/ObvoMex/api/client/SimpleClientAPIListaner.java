package com.obvomex.ObvoMex.api.client;

import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.HashSet;
import java.util.Set;

/**
 * A client listener that receives only the responses of the tags it subscribes to in init().
 */
public abstract class SimpleClientAPIListaner implements IClient.IClientAPIListener {
    private final Set<String> subscriptions = new HashSet<>();

    public SimpleClientAPIListaner() {
        init();
    }

    /**
     * Subscribes to the tags this listener hears (addSubscription).
     */
    protected void init() {
    }

    protected abstract void onAPIResult(String tag, Response response);

    protected void addSubscription(String tag) {
        subscriptions.add(tag);
    }

    @Override
    public void onResponse(String requestTag, Response response) {
        if (requestTag != null && subscriptions.contains(requestTag)) {
            onAPIResult(requestTag, response);
        }
    }
}
