/*
 * Provides a developer screen whose button handlers exercise app features. It shows a fixed
 * version string and a sample badge, then offers a forced crash, a test image upload, logout back
 * to the splash screen, the one-touch prediction screen and a test push. The push handler sends
 * the signed-in user's uuid with a JSON payload built by one of several private builders. Each
 * builder makes a small object with a type field plus either a uuid or a level name and number.
 */
package it.called.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.R;
import it.called.android.api.BaseCallback;
import it.called.android.managers.SessionManager;
import it.called.android.models.ErrorResponse;
import it.called.android.ui.views.BadgeImageView;
import it.called.android.utils.CalledUtils;
import it.called.android.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

public class TestingActivity extends CalledBaseActivity {

    @Bind(R.id.versionTextView)
    TextView mVersionTextView;

    @Bind(R.id.badgeView)
    BadgeImageView mBadgeImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing);

        ButterKnife.bind(this);

        // The badge is marked as another user's before its image is loaded.
        mBadgeImageView.setIsCurrentUser(false);
        mBadgeImageView.setImage("http://binscorner.com/mails/b/best-korean-car-model-ever/part-008.jpeg");

        // The version text is a fixed string, not read from the build, so it must be edited by
        // hand.
        mVersionTextView.setText("1.0.1\ncode: 100001");
    }

    /**
     * testing crash
     * @param view
     */
    public void forceCrash(View view) {
        // The exception is not caught anywhere here, so it ends the app as an unhandled crash.
        throw new RuntimeException("forced crash");
    }

    public void uploadImage(View view) {
        CalledUtils.testUploadImage(this);
    }

    public void logoutClick(View view) {
        // Logs out first, then restarts at SplashActivity and finishes this screen so back does
        // not return here.
        logout();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    public void multipleChoice(View view) {
        startActivity(new Intent(this, OneTouchPredictionActivity.class));
        finish();
    }

    public void sendTestPush(View view) throws JSONException {
        // Requires a signed-in user: the user response is dereferenced without a null check.
        String uuid = SessionManager.getInstance().getUserResponse().getProperties().getUuid();
        // The payload sent is the autocall JSON, and both callbacks only log, so the screen shows
        // nothing either way.
        mAPIService.sendTestPushNotification(uuid, "level up", jsonForOneTouchResultPrediction().toString(), new BaseCallback() {
            @Override
            public void failure(ErrorResponse errorResponse) {
                Log.error(errorResponse);
            }

            @Override
            public void success(Object data, Response response) {
                Log.log(response);
            }
        });
    }

    /**
     * update user
     * type: profile
     */
    private JSONObject jsonForUser() throws JSONException {
        // Uses the signed-in user's uuid, unlike the prediction builders, whose uuids are fixed.
        JSONObject json = new JSONObject();
        json.put("type", "profile");
        json.put("uuid", SessionManager.getInstance().getUserResponse().getProperties().getUuid());
        return json;
    }

    /**
     * new prediction
     * type: prediction
     {"type":"prediction","uuid":"68e80d06-115c-11e6-bea7-02604affef19"}
     */
    private JSONObject jsonForPrediction() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "prediction");
        json.put("uuid", "68e80d06-115c-11e6-bea7-02604affef19");
        return json;
    }

    /**
     * new one touch prediction
     * type: otp
     */
    private JSONObject jsonForOneTouchPrediction() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "otp");
        json.put("uuid", "50472aee-59bd-11e6-8c8b-06cf452e8767");
        return json;
    }

    /**
     * type: autocall
     * {"type":"autocall","uuid":"50472aee-59bd-11e6-8c8b-06cf452e8767"}
     */
    private JSONObject jsonForOneTouchResultPrediction() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "autocall");
        json.put("uuid", "50472aee-59bd-11e6-8c8b-06cf452e8767");
        return json;
    }

    /**
     * type: levelup
     {"type":"levelup","name":"Enlightened","level":7}
     */
    private JSONObject jsonForLevelUp() throws JSONException {
        // The only builder without a uuid; it carries the level name and number instead.
        JSONObject json = new JSONObject();
        json.put("type", "levelup");
        json.put("name", "Enlightened");
        json.put("level", 7);
        return json;
    }

    public void showLevelUpDialog(View view) {
    }
}
