package it.called.android.ui.activities;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import it.called.android.R;
import it.called.android.managers.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withoutSessionTheSplashLeadsToTheWelcomePagerAndOnToLogIn() throws InterruptedException {
        SessionManager.getInstance().setUserResponse(null);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(next);
        assertEquals(WelcomeScreenSlidePagerActivity.class.getName(), next.getComponent().getClassName());

        WelcomeScreenSlidePagerActivity welcome = Robolectric.buildActivity(WelcomeScreenSlidePagerActivity.class, next).setup().get();
        welcome.findViewById(R.id.welcome_login_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
