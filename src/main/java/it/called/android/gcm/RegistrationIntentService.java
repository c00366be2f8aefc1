package it.called.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import it.called.android.Injection.Injector;
import it.called.android.api.APIService;
import it.called.android.api.BaseCallback;
import it.called.android.models.ErrorResponse;

import java.io.IOException;

import retrofit.client.Response;

/**
 * Gets this device's push token and sends it to the server. The outcome is stored as the
 * SENT_TOKEN_TO_SERVER default preference and announced with the REGISTRATION_COMPLETE local
 * broadcast that GcmActivity listens for.
 */
public class RegistrationIntentService extends IntentService {

    public static final String SENT_TOKEN_TO_SERVER = "it.called.android.gcm.sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "it.called.android.gcm.registrationComplete";
    /**
     * The GCM sender id (project number) the token is asked for.
     */
    private static final String GCM_SENDER_ID = "000000000000";
    private static final String PUSH_TYPE = "gcm";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    /**
     * Runs on the service's worker thread. The server call is asynchronous, so its result is
     * stored and broadcast from the callback on the main thread, after this service may have
     * stopped; the application context is used for that.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        try {
            String token = InstanceID.getInstance(context)
                    .getToken(GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            Injector.get(APIService.class).registerPushToken(token, PUSH_TYPE, "", new BaseCallback() {
                @Override
                public void success(Object object, Response response) {
                    registrationComplete(context, true);
                }

                @Override
                public void failure(ErrorResponse error) {
                    registrationComplete(context, false);
                }
            });
        } catch (IOException e) {
            registrationComplete(context, false);
        }
    }

    private static void registrationComplete(Context context, boolean sent) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(SENT_TOKEN_TO_SERVER, sent).apply();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(REGISTRATION_COMPLETE));
    }
}
