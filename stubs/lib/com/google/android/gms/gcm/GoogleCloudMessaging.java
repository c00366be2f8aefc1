/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging from Google's play-services-gcm
 * library, which no package registry serves. Only the member the app uses is here.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    /**
     * Scope of an InstanceID token that GCM accepts for sending messages.
     */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
