/*
 * Checks the pages that the settings screen opens: notification switches, profile editing,
 * password change and the two document pages. A stub server is started and logged into before each
 * test. Each test taps a settings row by its text, builds the screen from the intent that tap
 * started, and acts on its fields or menu. It then waits with the idling helper for the server's
 * answer to show in the session, in field errors or in a finished page. The helpers for user id,
 * started intents and view text come from UserActivityTest.
 */
package it.called.android.ui.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import it.called.android.R;
import it.called.android.StubHarness;
import it.called.android.managers.SessionManager;
import it.called.android.models.UserSettings;
import it.called.android.ui.activities.UserActivity;
import it.called.android.ui.activities.WebViewActivity;
import it.called.stub.StubServer;

import static it.called.android.StubHarness.idleUntil;
import static it.called.android.ui.activities.UserActivityTest.ANN;
import static it.called.android.ui.activities.UserActivityTest.lastStarted;
import static it.called.android.StubHarness.logIn;
import static it.called.android.ui.activities.UserActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 19 to 22: the pages Settings opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StubHarness.start(RuntimeEnvironment.getApplication());
        logIn("ann@example.com", "secret1");
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Taps the row of Settings (or any screen) that shows this text. */
    private static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Matches text as findViewsWithText does and clicks the first match. No match makes get(0)
        // throw, which fails the test.
        found.get(0).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Returns null when the field shows no error, otherwise its message as a String, so tests
        // can use assertNull or compare text.
        return error == null ? null : error.toString();
    }

    private static SwitchCompat toggle(Activity activity, int id) {
        return (SwitchCompat) activity.findViewById(id);
    }

    @Test
    public void notificationSwitchesStartFromTheUsersSettingsAndReachTheStandIn() {
        SettingsPageActivity settings = Robolectric.setupActivity(SettingsPageActivity.class);
        tap(settings, "Notifications");
        NotificationsPageActivity page = Robolectric.buildActivity(NotificationsPageActivity.class, lastStarted(settings)).setup().get();
        // The switches start from the signed-in user's stored settings, in which follow-me is on.
        assertTrue(toggle(page, R.id.follow_me).isChecked());
        toggle(page, R.id.one_my_predictions).performClick();
        toggle(page, R.id.follow_me).performClick();
        // The changed switches reach the server, and its answer replaces the session's user, which
        // the wait below watches.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());

        // The stand-in's answer, kept in the session, holds what it saved.
        assertTrue(idleUntil(10000, () -> !SessionManager.getInstance().getUserResponse().getProperties().getSettings().isOtherPeopleFollowMe()));
        UserSettings saved = SessionManager.getInstance().getUserResponse().getProperties().getSettings();
        assertFalse(saved.isCommentsPostedOnMyPredictions());
        // The two switches that were not tapped stay on.
        assertTrue(saved.isPeopleIFollowMakePredictions() && saved.isCommentsPostedInReplyToMyComments());

        // A fresh page with no intent reads its switches from the updated session. Both tapped
        // switches are off and an untouched one stays on.
        NotificationsPageActivity again = Robolectric.setupActivity(NotificationsPageActivity.class);
        assertFalse(toggle(again, R.id.one_my_predictions).isChecked());
        assertFalse(toggle(again, R.id.follow_me).isChecked());
        assertTrue(toggle(again, R.id.make_predictions).isChecked());
    }

    @Test
    public void anEditedProfileReachesTheStandInAndTheProfileAfterReturn() {
        UserActivity profile = Robolectric.buildActivity(UserActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserActivity.class).putExtra(UserActivity.KEY_EXTRA_USER_ID, ANN)).setup().get();
        shadowOf(profile).clickMenuItem(R.id.nav_settings);
        SettingsPageActivity settings = Robolectric.buildActivity(SettingsPageActivity.class,
                lastStarted(profile)).setup().get();
        tap(settings, "Edit profile");
        Intent edit = lastStarted(settings);
        EditProfilePageActivity page = Robolectric.buildActivity(EditProfilePageActivity.class, edit).setup().get();
        // The edit page starts filled in from the signed-in user.
        assertEquals("ann@example.com", text(page, R.id.email));

        type(page, R.id.name, "Ann Lee-Park");
        type(page, R.id.email, "ann.park@example.com");
        // "ben" is already taken by another user, so the server refuses it with a toast and the
        // page stays open.
        type(page, R.id.username, "ben");
        shadowOf(page).clickMenuItem(R.id.action_done);
        assertTrue(idleUntil(10000, () -> "This username is already taken".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(page.isFinishing());
        type(page, R.id.username, "annpark");
        shadowOf(page).clickMenuItem(R.id.action_done);
        assertTrue(idleUntil(10000, page::isFinishing));

        // The edit page's result goes to the settings screen that started it. After that, the
        // profile built earlier shows the new name and username.
        shadowOf(settings).receiveResult(edit, shadowOf(page).getResultCode(), null);
        assertTrue(idleUntil(10000, () -> "Ann Lee-Park".equals(text(profile, R.id.nameTextView))));
        assertEquals("@annpark", text(profile, R.id.userTextView));
        // The new email is held in the session's user.
        assertEquals("ann.park@example.com", SessionManager.getInstance().getUserResponse().getProperties().getEmail());
    }

    private static void changePassword(Activity page, String old, String next, String confirm) {
        type(page, R.id.old_password, old);
        type(page, R.id.new_password, next);
        type(page, R.id.confirm_password, confirm);
        shadowOf(page).clickMenuItem(R.id.action_done);
    }

    @Test
    public void eachLocalPasswordCheckShowsItsErrorThenTheStandInsAnswerAndTheChange() {
        SettingsPageActivity settings = Robolectric.setupActivity(SettingsPageActivity.class);
        tap(settings, "Change password");
        ChangePasswordPageActivity page = Robolectric.buildActivity(ChangePasswordPageActivity.class, lastStarted(settings)).setup().get();
        // Done is an options menu item, so the menu must exist before changePassword clicks it.
        assertTrue(idleUntil(5000, () -> shadowOf(page).getOptionsMenu() != null));
        // Traced through the local checks: a 4-character old password is too short, a 5-character
        // new one passes, and a confirmation that differs in the last letter is a mismatch.
        changePassword(page, "abcd", "abcde", "abcdf");
        assertEquals("Password is too short", error(page, R.id.old_password));
        assertNull(error(page, R.id.new_password));
        assertEquals("Password doesn't match", error(page, R.id.confirm_password));
        // Editing any field clears the mismatch.
        type(page, R.id.old_password, "secret1");
        assertNull(error(page, R.id.confirm_password));
        // Blank spaces count as empty. A 4-character new password is too short, with its own
        // message, and a matching confirmation shows no error.
        changePassword(page, "  ", "abcd", "abcd");
        assertEquals("Password is empty", error(page, R.id.old_password));
        assertEquals("Password length is too short", error(page, R.id.new_password));
        assertNull(error(page, R.id.confirm_password));

        // The local checks pass here, so the server rejects the wrong old password and the
        // rejection shows under the old-password field.
        changePassword(page, "secret0", "secret9", "secret9");
        assertTrue(idleUntil(10000, () -> "Old password is invalid".equals(error(page, R.id.old_password))));
        assertFalse(page.isFinishing());
        changePassword(page, "secret1", "secret9", "secret9");
        assertTrue(idleUntil(10000, page::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Clears the session's user and logs in again with the new password, which the server now
        // holds.
        SessionManager.getInstance().setUserResponse(null);
        logIn("ann@example.com", "secret9");
    }

    @Test
    public void privacyAndTermsOpenTheirPagesAndUpClosesThem() {
        SettingsPageActivity settings = Robolectric.setupActivity(SettingsPageActivity.class);
        // Each row gives the text to tap, the page title and the address the web view must load.
        String[][] pages = {{"Privacy policy", "Privacy Policy", "https://company.example/privacy.html"},
                {"Terms and conditions", "Terms and Conditions", "https://company.example/terms.html"}};
        for (String[] expected : pages) {
            tap(settings, expected[0]);
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, lastStarted(settings)).setup().get();
            assertEquals(expected[1], ((Toolbar) web.findViewById(R.id.toolbar)).getTitle().toString());
            assertEquals(expected[2], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
            // Up finishes the web page, leaving settings in front to tap the next row.
            shadowOf(web).clickMenuItem(android.R.id.home);
            assertTrue(web.isFinishing());
        }
    }
}
