/*
 * Turns a RequestType plus an APIRequest into one HTTP exchange and a parsed Response. requestSync
 * may swap the type, builds the URL from the path template, ids and query map, adds the auth token
 * and the caller's headers, writes a JSON body for every verb except GET, then passes either the
 * decoded 2xx JSON or a RestError to the type's parser. request runs that same path on a
 * four-thread pool and posts each result to every registered listener on the main looper.
 */
package com.obvomex.ObvoMex.api.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's REST client. A request type names the method, path and parser of a call; the request
 * gives the path ids, parameters and body. requestSync blocks; request runs on a worker thread and
 * hands the response to the registered listeners on the main thread, with the caller's tag.
 */
public class IClient {

    /**
     * Called on the main thread for every finished async call, whoever started it; requestTag is
     * null when the two-argument request was used.
     */
    public interface IClientAPIListener {
        void onResponse(String requestTag, Response response);
    }

    /**
     * Applied to connecting and, separately, to each blocking read.
     */
    private static final int TIMEOUT_MS = 20000;

    private final Context context;
    /**
     * Copy-on-write, so the main thread can iterate while other threads register or unregister,
     * and a listener may unregister itself inside onResponse.
     */
    private final List<IClientAPIListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * At most four calls run at once; later ones wait in the pool's queue. Daemon threads do not
     * keep the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "api-client");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public IClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerListener(IClientAPIListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterListener(IClientAPIListener listener) {
        listeners.remove(listener);
    }

    public void request(RequestType type, APIRequest request) {
        request(type, request, null);
    }

    public void request(final RequestType type, final APIRequest request, final String tag) {
        executor.execute(() -> {
            final Response response = requestSync(type, request);
            mainHandler.post(() -> {
                for (IClientAPIListener listener : listeners) {
                    listener.onResponse(tag, response);
                }
            });
        });
    }

    /**
     * The base address of the API: the setting when one is saved, else the app's resource.
     */
    public String getBaseUrl() {
        String url = SharedPref.getInstance(context).getApiBaseUrl();
        // A blank saved setting falls back to the resource; the slash is added so a relative path
        // such as users/42 is appended after it rather than glued onto the last segment.
        if (StringUtils.isBlank(url)) url = context.getString(R.string.api_base_url);
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Example: template schedule_builders/{}/user_schedules/{} with ids ["7", "3"] and query {q:
     * "a b"} gives base + schedule_builders/7/user_schedules/3?q=a%20b. Surplus ids are ignored; a
     * missing or null id throws, which requestSync reports as a no-connection error.
     */
    String buildUrl(RequestType type, APIRequest request) {
        StringBuilder path = new StringBuilder();
        String template = type.getPath();
        String[] ids = request.getPathIds();
        int next = 0;
        for (int i = 0; i < template.length(); i++) {
            if (template.startsWith("{}", i)) {
                if (next >= ids.length || ids[next] == null) {
                    throw new IllegalArgumentException(type + " needs path id " + (next + 1));
                }
                path.append(encode(ids[next++]));
                i++;
            } else {
                path.append(template.charAt(i));
            }
        }
        StringBuilder url = new StringBuilder(getBaseUrl()).append(path);
        char separator = '?';
        for (Map.Entry<String, String> q : request.getQueryParameters().entrySet()) {
            url.append(separator).append(encode(q.getKey())).append('=').append(encode(q.getValue()));
            separator = '&';
        }
        return url.toString();
    }

    private static String encode(String s) {
        try {
            // URLEncoder uses form encoding and writes spaces as +; swapping to %20 keeps spaces
            // valid in path segments, and a literal plus was already encoded as %2B, so it is
            // untouched.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Response requestSync(RequestType type, APIRequest request) {
        if (request == null) request = new APIRequest();
        // The type may be swapped for a cache twin here; the reverse mapping near the end gives
        // listeners back the type they asked for.
        type = com.obvomex.ObvoMex.utils.OptimizationHelper.getRespectiveOptimizedRequestType(type, request);
        Response response;
        // Stays NO_CONNECTION unless a response code is actually read, which decides how the catch
        // block classifies failures.
        int status = RestError.NO_CONNECTION;
        String body = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(buildUrl(type, request)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(type.getMethod());
            connection.setRequestProperty("Accept", "application/json");
            MainUser user = AppSession.getInstance().getMainUser();
            if (user != null && !StringUtils.isBlank(user.getAccess_token())) {
                connection.setRequestProperty("X-Auth-Token", user.getAccess_token());
            }
            // Caller headers are applied after Accept and the token, so a header of the same name
            // replaces those.
            for (Map.Entry<String, String> h : request.getHeaderParameters().entrySet()) {
                connection.setRequestProperty(h.getKey(), h.getValue());
            }
            // Every other verb, DELETE included, sends the body and the JSON content type.
            if (!"GET".equals(type.getMethod())) {
                byte[] bytes = request.getBody().toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            status = connection.getResponseCode();
            // At 400 and above the body comes from the error stream, which may be null; body then
            // stays null.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? null : read(in);
            connection.disconnect();
            // Only 2xx reaches the parser as data, with a blank body read as an empty object; 1xx
            // and 3xx codes go to the parser as RestErrors, as 4xx and 5xx do.
            if (status >= 200 && status < 300) {
                JSONObject json = StringUtils.isBlank(body) ? new JSONObject() : new JSONObject(body);
                response = type.getParser().parse(type, json, null);
            } else {
                response = type.getParser().parse(type, null, new RestError(status, body));
            }
        } catch (IOException | JSONException | RuntimeException e) {
            AndroidLogger.logException(type + ": " + e);
            // A 200 whose body is not valid JSON keeps 200 with the parse message; a failure
            // before a code or body was read becomes NO_CONNECTION.
            RestError error = new RestError(status == RestError.NO_CONNECTION || body == null ? RestError.NO_CONNECTION : status, e.getMessage());
            response = type.getParser().parse(type, null, error);
        } finally {
            if (connection != null) connection.disconnect();
        }
        if (response == null) {
            response = new Response();
        }
        response.setRequestType(com.obvomex.ObvoMex.utils.OptimizationHelper.revertingToPreviousRequestType(type));
        response.setHttpStatusCode(status);
        // On failure the message is the raw response body, which may be null; on success it is the
        // status digits, e.g. "200".
        response.setHttpStatusMsg(response.isSuccess() ? String.valueOf(status) : body);
        response.setRequstMetadata(request.getMetadata());
        return response;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
