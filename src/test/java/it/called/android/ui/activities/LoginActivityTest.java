/*
 * Robolectric tests drive the login, password-reset and logout flows against a stub server that is
 * started before each test and stopped after it. Each test builds activities with Robolectric and
 * fills the email and password fields through signIn. It then polls the main looper with
 * StubHarness.idleUntil until the server's asynchronous answer shows up as a started activity, a
 * field error, a toast or a finishing activity. Login is checked both in SessionManager's
 * in-memory responses and in the files FileManager stores. The logout test hands each activity's
 * result back to its caller with receiveResult, from settings to user to main.
 */
package it.called.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import it.called.android.R;
import it.called.android.StubHarness;
import it.called.android.managers.FileManager;
import it.called.android.managers.SessionManager;
import it.called.android.ui.activities.settings.SettingsPageActivity;
import it.called.stub.StubServer;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Names of the files the login stores its user and login responses in; they must exist after a
     * login and be gone after a logout.
     */
    private static final String USER_FILE = "it.called.android.files.user.response";
    private static final String LOGIN_FILE = "it.called.android.files.login.response";

    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, so changes one test makes on the server do not carry over
        // to the next.
        mServer = StubHarness.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void theSeededAccountLogsInAndReachesTheMainScreen() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // "secret1" is the password the server accepts for ann; the next test shows that "secret9"
        // gets the wrong-credentials error.
        signIn(login, "ann@example.com", "secret1");

        // The login answer arrives asynchronously, so the next started activity is polled for
        // instead of read at once.
        Intent next = waitForNext(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann", SessionManager.getInstance().getUserResponse().getProperties().getUsername());
        // Only checks that a non-empty JWT was stored, not its value.
        assertTrue(SessionManager.getInstance().getLoginResponse().getProperties().getJWT().length() > 0);
        assertTrue(FileManager.getInstance().isFileExists(USER_FILE));
        assertTrue(FileManager.getInstance().isFileExists(LOGIN_FILE));
    }

    @Test
    public void mistakesLeaveTheUserOnTheFormWithTheErrorOnTheField() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditText email = (EditText) login.findViewById(R.id.email);
        EditText password = (EditText) login.findViewById(R.id.password);

        // The empty email is rejected without a request: the error is there right after signIn's
        // idle, with no polling.
        signIn(login, "", "secret1");
        assertEquals(login.getString(R.string.error_field_required), email.getError().toString());
        signIn(login, "ann.example.com", "secret1");
        assertEquals(login.getString(R.string.error_invalid_email), email.getError().toString());
        // After a local validation error, focus goes back to the email field.
        assertTrue(email.hasFocus());

        // A well-formed address with a wrong password reaches the server, so the password error
        // comes later and is polled for up to 10 s.
        signIn(login, "ann@example.com", "secret9");
        assertTrue(StubHarness.idleUntil(10000, () -> password.getError() != null));
        assertEquals("Wrong email or password", password.getError().toString());
        // The email error from the previous attempt is cleared once the address passes the local
        // checks.
        assertNull(email.getError());
        // A failed login starts no activity, stores no login response and leaves the form visible.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SessionManager.getInstance().getLoginResponse());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());

        login.findViewById(R.id.forgotPasswordButton).performClick();
        assertEquals(PasswordResetActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aKnownEmailGetsResetInstructionsAndTheScreenCloses() {
        PasswordResetActivity reset = openPasswordReset();
        // A null password fills only the email field, because the reset screen's password field is
        // hidden.
        signIn(reset, "ben@example.com", null);

        // Success shows as the activity finishing; the confirmation toast is checked after that.
        assertTrue(StubHarness.idleUntil(10000, reset::isFinishing));
        assertEquals("We sent you instructions about how to reset your password on your email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordResetChecksTheEmailAndShowsTheServersAnswerOnTheField() {
        PasswordResetActivity reset = openPasswordReset();
        EditText email = (EditText) reset.findViewById(R.id.email);
        // The reset screen has the same email, password and sign-in button ids as the login form,
        // which lets signIn drive it, but its password field is not shown.
        assertFalse(reset.findViewById(R.id.password).isShown());

        signIn(reset, "", null);
        assertEquals(reset.getString(R.string.error_field_required), email.getError().toString());
        signIn(reset, "ben.example.com", null);
        assertEquals(reset.getString(R.string.error_invalid_email), email.getError().toString());

        // For an unknown address the server's error lands on the email field and the screen stays
        // open.
        signIn(reset, "nobody@example.com", null);
        assertTrue(StubHarness.idleUntil(10000, () -> email.getError() != null));
        assertEquals("No account uses this email", email.getError().toString());
        assertFalse(reset.isFinishing());
    }

    @Test
    public void loggingOutInSettingsReturnsToLogInAndTheNextLaunchShowsTheWelcomePager() {
        // Sets up a session before MainActivity is built.
        StubHarness.logIn("ann@example.com", "secret1");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The way to settings is the toolbar badge, then UserActivity, then its nav_settings item;
        // each activity is built from the intent the previous one started.
        main.findViewById(R.id.toolbarBadgeView).performClick();
        Intent userIntent = shadowOf(main).getNextStartedActivity();
        UserActivity user = Robolectric.buildActivity(UserActivity.class, userIntent).setup().get();
        shadowOf(user).clickMenuItem(R.id.nav_settings);
        Intent settingsIntent = shadowOf(user).getNextStartedActivity();
        SettingsPageActivity settings = Robolectric.buildActivity(SettingsPageActivity.class, settingsIntent).setup().get();

        // clickText also asserts that exactly one view shows "Log out".
        clickText(settings, "Log out");

        assertTrue(settings.isFinishing());
        assertFalse(FileManager.getInstance().isFileExists(USER_FILE));
        assertFalse(FileManager.getInstance().isFileExists(LOGIN_FILE));
        // Results go back up the chain by hand: settings' result finishes the user screen, whose
        // result makes main start LoginActivity and finish.
        shadowOf(user).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(user.isFinishing());
        shadowOf(main).receiveResult(userIntent, shadowOf(user).getResultCode(), shadowOf(user).getResultIntent());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // With both stored files deleted, a fresh launch goes to the welcome pager instead of the
        // main screen.
        assertEquals(WelcomeScreenSlidePagerActivity.class.getName(), SplashActivityTest.launchAndWait().getComponent().getClassName());
    }

    /**
     * The reset screen is reached through login's forgot-password button and built from the intent
     * that button starts.
     */
    private static PasswordResetActivity openPasswordReset() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.forgotPasswordButton).performClick();
        return Robolectric.buildActivity(PasswordResetActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * Types into the form (a null password is left alone) and presses the sign-in button, then
     * lets the frame end (ButterKnife takes no second click before it does).
     */
    private static void signIn(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        if (password != null) {
            ((EditText) activity.findViewById(R.id.password)).setText(password);
        }
        activity.findViewById(R.id.email_sign_in_button).performClick();
        // Runs the work the click posted to the main looper, such as the local validation result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent waitForNext(Activity activity) {
        // A one-element array lets the lambda keep the intent it saw, because
        // getNextStartedActivity takes the intent off the queue.
        Intent[] next = new Intent[1];
        assertTrue(StubHarness.idleUntil(10000, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return next[0];
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
        // the size check guards against a second match.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }
}
