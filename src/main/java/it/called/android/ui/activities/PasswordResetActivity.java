package it.called.android.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import it.called.android.R;
import it.called.android.api.BaseCallback;
import it.called.android.models.ErrorResponse;
import it.called.android.utils.MixPanelEvents;

import java.util.concurrent.Callable;

import retrofit.client.Response;

/**
 * View responsible of the password reset.
 *
 */
public class PasswordResetActivity extends SignInBaseActivity {

    private static final int REQUEST_READ_CONTACTS = 0;

    @Bind(R.id.customMessageTextView)
    TextView customMessageTextView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login layout is reused, so its password input, forgot-password button and password
        // container are hidden to leave only the email field.
        mPasswordView.setVisibility(View.GONE);
        findViewById(R.id.forgotPasswordButton).setVisibility(View.GONE);
        findViewById(R.id.passwordLayout).setVisibility(View.GONE);
        customMessageTextView.setVisibility(View.VISIBLE);
        customMessageTextView.setText("Enter your email address below and we'll send you instructions to reset your Called it! password");

    }

    /**
     * Override the inherited Activity's setup and return the layout that must be shown.
     *
     * @return Callable that returns the resource id of the layout to display, inflated.
     */
    @Override
    protected Callable<Integer> setContentView() {
        // Shares activity_login with the sign-in screen; onCreate hides the parts a reset does not
        // need.
        return () -> R.layout.activity_login;
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Password Reset");
        }
    }

    /**
     * Validates the entered email address and, if valid, requests the password reset instructions.
     *
     * @param v the view that triggered the call.
     */
    @Override
    protected void attemptLogin(View v) {
        // Reset errors.
        mEmailView.setError(null);
        String email = mEmailView.getText().toString();

        // cancel and focusView record the failed check so only that field is focused and no
        // request is sent.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!isEmailValid(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't send the request and focus the form field with the error.
            focusView.requestFocus();
        } else {
            showProgress(true);
            mAPIService.forgotPassword(email, new BaseCallback() {
                @Override
                public void success(Object loginResponse, Response response) {
                    // The toast uses the application context because the activity finishes right
                    // after showing it.
                    Toast.makeText(getApplicationContext(), "We sent you instructions about how to reset your password on your email", Toast.LENGTH_LONG).show();
                    finish();
                    MixPanelEvents.track(getApplication(), MixPanelEvents.RESET_PASSWORD);
                }

                @Override
                public void failure(final ErrorResponse errorResponse) {
                    // Progress is hidden only on failure; on success the activity closes instead.
                    showProgress(false);
                    // The server's summary message is shown as the email field's error.
                    mEmailView.setError(errorResponse.getProperties().getSummary());
                    mEmailView.requestFocus();
                    MixPanelEvents.track(getApplication(), MixPanelEvents.ERROR_RECEIVED, MixPanelEvents.buildProperty(MixPanelEvents.MESSAGE, errorResponse.toString()));
                }
            });
        }

    }

    /**
     * Accepts any text containing "@": "a@" passes, "user.example" fails.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

}
