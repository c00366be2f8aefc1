/*
 * Stand-in for com.google.android.gms.gcm.GcmListenerService from Google's play-services-gcm
 * library, which no package registry serves. Only the members the app uses are here.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Service started with a received push Intent. Its extras are the push: "from" names the sender
 * and is passed apart, while "collapse_key" and the data extras stay in the bundle handed to
 * onMessageReceived. The message is handled on the thread that started the service.
 */
public abstract class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called once for each received message.
     *
     * @param from the sender
     * @param data the data extras, with "collapse_key" when the push has one
     */
    public void onMessageReceived(String from, Bundle data) {
    }
}
