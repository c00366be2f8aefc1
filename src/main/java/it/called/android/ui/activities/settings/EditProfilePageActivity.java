package it.called.android.ui.activities.settings;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import it.called.android.R;
import it.called.android.api.CurrentUserCallback;
import it.called.android.managers.SessionManager;
import it.called.android.models.ErrorResponse;
import it.called.android.models.UserProperties;
import it.called.android.models.UserResponse;
import it.called.android.ui.activities.CalledBaseActivity;

/**
 * Lets the user change name, email and username. Done sends them to the API, and the screen
 * finishes with RESULT_OK on success.
 */
public class EditProfilePageActivity extends CalledBaseActivity {

    private EditText mName;
    private EditText mEmail;
    private EditText mUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        mName = (EditText) findViewById(R.id.name);
        mEmail = (EditText) findViewById(R.id.email);
        mUsername = (EditText) findViewById(R.id.username);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Profile");
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }

        // The fields start with the signed-in user's current values.
        final UserResponse userResponse = SessionManager.getInstance().getUserResponse();
        if (userResponse != null) {
            final UserProperties properties = userResponse.getProperties();
            mName.setText(properties.getName());
            mEmail.setText(properties.getEmail());
            mUsername.setText(properties.getUsername());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_done:
                mAPIService.updateUsersProfile("", mName.getText().toString(),
                        mEmail.getText().toString(), mUsername.getText().toString(),
                        new CurrentUserCallback() {
                            @Override
                            public void success(UserResponse userResponse) {
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void failure(ErrorResponse errorResponse) {
                                Toast.makeText(getApplicationContext(),
                                        errorResponse.getProperties().getSummary(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
