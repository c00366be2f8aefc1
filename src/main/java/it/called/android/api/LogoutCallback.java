/*
 * After a successful logout, logs the reply and clears both the login and user replies in
 * SessionManager, so later requests lose the Authorization header.
 */
package it.called.android.api;

import it.called.android.managers.SessionManager;
import it.called.android.models.BaseResponse;
import it.called.android.utils.Log;

import retrofit.client.Response;

public abstract class LogoutCallback extends BaseCallback<BaseResponse> {

    @Override
    public void success(BaseResponse baseResponse, Response response) {
        Log.log(baseResponse.toJson());
        SessionManager.getInstance().setLoginResponse(null);
        SessionManager.getInstance().setUserResponse(null);
    }
}
