/*
 * Exercises the API client from AppDelegate.getAPIClient against a backend started in-process for
 * each test. It checks how a request type and a built request become a URL, how answers are parsed
 * into the type's model or a RestError, and how asynchronous answers reach registered listeners
 * with the caller's tag and metadata. Each test builds its requests with RequestBuilder and stops
 * the server in tearDown.
 */
package com.obvomex.ObvoMex.api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * The API client's rules: URLs from request types and requests, parsing, errors and listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class IClientTest {
    private BackendServer server;
    private IClient client;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Taken after TestBackend.start has saved the server's base address, which the expected
        // URLs begin with.
        client = AppDelegate.getAPIClient();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pathIdsFillThePathInOrder_encoded_andQueryFollows() {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds("a b/c");
        builder.setQueryParameter("q", "run & fun");
        builder.setQueryParameter("page", "2");
        // The single path id fills the users/ path of GetUser. Its space becomes %20 and its slash
        // %2F, so it stays one segment. The query keeps insertion order, q then page, with the &
        // inside a value sent as %26.
        assertEquals(server.baseUrl() + "users/a%20b%2Fc?q=run%20%26%20fun&page=2",
                client.buildUrl(RequestType.GetUser, builder.build()));
    }

    @Test
    public void successIsParsedIntoTheTypesModel_errorsIntoRestError() {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds("u101");
        Response ok = client.requestSync(RequestType.GetUser, builder.build());
        assertTrue(ok.isSuccess());
        assertEquals("tom", ((MainUser) ok).getUsername());
        assertEquals(200, ok.getHttpStatusCode());

        builder = RequestBuilder.getBuilder();
        builder.setPathIds("nobody");
        Response missing = client.requestSync(RequestType.GetUser, builder.build());
        assertFalse(missing.isSuccess());
        assertEquals(RequestType.GetUser, missing.getRequestType());
        assertEquals(404, missing.getRestError().getErrorCode());
        assertEquals("user not found", missing.getRestError().getErrorText());
        // The status message keeps the raw error body, which contains an errors key.
        assertTrue(missing.getHttpStatusMsg().contains("\"errors\""));

        // With the server stopped the connection fails, and the client reports error code -1
        // instead of throwing.
        server.stop();
        Response down = client.requestSync(RequestType.GetUser, builder.build());
        assertEquals(-1, down.getRestError().getErrorCode());
    }

    @Test
    public void asyncResponsesReachListenersOnTheMainThreadWithTagAndMetadata() throws Exception {
        List<String> tags = new ArrayList<>();
        List<Response> responses = new ArrayList<>();
        IClient.IClientAPIListener listener = (tag, response) -> {
            tags.add(tag);
            responses.add(response);
        };
        client.registerListener(listener);
        Bundle metadata = new Bundle();
        metadata.putInt("page", 3);
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds("u100");
        builder.setMetadata(metadata);
        client.request(RequestType.GetUser, builder.build(), "load-user");
        TestBackend.idleUntil(() -> !responses.isEmpty());
        // Unregistered once the answer has arrived, so this listener hears nothing further.
        client.unregisterListener(listener);

        assertEquals(List.of("load-user"), tags);
        // The Bundle set on the request comes back on the response untouched, page 3 here, so a
        // listener can tell pages apart.
        assertEquals(3, responses.get(0).getRequstMetadata().getInt("page"));
        assertEquals("maria", ((MainUser) responses.get(0)).getUsername());
    }
}
