/*
 * Changes and reads the signed-in user's coin balance and score through synchronous API calls,
 * then copies the server's answer into the two local user objects held by AppSession and the user
 * manager. The synchronous methods block the calling thread, so each *Async variant runs one on a
 * new Thread and posts the Response back through a shared main-looper Handler. A balance change
 * (UpdateUserSwag) that succeeds with a positive amount is followed by a score update
 * (UpdateUserScore) on the same thread. On failure, the amount stored in the request metadata
 * under "ammount_value" is subtracted from the local balance. getUserBalance creates a
 * zero-quantity swag when the server returns an empty list.
 */
package com.obvomex.ObvoMex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.UserSwagContent;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.spotifyservice.listener.CoinAwardCompletionListener;

public class CoinManager {


    /**
     * Bound to the main looper, so every listener callback posted through it runs on the UI
     * thread, whichever worker thread produced the response.
     */
    private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Convenience overload that passes 0 for aftyCoinValue and false for isIAP to the full
     * version.
     */
    public static Response incrementUserBalance(double coinValue, boolean substractEvents, int action_id){
        return incrementUserBalance(coinValue, 0, substractEvents, action_id, false);
    }

    /**
     * Blocks until the server answers, so it must not run on the main thread. It requires a
     * signed-in main user, because getId() is read without a null check. A negative amount lowers
     * the balance, which is how decrementUserBalance spends coins.
     */
    public static Response incrementUserBalance(double cmsCoinValue, int aftyCoinValue, boolean substractEvents, int action_id, boolean isIAP){
        MainUser currentUser = AppSession.getInstance().getMainUser();
        RequestBuilder.SwagBuilder builder = RequestBuilder.getSwagBuilder();
        builder.setPathIds(currentUser.getId());
        double coins = cmsCoinValue;
        builder.setPoints(coins);
        // The amount is kept in the request metadata so the failure branch can read it back from
        // the response and adjust the local balance.
        Bundle metaDataBundle = new Bundle();
        metaDataBundle.putDouble("ammount_value", coins);
        builder.setMetadata(metaDataBundle);

        Response response = AppDelegate.getAPIClient().requestSync(RequestType.UpdateUserSwag, builder.build());
        if(response.isSuccess() && response instanceof UserSwagContent){
            UserSwagContent responseData = (UserSwagContent)response;
            //============================================================================
            // ----- Set Account Local Parameters -------------------
            //============================================================================
            double userBalance = responseData.getCoin_balance();
            // The server's coin_balance replaces the local value instead of being added to it, so
            // after success the local and server values are equal.
            updateLocalUserCoinBalance(userBalance);
            // Only positive grants raise the score. For example, decrementUserBalance(10) sends
            // -10 and skips this call, while a 10-coin reward sends 10 and then calls
            // incrementUserScore with 10 on this same thread.
            if (coins > 0) {
                incrementUserScore("", coins, 0, action_id, isIAP, null);
            }

        }else{
            // Reached on failure or on a successful response that is not a UserSwagContent. The
            // main user is checked again before the local balance is lowered.
            Bundle metadataBdl = response.getRequstMetadata();
            if(metadataBdl != null ){
                int coinBalance = metadataBdl.getInt("ammount_value", 0);
                if (AppSession.getInstance().getMainUser() != null) {
                    updateLocalUserCoinBalance(AppSession.getInstance().getMainUser().getCoinBalance() -
                            coinBalance);
                }
            }
        }

        return response;
    }

    /**
     * Runs the three-argument incrementUserBalance on a new thread. When the listener is non-null,
     * it receives the Response on the main thread.
     */
    public static void incrementUserBalanceAsync(final double coinvalue, final boolean substractEvents, final int action_id, final OnResultListener<Response> resultListener){
        Thread thread = new Thread(new Runnable() {
            public void run() {
                final Response response = incrementUserBalance(coinvalue, substractEvents, action_id);
                if (resultListener != null) {
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        });
        thread.start();

    }

    /**
     * Same as the overload above, but forwards aftyCoinValue to the five-argument version with
     * isIAP false.
     */
    public static void incrementUserBalanceAsync(final double cmsCoinValue, final int aftyCoinValue, final boolean substractEvents, final int action_id, final OnResultListener<Response> resultListener){
        Thread thread = new Thread(new Runnable() {
            public void run() {
                final Response response = incrementUserBalance(cmsCoinValue,aftyCoinValue,substractEvents, action_id, false);
                if (resultListener != null) {
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Blocks until UpdateUserScore returns. When no user is signed in it returns at once, and the
     * listener is not called.
     */
    public static void incrementUserScore(String songId, double coins, int substractEvents, int action_id, boolean isIAP, CoinAwardCompletionListener listener){
        MainUser currentUser = AppSession.getInstance().getMainUser();
        if(currentUser==null){
            return;
        }
        // The score before the request, kept so the failure branch can restore both local copies
        // to it.
        double currentScore = currentUser.getScore();
        RequestBuilder.SwagBuilder builder = RequestBuilder.getSwagBuilder();
        builder.setPathIds(currentUser.getId());
        builder.setPoints(coins);
        builder.setSongId(songId);
        // Non-positive action ids, such as the -1 used for referral rewards, are left out of the
        // request.
        if (action_id > 0)
        builder.setUserActions(action_id);
        // add metadata to store coin ammount
        Bundle metaDataBundle = new Bundle();
        metaDataBundle.putDouble("ammount_value", coins);
        builder.setMetadata(metaDataBundle);
        if (isIAP) {
            builder.setDeviceType("android");
            builder.setOrderType("iap");
        }

        Response response = AppDelegate.getAPIClient().requestSync(RequestType.UpdateUserScore, builder.build());
        // On success the server's score goes to both the session user and the user manager's user;
        // this class always updates the two together.
        if(response.isSuccess()){
            if (response instanceof UserSwagContent) {
                UserSwagContent responseData = (UserSwagContent) response;
                AppSession.getInstance().getMainUser().setScore(responseData.getScore());
                AppDelegate.getUserManager().getUser().setScore(responseData.getScore());
            }
        }else{
            // On failure the score is put back to its pre-request value, and the local coin
            // balance is lowered by the metadata amount.
            Bundle metadataBdl = response.getRequstMetadata();
            if(metadataBdl != null ){
                double coinBalance = metadataBdl.getDouble("ammount_value", 0);
                if (AppSession.getInstance().getMainUser() != null) {
                    double userCoin = AppSession.getInstance().getMainUser().getCoinBalance();
                    AppSession.getInstance().getMainUser().setScore(currentScore);
                    AppDelegate.getUserManager().getUser().setScore(currentScore);
                    updateLocalUserCoinBalance(userCoin - coinBalance);
                }
            }
        }

        // Called after both success and failure, on the calling thread rather than the main
        // thread.
        if (listener != null) {
            listener.onCoinAwarded();
        }
    }

    /**
     * Variant for any given user. It sends the score request, ignores the result and changes no
     * local state.
     */
    public static void incrementUserScore(double coins, MainUser targetUser){
        RequestBuilder.SwagBuilder builder = RequestBuilder.getSwagBuilder();
        builder.setPathIds(targetUser.getId());
        builder.setPoints(coins);

        AppDelegate.getAPIClient().requestSync(RequestType.UpdateUserScore, builder.build());
    }

    /**
     * Works like incrementUserBalanceAsync: when the listener is non-null, it receives the
     * response on the main thread.
     */
    public static void rewardCoinsAsync(final double coinvalue, final boolean substractEvents, final int action_id, final OnResultListener<Response> resultListener){
        Thread thread = new Thread(new Runnable() {
            public void run() {
                final Response response = incrementUserBalance(coinvalue, substractEvents, action_id);
                if(response.isSuccess()){
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                if (resultListener != null) {
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        });
        thread.start();
    }


    /**
     * Spends coins by sending the negated amount, so 25 becomes -25. Because the value is
     * negative, no score update follows.
     */
    public static Response decrementUserBalance(double coinvalue){
        return incrementUserBalance(coinvalue * -1, false, -1);
    }

    /**
     * Asynchronous version; the amount is negated before the worker thread starts.
     */
    public static void decrementUserBalanceAsync(double coinvalue, OnResultListener<Response> resultListener){
        incrementUserBalanceAsync(coinvalue * -1, false, -1, resultListener);
    }


    /**
     * Fetches all swags for the current user synchronously and assumes a successful response is a
     * ResponseList. A successful but empty list gets a new quantity-0 swag, and the AddUserSwag
     * response is returned instead of the list.
     */
    public static Response getUserBalance(){

        MainUser currentUser = AppSession.getInstance().getMainUser();

        APIRequest.Builder builder = (APIRequest.Builder)RequestBuilder.getBuilder();
        builder.setPathIds(currentUser.getId());
        Response response = AppDelegate.getAPIClient().requestSync(RequestType.GetUserSwags, builder.build());
        if(response.isSuccess()){

            ResponseList list = (ResponseList)response;
            if(list.size() == 0){
                return createDefaultSwag(currentUser.getId());
            }
        }

        return response;
    }

    /**
     * The listener is required: it is called on the main thread without a null check.
     */
    public static void getUserBalanceAsync(final OnResultListener<Response> resultListener){
        Thread thread = new Thread(new Runnable() {
            public void run() {
                final Response response = getUserBalance();
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(response);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Returns the quantity of the first type-5 swag, or 0 when the list has none. The response
     * must be a ResponseList, such as getUserBalance's result when no default swag was created.
     */
    public static double getUserBalanceFromResponse(Response response){
        double userBalance = 0;
        ResponseList<UserSwagContent> userSwagList = (ResponseList)response;
        for(UserSwagContent validSwag : userSwagList){
            UserSwagContent content = validSwag;
            // crystal swag type
            if(content.getSwag().getType() == 5){
                userBalance = validSwag.getQuantity();
                break;
            }
        }
        return userBalance;
    }

    public static void fetchUserScoreFromServer(){
        RestContext.updateUserScore();
    }

    /**
     * Both the session user and the user manager's user must be non-null when this runs.
     */
    private static void updateLocalUserCoinBalance(double newBalance){
        AppSession.getInstance().getMainUser().setCoinBalance(newBalance);
        AppDelegate.getUserManager().getUser().setCoinBalance(newBalance);
    }

    /**
     * Creates the user's type-5 swag with quantity 0 and returns the server's response unchanged.
     */
    private static Response createDefaultSwag(String userSchemeId){

        RequestBuilder.SwagBuilder builder = (RequestBuilder.SwagBuilder) RequestBuilder.getSwagBuilder();
        builder.setPathIds(userSchemeId);
        builder.setQuantity(0.0);
        // crystal swag type
        builder.setType(5);

        Response response = AppDelegate.getAPIClient().requestSync(RequestType.AddUserSwag, builder.build());
        return  response;

    }



    /**
     * Runs incrementUserBalance(coinvalue, mainUser) on a new thread and posts the response to a
     * non-null listener on the main thread.
     */
    public static void incrementUserBalanceAsync(final MainUser mainUser, final double coinvalue, final OnResultListener<Response> resultListener) throws RuntimeException {

        Thread thread = new Thread(new Runnable() {
            public void run() {

                final Response response = incrementUserBalance(coinvalue, mainUser);

                if (resultListener != null) {
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Credits the given user instead of the session user. On success it also sends a score update
     * of the same amount for that user. No local balance or score is touched, so the signed-in
     * user's cached values stay as they were.
     */
    public static Response incrementUserBalance(double coinvalue, MainUser targetUser) throws RuntimeException{

        RequestBuilder.SwagBuilder builder = RequestBuilder.getSwagBuilder();
        builder.setPathIds(targetUser.getId());
        builder.setPoints(coinvalue);

        Response response = AppDelegate.getAPIClient().requestSync(RequestType.UpdateUserSwag, builder.build());
        if(response.isSuccess()){
            incrementUserScore(coinvalue, targetUser);
        }

        return response;
    }



    /**
     * Referral reward path: with action id -1, no user action is attached to the score request
     * that follows a positive grant.
     */
    public static void rewardReferralCoinsAsync(final double coinvalue, final OnResultListener<Response> resultListener) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                final Response response = incrementUserBalance(coinvalue, false, -1);
                if (resultListener != null) {
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Skipped when the coin config is missing, there is no user, the user is a guest, or coins are
     * disabled. getObvoMexClient() must be non-null.
     */
    public static void awardCoinOnLike(final String itemId) {
        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() == null
                || AppSession.getInstance().getMainUser() == null
                || AppSession.getInstance().getMainUser().isGuest() || AppSession.getInstance().getObvoMexClient().isCoinsDisabled()) {
            return;
        }
        // Everything after the precondition check runs on a background thread. The user and coin
        // config are read again there, so they reflect the state when the thread runs.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                MainUser currentUser = AppSession.getInstance().getMainUser();
                // The like reward comes from the client's coin configuration, and the same amount
                // is used for both requests below.
                double points = AppSession.getInstance().getObvoMexClient().getCoin_earned().getLike();

                RequestBuilder.SwagBuilder builder = RequestBuilder.getSwagBuilder();
                builder.setPathIds(currentUser.getId());
                builder.setPoints(points);
                // set user action (like)
                builder.setUserActions(11);
                builder.setGroupId(itemId);

                Response response = AppDelegate.getAPIClient().requestSync(RequestType.UpdateUserScore, builder.build());
                // If the score request fails, no balance request is sent.
                if (!response.isSuccess()) {
                    return;
                }

                if (response instanceof UserSwagContent) {
                    UserSwagContent responseData = (UserSwagContent) response;
                    AppSession.getInstance().getMainUser().setScore(responseData.getScore());
                    AppDelegate.getUserManager().getUser().setScore(responseData.getScore());
                    // When the response's awarded flag is set, the method stops after the score
                    // update and sends no balance request.
                    if (responseData.isAwarded()) {
                        return ;
                    }
                }
                // Reached when the score response is not a UserSwagContent or its awarded flag is
                // false. This request is built as a plain APIRequest with key-value pairs rather
                // than through SwagBuilder.
                APIRequest request = new APIRequest();
                request.setPathIds(currentUser.getId());
                request.setKeyValue("points", points);
                request.setKeyValue("group_uuid", itemId);
                request.setKeyValue("user_action", 11);
                Response response2 = AppDelegate.getAPIClient().requestSync(RequestType.UpdateUserSwag, request);
                // Only a UserSwagContent response updates the local balance; any other response,
                // including a failure, leaves it unchanged.
                if (response2 instanceof UserSwagContent) {
                    UserSwagContent responseData = (UserSwagContent) response2;
                    //============================================================================
                    // ----- Set Account Local Parameters -------------------
                    //============================================================================
                    double userBalance = responseData.getCoin_balance();
                    updateLocalUserCoinBalance(userBalance);
                }
            }
        });
        thread.start();

    }




}
