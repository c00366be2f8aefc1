/*
 * Error reply model that fills itself on construction. It injects an application Context and a
 * connectivity provider, and if the device reports no connection it stores a no-connection
 * summary. setRetrofitError later adds the HTTP status and, only when no summary exists yet, the
 * error's message. getProperties falls back to an undefined-error summary when nothing was set.
 */
package it.called.android.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import it.called.android.Injection.ForApplication;
import it.called.android.Injection.Injector;
import it.called.android.Injection.isConnected;
import it.called.android.R;

import javax.inject.Inject;
import javax.inject.Provider;

import retrofit.RetrofitError;

public class ErrorResponse extends BaseResponse {

    /**
     * Transient keeps both fields out of Gson output and Java serialization.
     */
    @Inject @isConnected transient Provider<Boolean> isConnectedToNetwork;
    @Inject @ForApplication transient Context mContext;

    private boolean mNoConnection = false;
    /**
     * -1 means no HTTP status was recorded; it changes only when a RetrofitError with a response
     * arrives.
     */
    private int mErrorCode = -1;
    private transient RetrofitError mRetrofitError;

    @SerializedName("properties") private BaseProperties mProperties;

    public ErrorResponse() {
        // Injection must fill both fields before the next line, or the constructor throws
        // NullPointerException.
        Injector.inject(this);

        final boolean isErrorNoConnection = !isConnectedToNetwork.get();
        if (isErrorNoConnection) {
            mProperties = new BaseProperties();
            mProperties.setSummary(mContext.getString(R.string.no_connection));
        }

        mNoConnection = isErrorNoConnection;
    }

    public boolean isNoConnection() {
        return mNoConnection;
    }

    public BaseProperties getProperties() {
        if (mProperties == null) {
            mProperties = new BaseProperties();
            mProperties.setSummary(mContext.getString(R.string.undefined_error));
        }
        return mProperties;
    }

    public void setMessage(String message) {
        if (mProperties == null) {
            mProperties = new BaseProperties();
        }

        mProperties.setSummary(message);
    }

    public void setRetrofitError(RetrofitError retrofitError) {
        mRetrofitError = retrofitError;
        if (retrofitError != null && retrofitError.getResponse() != null) {
            mErrorCode = retrofitError.getResponse().getStatus();
            // An existing summary wins: after setMessage("x"), a 404 error sets the code to 404
            // but keeps "x".
            if (mProperties == null && retrofitError.getLocalizedMessage() != null) {
                mProperties = new BaseProperties();
                mProperties.setSummary(retrofitError.getLocalizedMessage());
            }
        }
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public RetrofitError getRetrofitError() {
        return mRetrofitError;
    }
}
