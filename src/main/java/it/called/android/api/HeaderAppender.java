/*
 * Adds shared headers to either a Retrofit interceptor facade or an OkHttp request builder.
 */
package it.called.android.api;

import android.content.Context;

import okhttp3.Request;

import retrofit.RequestInterceptor;

public interface HeaderAppender {

    void appendHeaders(Context context, RequestInterceptor.RequestFacade request);

    void appendHeaders(Context context, Request.Builder builder);

}
