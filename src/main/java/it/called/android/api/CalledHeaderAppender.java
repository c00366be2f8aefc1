/*
 * Builds the header set for a request and copies it into either a Retrofit interceptor facade or
 * an OkHttp request builder. getStaticHeaders rebuilds the map on every call, so the Authorization
 * value always reflects the LoginResponse SessionManager holds at that moment. After a logout
 * clears that reply, later requests go without the header.
 */
package it.called.android.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import it.called.android.R;
import it.called.android.managers.SessionManager;
import it.called.android.models.LoginProperties;
import it.called.android.models.LoginResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.apache.commons.lang3.StringUtils;

import retrofit.RequestInterceptor;

public class CalledHeaderAppender implements HeaderAppender {

    @Override
    public void appendHeaders(Context context, RequestInterceptor.RequestFacade request) {
        Map<String, String> map = getStaticHeaders(context);

        // Headers are added, not set, so a header the request already carries is duplicated rather
        // than replaced.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void appendHeaders(Context context, Request.Builder builder) {
        Map<String, String> map = getStaticHeaders(context);

        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }

    private Map<String, String> getStaticHeaders(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(context.getString(R.string.header_key_token), "YOUR_API_TOKEN");
        map.put(context.getString(R.string.header_key_secret), "YOUR_API_SECRET");
        map.put(context.getString(R.string.header_key_platform), "android");

        // Track app version code.
        try {
            // The version value joins versionName and versionCode, so name 2.1 with code 14 gives
            // 2.1.14; if the package lookup fails, the version header is left out.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            map.put(context.getString(R.string.header_key_version), pInfo.versionName + "." + pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Don't send an Authorization header if we have no user authenticated.
        String authorization = getAuthorizationHeader();
        if (authorization != null) {
            map.put("Authorization", authorization);
        }
        return map;
    }

    /**
     * Get the final authorization header as `Bearer {jwt}`.
     *
     * @return the authorization header or null if no user is authenticated yet.
     */
    private String getAuthorizationHeader() {
        SessionManager sessionManager = SessionManager.getInstance();
        LoginResponse loginResponse = sessionManager.getLoginResponse();

        // Each nested check falls through to null, so a missing login reply, missing properties or
        // an empty JWT all yield no Authorization header.
        if (loginResponse != null) {
            LoginProperties loginProperties = loginResponse.getProperties();

            if (loginProperties != null) {
                String jwt = loginProperties.getJWT();
                if (!StringUtils.isEmpty(jwt)) {
                    return "Bearer " + jwt;
                }
            }
        }

        return null;
    }
}
