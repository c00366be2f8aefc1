/*
 * Stand-in for com.google.android.gms.iid.InstanceID from Google's play-services-iid library,
 * which no package registry serves. Only the members the app uses are here.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Gives this device's token for a sender and scope. The token is made once and kept in
 * SharedPreferences, so later calls return the same one.
 */
public class InstanceID {

    private static final String PREFERENCES_NAME = "com.google.android.gms.iid.InstanceID";

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * The real library asks Google's servers and throws IOException when it cannot; this stand-in
     * never does, but keeps the signature.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        final String key = authorizedEntity + "|" + scope;
        String token = mPreferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mPreferences.edit().putString(key, token).apply();
        }
        return token;
    }
}
