package com.obvomex.ObvoMex.ui.merchandise;

import android.os.AsyncTask;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;

import java.util.List;

/**
 * Gives held products back (by purchase id) when the buyer leaves the checkout or its time runs
 * out. With finishActivity the screen closes once the server answered; with showProgress it shows
 * the wait dialog meanwhile. A failure is shown only while the screen stays.
 */
public class UnBlockMerchandiseAsyncTask extends AsyncTask<Void, Void, Response> {

    private final List<String> purchaseIds;
    private final BaseActivity activity;
    private final boolean finishActivity;
    private final boolean showProgress;

    public UnBlockMerchandiseAsyncTask(List<String> purchaseIds, BaseActivity activity, boolean finishActivity, boolean showProgress) {
        this.purchaseIds = purchaseIds;
        this.activity = activity;
        this.finishActivity = finishActivity;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress && activity != null) activity.showProgressDialog(R.string.dialog_msg_wait);
    }

    @Override
    protected Response doInBackground(Void... voids) {
        return RestContext.unBlockMerchandise(purchaseIds);
    }

    @Override
    protected void onPostExecute(Response response) {
        if (activity == null || activity.isFinishing()) return;
        if (showProgress) activity.dismissProgressDialog();
        if (finishActivity) {
            activity.finish();
        } else if (!response.isSuccess()) {
            activity.showResponseError(response);
        }
    }
}
