package it.called.android.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import it.called.android.R;
import it.called.android.models.gcm.GcmMessage;
import it.called.android.models.gcm.PushType;
import it.called.android.ui.activities.MainActivity;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Turns each push into a GcmMessage and a notification. Tapping it opens MainActivity with the
 * message, which GcmActivity.handleIntent acts on.
 */
public class PushListenerService extends GcmListenerService {

    public static final String INTENT_EXTRA_MESSAGE = "it.called.android.gcm.intent.message";
    /**
     * One id for every push, so a new notification replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * The push data holds strings only: type, uuid, message, title, and for a level up the name
     * and the level ("7"). A level that is missing or not a number is 0.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        GcmMessage gcmMessage = new GcmMessage(data.getString("type"), data.getString("message"),
                data.getString("title"), from, data.getString("collapse_key"));
        gcmMessage.setUuid(data.getString("uuid"));
        if (gcmMessage.getPushType() == PushType.LEVELUP) {
            gcmMessage.messageForLevelUp(data.getString("name"), NumberUtils.toInt(data.getString("level")));
        }
        sendNotification(gcmMessage);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP hands the message to a MainActivity already on top through
     * onNewIntent instead of starting another one.
     */
    private void sendNotification(GcmMessage gcmMessage) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_EXTRA_MESSAGE, gcmMessage);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String title = gcmMessage.getTitle() != null ? gcmMessage.getTitle() : getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(gcmMessage.getMessage())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
