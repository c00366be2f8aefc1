package it.called.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import it.called.android.R;

import java.util.concurrent.Callable;

/**
 * Base for the screens built on the sign-in form: an email field, a password field, a sign-in
 * button and a progress indicator shown in place of the form.
 */
public abstract class SignInBaseActivity extends CalledBaseActivity {

    @Bind(R.id.email)
    EditText mEmailView;
    @Bind(R.id.password)
    EditText mPasswordView;
    @Bind(R.id.login_progress)
    View mProgressView;
    @Bind(R.id.login_form)
    View mLoginFormView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(setContentView().call());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ButterKnife.bind(this);
    }

    /**
     * @return Callable that returns the resource id of the layout to display.
     */
    protected abstract Callable<Integer> setContentView();

    /**
     * Called by the sign-in button.
     */
    @OnClick(R.id.email_sign_in_button)
    protected abstract void attemptLogin(View v);

    /**
     * Shows the progress indicator in place of the form, or the form again.
     */
    protected void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
