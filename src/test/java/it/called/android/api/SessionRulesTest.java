/*
 * Checks how SessionManager keeps the login and user responses in memory and in files and tells
 * user listeners, how CalledHeaderAppender adds the Authorization and platform headers, and how a
 * CurrentUserCallback fails with and without a network. Each test gets a fresh StubServer from
 * StubHarness, started before it and stopped after it. StubHarness.logIn leaves SessionManager
 * holding the server's login and user responses, which the tests then read, clear or replace. Two
 * helpers wait on an asynchronous result by idling until a condition holds, and a third finds
 * snackbar views by their text.
 */
package it.called.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.StubHarness;
import it.called.android.managers.FileManager;
import it.called.android.managers.SessionManager;
import it.called.android.models.ErrorResponse;
import it.called.android.models.LoginProperties;
import it.called.android.models.LoginResponse;
import it.called.android.models.UserResponse;
import it.called.stub.StubServer;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The session rules that launch, log in and log out rest on: SessionManager's stored responses and
 * listeners, the Authorization header, and BaseCallback's way with a missing connection.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    /**
     * The Robolectric application, used here for string resources and system services.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        // A new server per test, so one test's requests and sign-ins cannot answer another's.
        mServer = StubHarness.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        // Runs even when the test fails, so no server outlives its test.
        mServer.stop();
    }

    @Test
    public void storedResponsesAreReadBackFromTheirFilesAndNullClearsThem() {
        // After this both stored responses are filled, which is why the getters below return
        // non-null objects.
        StubHarness.logIn("ann@example.com", "secret1");
        SessionManager session = SessionManager.getInstance();
        LoginResponse login = session.getLoginResponse();
        UserResponse user = session.getUserResponse();

        // A new process: the files are there, memory is empty.
        session.setLoginResponse(null);
        session.setUserResponse(null);
        // The files are rewritten after the null sets, since a null set clears the file as well
        // (shown at the end of this test); the getters must now load these files because memory is
        // empty.
        FileManager.getInstance().writeCalledModel("it.called.android.files.login.response", login);
        FileManager.getInstance().writeCalledModel("it.called.android.files.user.response", user);
        assertEquals(login.getProperties().getJWT(), session.getLoginResponse().getProperties().getJWT());
        assertEquals("ann", session.getUserResponse().getProperties().getUsername());
        // isCurrentUser compares the given uuid with the uuid of the stored user.
        assertTrue(SessionManager.isCurrentUser(user.getProperties().getUuid()));
        assertFalse(SessionManager.isCurrentUser("someone-else"));

        // If a null set left the file in place, the getter would read it back; getting null proves
        // the file went too, and with no user no uuid counts as current.
        session.setUserResponse(null);
        assertNull(session.getUserResponse());
        assertFalse(SessionManager.isCurrentUser(user.getProperties().getUuid()));
    }

    @Test
    public void userListenersHearEverySetUntilRemoved() {
        StubHarness.logIn("ben@example.com", "secret2");
        SessionManager session = SessionManager.getInstance();
        UserResponse user = session.getUserResponse();
        List<UserResponse> heard = new ArrayList<>();
        // The method reference records every value the listener is handed, in order.
        SessionManager.UserResponseListener listener = heard::add;
        // A null listener adds nothing and does not throw; otherwise the first set below would
        // fail or the count would differ.
        session.addUserResponseListener(null);
        session.addUserResponseListener(listener);

        // Two identical sets and one null set: each is delivered, with no skipping of repeats, and
        // null is passed through, giving heard = [user, user, null].
        session.setUserResponse(user);
        session.setUserResponse(user);
        session.setUserResponse(null);
        session.removeUserResponseListener(listener);
        // Removing null is a no-op.
        session.removeUserResponseListener(null);
        // Heard by no one, so the count stays at 3.
        session.setUserResponse(user);

        assertEquals(3, heard.size());
        assertEquals(user, heard.get(1));
        assertNull(heard.get(2));
    }

    @Test
    public void theAuthorizationHeaderIsSentOnlyWithAJwt() {
        CalledHeaderAppender appender = new CalledHeaderAppender();
        // The platform header is added whatever the session holds, with the value android.
        assertNull(headers(appender).header("Authorization"));
        assertEquals("android", headers(appender).header(mContext.getString(R.string.header_key_platform)));

        // A login response is present but carries no JWT; the header still stays off, so the
        // appender checks the JWT itself, not just the response.
        LoginResponse withoutJwt = new LoginResponse();
        withoutJwt.setProperties(new LoginProperties());
        SessionManager.getInstance().setLoginResponse(withoutJwt);
        assertNull(headers(appender).header("Authorization"));

        // Fetching the current user after log in only works with the header.
        StubHarness.logIn("cleo@example.com", "secret3");
        // The value is "Bearer " followed by the JWT, so a JWT of abc gives "Bearer abc".
        assertEquals("Bearer " + SessionManager.getInstance().getLoginResponse().getProperties().getJWT(),
                headers(appender).header("Authorization"));
    }

    @Test
    public void withoutConnectionAFailedCallOffersARetry() {
        // A real activity with a CoordinatorLayout as content gives the snackbar a parent to
        // attach to.
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        CoordinatorLayout coordinator = new CoordinatorLayout(activity);
        activity.setContentView(coordinator);
        // A one-element array lets the retry lambdas count clicks.
        int[] retries = new int[1];
        // With the server down the call fails on connection while the network is still reported as
        // up.
        mServer.stop();

        // Connected, the server is only unreachable: no snackbar.
        assertEquals(mContext.getString(R.string.undefined_error), failCurrentUser(coordinator, () -> retries[0]++).getProperties().getSummary());
        assertTrue(textViews(coordinator, "Retry").isEmpty());

        // With no active network the same failure is classed as no connection.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ErrorResponse error = failCurrentUser(coordinator, () -> retries[0]++);
        assertTrue(error.isNoConnection());
        assertEquals(mContext.getString(R.string.no_connection), error.getProperties().getSummary());
        // The snackbar is posted after the failure, so this waits up to 5000 ms for its Retry
        // action.
        assertTrue(StubHarness.idleUntil(5000, () -> !textViews(coordinator, "Retry").isEmpty()));
        assertEquals(1, textViews(coordinator, mContext.getString(R.string.no_connection)).size());
        // Clicking Retry runs the Runnable handed to the callback; the first failure offered no
        // retry, so the count is exactly 1.
        textViews(coordinator, "Retry").get(0).performClick();
        assertEquals(1, retries[0]);
    }

    /**
     * Builds a throwaway request only to read back the headers the appender puts on it.
     */
    private Request headers(CalledHeaderAppender appender) {
        Request.Builder builder = new Request.Builder().url("http://127.0.0.1/");
        appender.appendHeaders(mContext, builder);
        return builder.build();
    }

    /**
     * The callback is built with the coordinator and retry, so the no-connection snackbar can
     * attach and offer the retry.
     */
    private static ErrorResponse failCurrentUser(CoordinatorLayout coordinator, Runnable retry) {
        ErrorResponse[] failure = new ErrorResponse[1];
        Injector.get(APIService.class).getCurrentUser(new CurrentUserCallback(coordinator, retry) {
            @Override
            public void success(UserResponse userResponse) {
            }

            @Override
            public void failure(ErrorResponse error) {
                failure[0] = error;
            }
        });
        // Fails the test if no failure arrives within 10000 ms, for example if the call succeeded.
        assertTrue(StubHarness.idleUntil(10000, () -> failure[0] != null));
        return failure[0];
    }

    /**
     * Finds snackbar text and its action button by searching from the coordinator the snackbar is
     * attached to.
     */
    private static List<View> textViews(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }
}
