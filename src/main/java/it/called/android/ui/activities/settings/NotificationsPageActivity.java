/*
 * Shows the user's notification preferences as eight switches and pushes their states to the API
 * service. onCreate binds views, styles the toolbar and status bar, and sets the switches from the
 * settings held in SessionManager's current user response; leaving through the up button or the
 * back button sends every switch state back. The screen also opens the privacy and terms pages in
 * a WebViewActivity and can log the user out to the splash screen.
 */
package it.called.android.ui.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.api.CurrentUserCallback;
import it.called.android.managers.SessionManager;
import it.called.android.models.ErrorResponse;
import it.called.android.models.UserResponse;
import it.called.android.models.UserSettings;
import it.called.android.ui.activities.CalledBaseActivity;
import it.called.android.ui.activities.SplashActivity;
import it.called.android.ui.activities.WebViewActivity;
import it.called.android.utils.Log;

public class NotificationsPageActivity extends CalledBaseActivity {

    @Bind(R.id.one_day_prior)
    SwitchCompat mOneDayPrior;
    @Bind(R.id.one_due_date)
    SwitchCompat mOneDueDate;
    @Bind(R.id.one_my_predictions)
    SwitchCompat mOneMyPredictions;
    @Bind(R.id.in_reply_to_my_comments)
    SwitchCompat mReplyToMyComments;
    @Bind(R.id.make_predictions)
    SwitchCompat mMakePredictions;
    @Bind(R.id.call_it)
    SwitchCompat mCallIt;
    @Bind(R.id.follow_me)
    SwitchCompat mFollowMe;
    @Bind(R.id.join_called_it)
    SwitchCompat mJoinCalled;
    @Bind(R.id.statusBarView)
    View mStatusBarView;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        Injector.inject(this);
        ButterKnife.bind(this);


        mToolbar.setTitle("Notify Me When");
        mToolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        mToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.purple));

        mStatusBarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_purple_status_bar));

        setSupportActionBar(mToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }

        // A null user response or null properties here would throw, while a null settings object
        // just leaves the switches at their layout defaults.
        final UserSettings userSettings = SessionManager.getInstance().getUserResponse().getProperties().getSettings();

        if (userSettings != null) {
            updateToggles(userSettings);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The current switch states are sent before the activity finishes; returning true
                // stops the superclass from also handling the up action.
                updateNotification();
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, but the switches stay readable, so their
        // states are still sent afterwards.
        super.onBackPressed();

        updateNotification();
    }

    //region Notify Me When Section
    public void updateNotification() {
        // Argument order must follow the parameter list of setNotifications. The call is
        // fire-and-forget: results are only logged and the session is not updated.
        mAPIService.setNotifications(
                mOneDayPrior.isChecked(),
                mOneDueDate.isChecked(),
                mOneMyPredictions.isChecked(),
                mReplyToMyComments.isChecked(),
                mMakePredictions.isChecked(),
                mCallIt.isChecked(),
                mFollowMe.isChecked(),
                mJoinCalled.isChecked(),
                new CurrentUserCallback() {

                    @Override
                    public void success(UserResponse userResponse) {
                        Log.log(userResponse);
                    }

                    @Override
                    public void failure(ErrorResponse errorResponse) {
                        // Logs the error code, the underlying Retrofit error, the properties and
                        // finally the whole response, in that order.
                        Log.log(errorResponse.getErrorCode());
                        Log.log(errorResponse.getRetrofitError().toString());
                        Log.log(errorResponse.getProperties().toString());
                        Log.log(errorResponse);
                    }
                });
    }
    //endregion

    public void triggerPrivacy(View view) {
        // newIntent takes the page address, a title for the screen and a drawable resource;
        // SettingsPageActivity passes the same values for privacy.
        startActivity(
                WebViewActivity.newIntent(getApplicationContext(),
                        "https://company.example/privacy.html",
                        "Privacy Policy",
                        R.drawable.purple
                )
        );
    }

    /**
     * Same call as SettingsPageActivity.triggerTerms except that the title reads Terms of Service
     * instead of Terms and Conditions.
     */
    public void triggerTerms(View view) {
        startActivity(
                WebViewActivity.newIntent(getApplicationContext(),
                        "https://company.example/terms.html",
                        "Terms of Service",
                        R.drawable.purple
                )
        );
    }

    public void triggerLogout(View view) {
        // logout comes from CalledBaseActivity; the splash screen is then started and this screen
        // finished so back does not return to it.
        logout();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    //region Notification Logic
    protected void updateToggles(UserSettings userSettings) {
        // Getter order matches the field list: two due-date reminders, two comment alerts, two
        // alerts about people the user follows, and two about other people.
        mOneDayPrior.setChecked(userSettings.isPredictionsDueOneDayPrior());
        mOneDueDate.setChecked(userSettings.isPredictionsDueOnDueDate());
        mOneMyPredictions.setChecked(userSettings.isCommentsPostedOnMyPredictions());
        mReplyToMyComments.setChecked(userSettings.isCommentsPostedInReplyToMyComments());
        mMakePredictions.setChecked(userSettings.isPeopleIFollowMakePredictions());
        mCallIt.setChecked(userSettings.isPeopleIFollowCallIt());
        mFollowMe.setChecked(userSettings.isOtherPeopleFollowMe());
        mJoinCalled.setChecked(userSettings.isOtherPeopleJoinCalledIt());
    }
    //endregion
}
