/*
 * Hub screen for account settings: it styles its toolbar and status bar, then routes taps to the
 * notifications screen, the privacy and terms pages, profile editing, password changing and
 * logout. Logout and the up button end the screen with a result for the caller: RESULT_OK with
 * LOGOUT_ACTION, or RESULT_CANCELED. A successful return from profile editing, matched by request
 * code 111, triggers a fresh request for the current user.
 */
package it.called.android.ui.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.api.CurrentUserCallback;
import it.called.android.models.ErrorResponse;
import it.called.android.models.UserResponse;
import it.called.android.ui.activities.CalledBaseActivity;
import it.called.android.ui.activities.WebViewActivity;
import it.called.android.utils.MixPanelEvents;

public class SettingsPageActivity extends CalledBaseActivity {

    /**
     * Set as the action of the result intent on logout so the caller can tell a logout apart from
     * other RESULT_OK results.
     */
    public static String LOGOUT_ACTION = "LOGOUT_ACTION";
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.statusBarView)
    View mStatusBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Injector.inject(this);
        ButterKnife.bind(this);

        mToolbar.setTitle("Settings");
        mToolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        mToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.purple));

        mStatusBarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_purple_status_bar));

        setSupportActionBar(mToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // RESULT_CANCELED marks a plain exit, unlike the RESULT_OK sent on logout.
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void triggerNotifications(View view) {
        startActivity(new Intent(getApplicationContext(), NotificationsPageActivity.class));
    }

    //region Privacy, Terms, and Logout
    public void triggerPrivacy(View view) {
        startActivity(
                WebViewActivity.newIntent(getApplicationContext(),
                        "https://company.example/privacy.html",
                        "Privacy Policy",
                        R.drawable.purple
                )
        );
    }

    public void triggerTerms(View view) {
        startActivity(
                WebViewActivity.newIntent(getApplicationContext(),
                        "https://company.example/terms.html",
                        "Terms and Conditions",
                        R.drawable.purple
                )
        );
    }

    public void triggerLogout(View view) {
        logout();

        // The event is tracked after logout, with the application object as its context.
        MixPanelEvents.track(this.getApplication(), MixPanelEvents.LOGOUT);

        Intent intent = new Intent();
        intent.setAction(LOGOUT_ACTION);
        // The caller receives RESULT_OK with an intent whose action is LOGOUT_ACTION; no extras
        // are added.
        setResult(RESULT_OK, intent);
        finish();
    }
    //endregion

    //region Password and Profile Changing
    public void triggerEditProfile(View view) {
        MixPanelEvents.track(this.getApplication(), MixPanelEvents.USER_EDITED_PROFILE);
        // 111 is the request code checked in onActivityResult; changing one requires changing the
        // other.
        startActivityForResult(new Intent(this, EditProfilePageActivity.class), 111);
    }

    public void triggerChangePassword(View view) {
        // Started without a result request, so the RESULT_OK that ChangePasswordPageActivity sets
        // on success never reaches onActivityResult here.
        startActivity(new Intent(this, ChangePasswordPageActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == RESULT_OK) {
            // Both callbacks leave the reply unused, so nothing on this screen changes when it
            // arrives.
            mAPIService.getCurrentUser(new CurrentUserCallback() {
                @Override
                public void success(UserResponse userResponse) {
                }

                @Override
                public void failure(ErrorResponse errorResponse) {
                }
            });
        }
    }
    //endregion

}
