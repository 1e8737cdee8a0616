package com.obvomex.ObvoMex.ui.digitalReceipt.bkgProcess;

import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.digitalReceipt.listener.AsyncTaskListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads one page of the user's purchases of a type in the background: execute(purchaseType, page)
 * tells the tab onPreExecute at once and onPostExecute with the answer, both on the main thread.
 */
public class GetMerchandisePurchaseHistory {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "purchase-history");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final AsyncTaskListener listener;

    public GetMerchandisePurchaseHistory(AsyncTaskListener listener) {
        this.listener = listener;
    }

    /**
     * @param params the purchase type ("concert", "package", "digital_purchase", "merchandise" or
     *               "shopify") and the page number
     */
    public void execute(final String... params) {
        listener.onPreExecute();
        final String purchaseType = params[0];
        final String page = params.length > 1 ? params[1] : "1";
        EXECUTOR.execute(() -> {
            final Response response = RestContext.getPurchaseHistory(purchaseType, page);
            MAIN.post(() -> listener.onPostExecute(response));
        });
    }
}
