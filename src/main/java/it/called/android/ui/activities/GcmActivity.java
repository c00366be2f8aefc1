/*
 * Base activity that wires push messaging into any screen extending it. On creation it registers a
 * local receiver for the registration-complete broadcast. It then checks Google Play Services:
 * when they are available it starts the GCM registration service, and in either case it records in
 * analytics whether push is enabled. After that it routes any push message carried by the
 * launching intent, and onNewIntent routes later intents the same way. Receiver registration
 * follows onResume and onPause, with a flag that stops a second registration.
 */
package it.called.android.ui.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.api.APIService;
import it.called.android.api.BaseCallback;
import it.called.android.gcm.RegistrationIntentService;
import it.called.android.models.ErrorResponse;
import it.called.android.models.OneTouchPredictionResponse;
import it.called.android.models.PredictionsResponse;
import it.called.android.models.gcm.GcmMessage;
import it.called.android.models.pojos.OneTouchPOJO;
import it.called.android.utils.CalledUtils;
import it.called.android.utils.Log;
import it.called.android.utils.MixPanelEvents;

import org.apache.commons.lang3.StringUtils;

import retrofit.client.Response;

/**
 * The Gcm Activity base class.
 */
public abstract class GcmActivity extends CalledBaseActivity {

    /**
     * Request code used to start UserActivity for a PROFILE push. The result comes back to
     * onActivityResult with this code (33), and subclasses can match it there.
     */
    protected static final int REQUEST_USER_ACTIVITY = 33;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Set by registerReceiver and cleared in onPause. onCreate and the onResume that follows both
     * call registerReceiver, so without this flag the receiver would be registered twice.
     */
    private boolean isReceiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("it.called.android.gcm.sentTokenToServer", false);
            }
        };

        // The onResume that follows calls this again; the flag makes that second call do nothing.
        registerReceiver();

        // When checkPlayServices returns false, the registration service is not started, but the
        // launching intent is still handled below.
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
            MixPanelEvents.track(getApplication(), MixPanelEvents.PUSH_ENABLED, MixPanelEvents.buildProperty(MixPanelEvents.NAME, "yes"));
        } else {
            MixPanelEvents.track(getApplication(), MixPanelEvents.PUSH_ENABLED, MixPanelEvents.buildProperty(MixPanelEvents.NAME, "no"));
        }

        // This handles the intent that created the activity; intents that arrive while it exists
        // come through onNewIntent.
        handleIntent(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.blu("on new intent");
        handleIntent(intent);
    }

    /**
     * Does nothing unless the intent carries a GcmMessage under the message extra key. Each
     * present message is dispatched on its push type. Unlisted types fall to the default case and
     * do nothing, yet every message is still counted by the analytics event at the end. The method
     * is protected, so subclasses may override the routing.
     */
    protected void handleIntent(Intent intent) {

        if(intent.getParcelableExtra("it.called.android.gcm.intent.message") != null) {
            GcmMessage gcmMessage = intent.getParcelableExtra("it.called.android.gcm.intent.message");
            Log.blu(gcmMessage.toJson());
            // Switching on an enum throws a NullPointerException when the value is null, so a
            // message must carry a push type.
            switch (gcmMessage.getPushType()) {
                case PROFILE:
                    UserActivity.startUserActivityForResult(this, gcmMessage.getUuid(), REQUEST_USER_ACTIVITY);
                    break;
                // COMMENT falls through to PREDICTION. Both fetch the prediction by uuid through
                // the inherited mAPIService and open PredictionActivity only when that fetch
                // succeeds.
                case COMMENT:
                case PREDICTION:
                    mAPIService.getPredictionById(gcmMessage.getUuid(), new BaseCallback<PredictionsResponse.PredictionEntity>() {
                        @Override
                        public void failure(ErrorResponse error) {

                        }

                        @Override
                        public void success(PredictionsResponse.PredictionEntity prediction, Response response) {
                            PredictionActivity.startPredictionActivity(GcmActivity.this, prediction);
                        }
                    });
                    break;
                case LEVELUP:
                    showLevelUpDialog(gcmMessage);
                    break;
                // Skipped when the uuid is null or empty, since StringUtils.isEmpty covers both.
                // This case asks the Injector for its own APIService instead of using mAPIService.
                case OTP:
                    String uuid = gcmMessage.getUuid();
                    if(!StringUtils.isEmpty(uuid)) {
                        // A final local is needed because the anonymous callback uses it to start
                        // the next activity.
                        final Context context = this;
                        APIService apiService = Injector.get(APIService.class);
                        apiService.getOneTouchPredictionById(uuid, new BaseCallback<OneTouchPredictionResponse>() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void success(OneTouchPredictionResponse oneTouchResponse, Response response) {
                                // The answer arrives asynchronously, possibly after the activity
                                // began closing; then nothing is started.
                                if(!isFinishing()){
                                    // The POJO is built from the response's properties and links
                                    // and handed to OneTouchPredictionActivity through its intent.
                                    OneTouchPOJO oneTouchPredictionPojo = new OneTouchPOJO(oneTouchResponse.getProperties(), oneTouchResponse.getLinks());
                                    Intent intent = OneTouchPredictionActivity.newIntent(context, oneTouchPredictionPojo, -1);
                                    context.startActivity(intent);
                                }
                            }

                            @Override
                            public void failure(ErrorResponse error) {

                            }
                        });
                    }
                    break;
                // No network call here: the results screen is opened directly with the uuid, and
                // only if the uuid is non-empty and the activity is not finishing.
                case AUTOCALL:
                    String uuidCall = gcmMessage.getUuid();
                    if(!StringUtils.isEmpty(uuidCall) && !isFinishing()){

                        Intent intentResults = OneTouchPredictionResultsActivity.newIntent(this, uuidCall);
                        startActivity(intentResults);
                    }
                    break;
                default:
                    break;
            }
            // The push type's name becomes the event property, for example "LEVELUP".
            MixPanelEvents.track(getApplication(), MixPanelEvents.PUSH_NOTIFICATION_RECEIVED, MixPanelEvents.buildProperty(MixPanelEvents.NAME, gcmMessage.getPushType().toString()));

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();

    }

    @Override
    protected void onPause() {
        // The receiver is unregistered and the flag cleared before super.onPause, so the next
        // onResume registers it again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;
        super.onPause();
    }

    /**
     * Registration is through LocalBroadcastManager, so only broadcasts sent inside this process
     * with this action reach the receiver.
     */
    private void registerReceiver(){
        if(!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("it.called.android.gcm.registrationComplete"));
            isReceiverRegistered = true;
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        boolean isSupported = false;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Returns true only for SUCCESS. Any other code returns false, either with the Play
        // Services dialog shown (the activity stays open) or with the activity finished when the
        // error cannot be resolved.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000)
                        .show();
                MixPanelEvents.track(getApplication(), MixPanelEvents.ALERT_SHOWN, MixPanelEvents.buildProperty(MixPanelEvents.NAME, "Play Services not available"));
            } else {
                MixPanelEvents.track(getApplication(), MixPanelEvents.ERROR_RECEIVED, MixPanelEvents.buildProperty(MixPanelEvents.NAME, "This device is not supported for push."));
                Log.log("This device is not supported.");
                finish();
            }
        } else {
            isSupported = true;
        }
        return isSupported;
    }

    /**
     * Inflates dialog_level_up and fills it from the message's level and name. The badge drawable
     * is chosen by CalledUtils.getDrawableBadge from the level. Continue only dismisses the
     * dialog. Share opens a chooser and leaves the dialog open.
     */
    public void showLevelUpDialog(GcmMessage gcmMessage) {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_level_up);

        TextView levelUpTextViewMsg = (TextView)dialog.findViewById(R.id.levelUpMessage);
        levelUpTextViewMsg.setText("Well done, you're getting good at this.");

        TextView levelUpTextViewLevel = (TextView)dialog.findViewById(R.id.levelUpMessageLevel);
        // For example, level 3 with name "Seer" shows "Level 3: Seer", and the badge number shows
        // "3".
        levelUpTextViewLevel.setText("Level "+gcmMessage.getLevel()+": "+gcmMessage.getName());

        TextView badgeNumberTextView = (TextView)dialog.findViewById(R.id.badgeNumber);
        badgeNumberTextView.setText(String.valueOf(gcmMessage.getLevel()));

        ImageView badgeImageView = (ImageView)dialog.findViewById(R.id.badgeImage);
        badgeImageView.setImageResource(CalledUtils.getDrawableBadge(gcmMessage.getLevel()));

        View continueButton = dialog.findViewById(R.id.levelUpContinueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
            }
        });

        View shareButton = dialog.findViewById(R.id.levelUpShareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // With this flag the chooser's target opens as its own entry in the recent-tasks
                // list.
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Called.it");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "I just made it to Level " + gcmMessage.getLevel() + ": " + gcmMessage.getName() + " by predicting the future on Called it! #calledit");
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });
        dialog.show();
    }
}
