package it.called.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import it.called.android.R;
import it.called.android.api.BaseLoginCallback;
import it.called.android.api.CurrentUserCallback;
import it.called.android.models.ErrorResponse;
import it.called.android.models.LoginResponse;
import it.called.android.models.UserResponse;

import java.util.concurrent.Callable;

import retrofit.client.Response;

/**
 * Signs the user in with email and password. The session is stored by BaseLoginCallback, then the
 * current user is fetched (and stored by CurrentUserCallback) before MainActivity opens.
 */
public class LoginActivity extends SignInBaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.forgotPasswordButton).setOnClickListener(
                v -> startActivity(new Intent(this, PasswordResetActivity.class)));
    }

    @Override
    protected Callable<Integer> setContentView() {
        return () -> R.layout.activity_login;
    }

    /**
     * Checks the fields and, if they are valid, signs in.
     *
     * @param v the view that triggered the call.
     */
    @Override
    protected void attemptLogin(View v) {
        mEmailView.setError(null);
        mPasswordView.setError(null);
        final String email = mEmailView.getText().toString();
        final String password = mPasswordView.getText().toString();

        // The last failed check wins the focus, so the email field comes first on screen.
        View focusView = null;
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
        }
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
        } else if (!email.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
        }

        if (focusView != null) {
            focusView.requestFocus();
        } else {
            showProgress(true);
            mAPIService.login(email, password, new BaseLoginCallback() {
                @Override
                public void success(LoginResponse loginResponse, Response response) {
                    super.success(loginResponse, response);
                    getCurrentUser();
                }

                @Override
                public void failure(ErrorResponse errorResponse) {
                    showProgress(false);
                    mPasswordView.setError(errorResponse.getProperties().getSummary());
                    mPasswordView.requestFocus();
                }
            });
        }
    }

    private void getCurrentUser() {
        mAPIService.getCurrentUser(new CurrentUserCallback() {
            @Override
            public void success(UserResponse userResponse) {
                // The screens before this one (welcome, login) are not kept under the main screen.
                final Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void failure(ErrorResponse errorResponse) {
                showProgress(false);
                Toast.makeText(getApplicationContext(), errorResponse.getProperties().getSummary(),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
