/*
 * Drives push registration and push handling under Robolectric against a StubServer, with a
 * logged-in session set up before each test. For registration, MainActivity either shows the Play
 * services error dialog and starts nothing, or, with a shadow that reports Play services present,
 * starts RegistrationIntentService, which the test runs itself before checking the completion
 * broadcast, the sent-token flag and the token the server now holds. For handling, the push helper
 * feeds a GCM intent to PushListenerService, reads back the posted notification and returns its
 * content intent after a parcel round trip, and one MainActivity receives each such intent and
 * must open the matching screen or dialog. The last test checks PushType parsing and GcmMessage
 * parceling without the server.
 */
package it.called.android.gcm;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.StubHarness;
import it.called.android.api.APIService;
import it.called.android.api.CurrentUserCallback;
import it.called.android.models.ErrorResponse;
import it.called.android.models.PredictionsResponse;
import it.called.android.models.UserResponse;
import it.called.android.models.gcm.GcmMessage;
import it.called.android.models.gcm.PushType;
import it.called.android.models.pojos.OneTouchPOJO;
import it.called.android.ui.activities.MainActivity;
import it.called.android.ui.activities.OneTouchPredictionActivity;
import it.called.android.ui.activities.OneTouchPredictionResultsActivity;
import it.called.android.ui.activities.PredictionActivity;
import it.called.android.ui.activities.UserActivity;
import it.called.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push jobs: registration (RegistrationIntentService started by GcmActivity) and a push going
 * through PushListenerService into a notification that opens MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Identifiers sent in pushes and expected back in the extras of the screens those pushes open.
     */
    private static final String BEN = "0a1b2c3d-0000-4000-8000-00000000b002";
    private static final String PREDICTION = "7e57a11e-0000-4000-8000-000000000001";
    private static final String POLL = "0c70a11e-0000-4000-8000-000000000001";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private StubServer mServer;

    /**
     * Play Services is not installed under Robolectric, so GoogleApiAvailability answers
     * SERVICE_MISSING; this shadow makes it answer as on a device that has it.
     */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServicesAvailable {
        /**
         * Only this method is replaced; the rest of GoogleApiAvailability runs unchanged.
         */
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Before
    public void logIn() throws Exception {
        // The server must be up first because logging in talks to it.
        mServer = StubHarness.start(mApp);
        StubHarness.logIn("ann@example.com", "secret1");
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * The result lands in the array; failure is ignored, so a caller waiting on the array times
     * out instead.
     */
    private static void currentUser(APIService api, UserResponse[] into) {
        api.getCurrentUser(new CurrentUserCallback() {
            @Override
            public void success(UserResponse userResponse) {
                into[0] = userResponse;
            }

            @Override
            public void failure(ErrorResponse error) {
            }
        });
    }

    @Test
    public void withoutPlayServicesTheMainScreenShowsTheDialogAndRegistersNothing() {
        // No shadow here, so the Play services check fails during setup.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("Google Play services"));
        // With the check failed, no registration service is started.
        assertNull(shadowOf(main).getNextStartedService());
    }

    @Test
    @Config(shadows = ShadowPlayServicesAvailable.class)
    public void withPlayServicesTheTokenReachesTheServer() {
        // Counts completion broadcasts so the test can demand exactly one.
        int[] broadcasts = new int[1];
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter(RegistrationIntentService.REGISTRATION_COMPLETE));

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        // Robolectric records started services instead of running them, so the test takes the
        // recorded intent and runs the service with it below.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().startCommand(0, 1);

        assertTrue(StubHarness.idleUntil(10000, () -> broadcasts[0] == 1));
        // The service records that the token was sent.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean(RegistrationIntentService.SENT_TOKEN_TO_SERVER, false));
        UserResponse[] ann = new UserResponse[1];
        currentUser(Injector.get(APIService.class), ann);
        assertTrue(StubHarness.idleUntil(10000, () -> ann[0] != null));
        String token = ann[0].getProperties().getPushtoken();
        assertNotNull(token);
        // The token on the server equals one kept in the InstanceID preferences, tying the
        // server's value to the token made on this device.
        assertTrue(mApp.getSharedPreferences("com.google.android.gms.iid.InstanceID", 0).getAll().containsValue(token));
    }

    /** Hands the push to the listener and returns the intent its notification opens. */
    private Intent push(String type, String uuid, String... more) {
        // A GCM receive intent with sender, type, uuid and a message that names the type, so the
        // notification can be matched to this push.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "000000000000")
                .putExtra("type", type).putExtra("uuid", uuid).putExtra("message", "You have news: " + type);
        // The extra arguments are read as key, value pairs; an odd count throws at more[i + 1].
        for (int i = 0; i < more.length; i += 2) {
            gcm.putExtra(more[i], more[i + 1]);
        }
        Robolectric.buildService(PushListenerService.class, gcm).create().startCommand(0, 1);
        // Every push is read back from notification id 1, and the text check confirms it is this
        // push, so each new one replaces the last.
        Notification notification = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("You have news: " + type, shadowOf(notification).getContentText());
        // The intent the notification's PendingIntent would deliver.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // The message crosses to the activity in a parcel, as it does on a device.
        Parcel parcel = Parcel.obtain();
        opened.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(MainActivity.class.getName(), delivered.getComponent().getClassName());
        return delivered;
    }

    private static Intent next(MainActivity main) {
        Intent[] next = new Intent[1];
        // Assigning inside the condition keeps the intent that ended the wait, since
        // getNextStartedActivity removes what it returns.
        assertTrue(StubHarness.idleUntil(10000, () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null));
        return next[0];
    }

    @Test
    public void eachPushOpensItsScreenFromTheNotification() {
        // The first push arrives as the launch intent; later ones use newIntent on the same
        // running activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                push("profile", BEN)).setup();
        MainActivity main = controller.get();
        Intent user = next(main);
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(BEN, user.getStringExtra(UserActivity.KEY_EXTRA_USER_ID));

        // Comment and prediction pushes both open the prediction screen.
        for (String type : new String[]{"comment", "prediction"}) {
            controller.newIntent(push(type, PREDICTION));
            Intent prediction = next(main);
            assertEquals(PredictionActivity.class.getName(), prediction.getComponent().getClassName());
            assertEquals(PREDICTION, ((PredictionsResponse.PredictionEntity) prediction.getExtras()
                    .get("it.called.android.ui.activities.extra.prediction")).getProperties().getUuid());
        }

        // A poll push opens the one-touch screen with a POJO whose uuid is the poll's.
        controller.newIntent(push("otp", POLL));
        Intent poll = next(main);
        assertEquals(OneTouchPredictionActivity.class.getName(), poll.getComponent().getClassName());
        assertEquals(POLL, ((OneTouchPOJO) poll.getExtras().get("INTENT_ARGUMENT_ONE_TOUCH_POJO")).mProperties.getUuid());

        // An autocall push opens the poll results, passing only the uuid string.
        controller.newIntent(push("autocall", POLL));
        Intent results = next(main);
        assertEquals(OneTouchPredictionResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(POLL, results.getStringExtra("INTENT_ARGUMENT_OTPUUID_PREDICTION_ID"));

        // A level-up push has no uuid and carries its name and level as extras.
        controller.newIntent(push("levelup", null, "name", "Enlightened", "level", "7"));
        Dialog levelUp = ShadowDialog.getLatestDialog();
        assertTrue(levelUp.isShowing());
        // The title is "Level " + level + ": " + name, here "Level 7: Enlightened".
        assertEquals("Level 7: Enlightened", ((TextView) levelUp.findViewById(R.id.levelUpMessageLevel)).getText().toString());
        assertEquals("7", ((TextView) levelUp.findViewById(R.id.badgeNumber)).getText().toString());
        // Level 7 is shown with the badge_level_5 drawable.
        assertEquals(R.drawable.badge_level_5, shadowOf(((ImageView) levelUp.findViewById(R.id.badgeImage)).getDrawable()).getCreatedFromResId());
        // Sharing starts a chooser around a text intent that contains the level title.
        levelUp.findViewById(R.id.levelUpShareButton).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("Level 7: Enlightened"));
        levelUp.findViewById(R.id.levelUpContinueButton).performClick();
        assertFalse(levelUp.isShowing());

        // An unknown type opens no screen within 1000 ms and shows no new dialog, so the latest
        // dialog is still the level-up one.
        controller.newIntent(push("surprise", PREDICTION));
        assertFalse(StubHarness.idleUntil(1000, () -> shadowOf(main).getNextStartedActivity() != null));
        assertSame(levelUp, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushTypesParseFromTheirWireNamesAndTheMessageSurvivesAParcel() {
        // Every value parses back from its own toString.
        for (PushType type : PushType.values()) {
            assertSame(type, PushType.stringToPushType(type.toString()));
        }
        // Matching ignores case.
        assertSame(PushType.LEVELUP, PushType.stringToPushType("LevelUp"));
        // Unknown names and null both fall back to OTHER.
        assertSame(PushType.OTHER, PushType.stringToPushType("surprise"));
        assertSame(PushType.OTHER, PushType.stringToPushType(null));

        GcmMessage message = new GcmMessage("levelup", "Well done", "Called It", "000000000000", "level");
        message.setUuid(BEN);
        // Sets the level name and number; the copy below must keep level 3.
        message.messageForLevelUp("Seer", 3);
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        GcmMessage copy = GcmMessage.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Equality after the round trip means every field written is read back.
        assertEquals(message, copy);
        assertSame(PushType.LEVELUP, copy.getPushType());
        assertEquals(3, copy.getLevel());
    }
}
