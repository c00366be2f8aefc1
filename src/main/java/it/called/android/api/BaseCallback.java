/*
 * Gives the Retrofit callbacks a shared failure path: each RetrofitError becomes an ErrorResponse,
 * whether or not its body parses. When there is no connection and a layout is still attached, a
 * snackbar with a retry action is shown. The subclass then receives the ErrorResponse through its
 * own failure method.
 */
package it.called.android.api;

import android.support.design.widget.CoordinatorLayout;

import it.called.android.models.BaseResponse;
import it.called.android.models.ErrorResponse;
import it.called.android.utils.CalledUtils;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;

public abstract class BaseCallback<T extends BaseResponse> implements Callback<T> {

    /**
     * Weak so that a pending request does not keep the layout's screen alive; it stays null when
     * the no-argument constructor was used, which disables the snackbar.
     */
    private WeakReference<CoordinatorLayout> mWeakCoordinatorLayout;
    private Runnable mRetryNoConnection;

    public BaseCallback(CoordinatorLayout coordinatorLayout, Runnable retryNoConnection) {
        mWeakCoordinatorLayout = new WeakReference<>(coordinatorLayout);
        mRetryNoConnection = retryNoConnection;
    }

    public BaseCallback() {
    }

    @Override
    public void failure(RetrofitError error) {
        ErrorResponse errorResponse = null;

        try {
            errorResponse = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
        } catch (Exception e) {
        }

        if (errorResponse == null) {
            errorResponse = new ErrorResponse();
        }
        errorResponse.setRetrofitError(error);

        if (errorResponse.isNoConnection()) {
            if (mWeakCoordinatorLayout != null && mWeakCoordinatorLayout.get() != null) {
                CalledUtils.showConnectionSnackBar(mWeakCoordinatorLayout.get(), mRetryNoConnection);
            }
        }
        failure(errorResponse);
    }

    public abstract void failure(ErrorResponse error);

}
