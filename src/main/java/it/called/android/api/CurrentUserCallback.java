/*
 * Handles replies that carry the current user. A non-null reply goes first to the subclass's
 * one-argument success, then into SessionManager, then into the Crashlytics user fields. A null
 * reply becomes an empty ErrorResponse failure.
 */
package it.called.android.api;

import android.support.design.widget.CoordinatorLayout;

import com.crashlytics.android.Crashlytics;

import it.called.android.managers.SessionManager;
import it.called.android.models.ErrorResponse;
import it.called.android.models.UserProperties;
import it.called.android.models.UserResponse;

import retrofit.client.Response;

public abstract class CurrentUserCallback extends BaseCallback<UserResponse> {
    public CurrentUserCallback(CoordinatorLayout coordinatorLayout, Runnable retryNoConnection) {
        super(coordinatorLayout, retryNoConnection);
    }

    public CurrentUserCallback() {
    }

    @Override
    public void success(UserResponse userResponse, Response response) {
        // Order matters: the subclass runs before SessionManager is updated, so inside
        // success(UserResponse) SessionManager still holds the previous user.
        if (userResponse != null) {
            success(userResponse);
            SessionManager.getInstance().setUserResponse(userResponse);

            logUser(userResponse);
        } else {
            failure(new ErrorResponse());
        }
    }

    private void logUser(UserResponse userResponse) {
        UserProperties userProperties = userResponse.getProperties();
        Crashlytics.setUserIdentifier(userProperties.getUuid());
        Crashlytics.setUserEmail(userProperties.getEmail());
        Crashlytics.setUserName(userProperties.getUsername());
    }

    public abstract void success(UserResponse userResponse);
}
