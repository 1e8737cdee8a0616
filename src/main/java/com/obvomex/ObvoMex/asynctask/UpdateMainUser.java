package com.obvomex.ObvoMex.asynctask;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Reloads the signed-in user from the server in the background and keeps the fresh copy as the
 * session's main user. Nothing happens without a signed-in user or when the call fails.
 */
public class UpdateMainUser {

    public void execute() {
        final MainUser current = AppSession.getInstance().getMainUser();
        if (current == null || current.getId() == null) return;
        new Thread(() -> {
            Response response = RestContext.getUser(current.getId());
            if (response.isSuccess()) {
                MainUser fresh = (MainUser) response;
                if (StringUtils.isBlank(fresh.getAccess_token())) fresh.setAccess_token(current.getAccess_token());
                AppSession.getInstance().setMainUser(fresh);
            }
        }, "update-main-user").start();
    }
}
