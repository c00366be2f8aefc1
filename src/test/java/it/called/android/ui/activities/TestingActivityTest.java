/*
 * Drives the testing screen against a local stub server, which is started and signed into before
 * each test and stopped after it. Each button is found by its visible text and clicked. The test
 * then waits on the looper-idling helper for the effect: a logged Retrofit response for the push,
 * a toast and a changed user image for the upload, a started poll screen, and a logout that
 * empties the session. The current user is read back through the injected APIService, so the
 * upload is checked against the server's data and not against the screen.
 */
package it.called.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import it.called.android.Injection.Injector;
import it.called.android.StubHarness;
import it.called.android.api.APIService;
import it.called.android.api.CurrentUserCallback;
import it.called.android.managers.SessionManager;
import it.called.android.models.ErrorResponse;
import it.called.android.models.UserResponse;
import it.called.stub.StubServer;

import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestingActivityTest {

    private StubServer mServer;

    @Before
    public void logIn() throws Exception {
        // The server must be running before logIn, which talks to it. It is kept in the field so
        // the After method can stop it.
        mServer = StubHarness.start(RuntimeEnvironment.getApplication());
        StubHarness.logIn("ann@example.com", "secret1");
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * The callback can only write through an effectively final reference, so the caller passes a
     * one-slot array that receives the user. A failure leaves the slot null, the wait runs out and
     * the assertion fails instead of returning null.
     */
    private static UserResponse currentUser(UserResponse[] into) {
        Injector.get(APIService.class).getCurrentUser(new CurrentUserCallback() {
            @Override
            public void success(UserResponse userResponse) {
                into[0] = userResponse;
            }

            @Override
            public void failure(ErrorResponse error) {
            }
        });
        assertTrue(StubHarness.idleUntil(10000, () -> into[0] != null));
        return into[0];
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Collects every view under the window whose text matches, and the first match is clicked.
        // An empty list makes get(0) throw, which fails the test when no button shows that text.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void theTestingButtonsPushUploadOpenAPollAndLogOut() {
        // The image is read before the screen exists, so the later comparison shows that the
        // upload replaced it.
        String imageBefore = currentUser(new UserResponse[1]).getUserImage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestingActivity.class);
        TestingActivity testing = Robolectric.buildActivity(TestingActivity.class, intent).setup().get();

        // Clearing the log means only messages logged after this point can satisfy the wait below.
        ShadowLog.clear();
        click(testing, "Send test push");
        // The push counts as sent once a message under the "Called" tag begins with Retrofit's
        // Response class name, which means a response object was logged.
        assertTrue(StubHarness.idleUntil(10000, () -> ShadowLog.getLogsForTag("Called").stream()
                .anyMatch(log -> log.msg.startsWith("retrofit.client.Response"))));

        click(testing, "Upload image");
        assertTrue(StubHarness.idleUntil(10000, () -> "Image uploaded".equals(ShadowToast.getTextOfLatestToast())));
        // A fresh read from the server must now give a different image address than the one read
        // before the upload.
        assertNotEquals(imageBefore, currentUser(new UserResponse[1]).getUserImage());

        click(testing, "Multiple choice");
        Intent poll = shadowOf(testing).getNextStartedActivity();
        assertEquals(OneTouchPredictionActivity.class.getName(), poll.getComponent().getClassName());
        assertTrue(testing.isFinishing());

        // The earlier instance finished when the poll opened, so the logout button is clicked on a
        // new instance built from the same intent.
        testing = Robolectric.buildActivity(TestingActivity.class, intent).setup().get();
        click(testing, "Log out");
        assertEquals(SplashActivity.class.getName(), shadowOf(testing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(testing.isFinishing());
        // Logging out leaves neither a user nor a login response in the session.
        assertNull(SessionManager.getInstance().getUserResponse());
        assertNull(SessionManager.getInstance().getLoginResponse());
    }
}
