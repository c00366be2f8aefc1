/*
 * On a successful login, stores the LoginResponse in SessionManager, where the header appender
 * later reads the JWT for requests.
 */
package it.called.android.api;

import it.called.android.managers.SessionManager;
import it.called.android.models.LoginResponse;

import retrofit.client.Response;

public abstract class BaseLoginCallback extends BaseCallback<LoginResponse> {

    @Override
    public void success(LoginResponse loginResponse, Response response) {
        SessionManager.getInstance().setLoginResponse(loginResponse);
    }
}
