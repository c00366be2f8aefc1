package it.called.android.api;

import it.called.android.managers.SessionManager;
import it.called.android.models.BaseResponse;
import it.called.android.utils.Log;

import retrofit.client.Response;

public abstract class LogoutCallback extends BaseCallback<BaseResponse> {

    @Override
    public void success(BaseResponse loginResponse, Response response) {
        Log.log(loginResponse.toJson());
        SessionManager.getInstance().setLoginResponse(null);
        SessionManager.getInstance().setUserResponse(null);
    }
}
