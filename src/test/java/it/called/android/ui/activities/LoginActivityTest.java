package it.called.android.ui.activities;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.called.android.R;
import it.called.android.StubHarness;
import it.called.android.managers.SessionManager;
import it.called.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        SessionManager.getInstance().setLoginResponse(null);
        SessionManager.getInstance().setUserResponse(null);
        mServer = StubHarness.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void theSeededAccountLogsInAndReachesTheMainScreen() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.email_sign_in_button).performClick();

        Intent[] next = new Intent[1];
        assertTrue(StubHarness.idleUntil(10000, () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("ann", SessionManager.getInstance().getUserResponse().getProperties().getUsername());
        assertTrue(SessionManager.getInstance().getLoginResponse() != null);
    }
}
