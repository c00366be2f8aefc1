/*
 * Starts the user screen for another user, passing the user id under a fixed extra key in an
 * intent built from the application context.
 */
package it.called.android.ui.activities;

import android.content.Context;
import android.content.Intent;

public class OtherUserActivity extends UserActivity {

    public static void startUserActivity(final Context context, final String userId) {
        final Intent intent =
                new Intent(context.getApplicationContext(), OtherUserActivity.class);
        intent.putExtra("it.called.android.activity.key.extra.user.id", userId);
        context.startActivity(intent);
    }
}
