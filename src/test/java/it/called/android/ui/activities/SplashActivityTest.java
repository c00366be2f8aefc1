/*
 * Checks where the splash screen sends the user under Robolectric, with a stub server started and
 * stopped around each test. With no session it opens the welcome pager, whose pages and login
 * button are checked; with a stored session it opens the main screen during setup. An OAuth
 * callback is forwarded to the activity TwitterManager was told to resume, and an auto-login
 * backed by a Twitter session opens the main screen and nothing else. launchAndWait is
 * package-private so other tests can reach the welcome screen the same way.
 */
package it.called.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.called.android.R;
import it.called.android.StubHarness;
import it.called.android.managers.TwitterManager;
import it.called.android.ui.fragments.WelcomePojos;
import it.called.stub.StubServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

import twitter4j.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StubHarness.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void withoutSessionTheSplashLeadsToTheWelcomePagerAndOnToLogIn() {
        Intent welcomeIntent = launchAndWait();
        assertEquals(WelcomeScreenSlidePagerActivity.class.getName(), welcomeIntent.getComponent().getClassName());

        WelcomeScreenSlidePagerActivity welcome = Robolectric.buildActivity(WelcomeScreenSlidePagerActivity.class, welcomeIntent).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_pager);
        // The pager must have five pages; the loop below checks each of WelcomePojos' pages
        // against them.
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < WelcomePojos.sWelcomePages.length; i++) {
            pager.setCurrentItem(i, false);
            // A zero wait with a condition that is already true just lets queued work run, so the
            // pager lays out the page just selected.
            StubHarness.idleUntil(0, () -> true);
            WelcomePojos.WelcomePage page = WelcomePojos.sWelcomePages[i];
            // showsPage searches the pager's children because the pager only keeps pages near the
            // current one as children.
            assertTrue("page " + i, showsPage(pager, welcome.getString(page.mTitle), welcome.getString(page.mMessage)));
        }

        welcome.findViewById(R.id.welcome_login_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredSessionOpensTheMainScreenAtOnce() {
        // Storing a session before launch is what sends the splash straight to the main screen.
        StubHarness.logIn("ben@example.com", "secret2");

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

        // Checked without idling: the main screen is started during setup itself.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anOAuthCallbackIsForwardedToTheActivityThatStartedTheTwitterSignIn() {
        // TwitterManager is told which activity should get the callback.
        TwitterManager.INSTANCE.setActivityToResume(FindFriendsActivity.class);
        // The callback uses the oauth scheme with the host taken from the twitter_fallback string,
        // as the launcher receives it.
        Uri callback = Uri.parse("oauth://" + RuntimeEnvironment.getApplication().getString(R.string.twitter_fallback)
                + "?oauth_token=t1&oauth_verifier=v1");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, callback)).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FindFriendsActivity.class.getName(), next.getComponent().getClassName());
        // The callback's URI is forwarded unchanged, tokens included.
        assertEquals(callback, next.getData());
        assertTrue(splash.isFinishing());
        // The delayed session check is not scheduled, so nothing else opens.
        StubHarness.idleUntil(1500, () -> false);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void autoLoginWithATwitterSessionAndNoFacebookOneOpensOnlyTheMainScreen() throws Exception {
        // A Twitter session signed in at the stand-in; Facebook's servers cannot be reached here.
        Activity screen = Robolectric.setupActivity(Activity.class);
        // logIn starts the browser; its intent is caught below and completed through browse.
        TwitterManager.INSTANCE.logIn(screen);
        Intent[] browser = new Intent[1];
        assertTrue(StubHarness.idleUntil(10000, () -> (browser[0] = shadowOf(screen).getNextStartedActivity()) != null));
        User[] signedIn = new User[1];
        // The subscription is made before the callback is handled so the signed-in user is not
        // missed; it is dropped once the user arrives.
        Subscription subscription = TwitterManager.INSTANCE.userService().subscribe(user -> signedIn[0] = user);
        TwitterManager.INSTANCE.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(StubHarness.browse(browser[0].getData()))));
        assertTrue(StubHarness.idleUntil(10000, () -> signedIn[0] != null));
        subscription.unsubscribe();

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        splash.findViewById(R.id.dummy_autologin).performClick();
        List<String> opened = new ArrayList<>();
        // The condition always returns false, so the loop runs the full 3 seconds and records
        // every activity started in that time.
        StubHarness.idleUntil(3000, () -> {
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                opened.add(next.getComponent().getClassName());
            }
            return false;
        });
        // Exactly one start, the main screen; a second entry would mean another sign-in path had
        // also opened a screen.
        assertEquals(Collections.singletonList(MainActivity.class.getName()), opened);
    }

    /**
     * Whether one of the pager's pages shows this title and message over an image.
     */
    private static boolean showsPage(ViewPager pager, String title, String message) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page only counts if its title, message and image are all present; an empty image
            // fails it.
            if (title.equals(((TextView) page.findViewById(R.id.welcome_card_title)).getText().toString())
                    && message.equals(((TextView) page.findViewById(R.id.welcome_card_message)).getText().toString())
                    && ((ImageView) page.findViewById(R.id.welcome_card_image)).getDrawable() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Launches the splash screen and waits for the screen it opens.
     */
    static Intent launchAndWait() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent[] next = new Intent[1];
        // The array lets the lambda store the intent; up to 10 seconds are allowed for the splash
        // to move on.
        assertTrue(StubHarness.idleUntil(10000, () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        assertNotNull(next[0]);
        return next[0];
    }
}
