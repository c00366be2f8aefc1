/*
 * On a successful sign-up, logs the user reply as JSON and stores it in SessionManager as the
 * current user; failure handling is left to subclasses.
 */
package it.called.android.api;

import it.called.android.managers.SessionManager;
import it.called.android.models.UserResponse;
import it.called.android.utils.Log;

import retrofit.client.Response;

public abstract class BaseSignUpCallback extends BaseCallback<UserResponse> {

    @Override
    public void success(UserResponse userResponse, Response response) {
        Log.log(userResponse.toJson());
        SessionManager.getInstance().setUserResponse(userResponse);
    }
}
