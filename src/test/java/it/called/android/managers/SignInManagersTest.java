/*
 * Exercises the two sign-in managers against a StubServer: TwitterManager through its whole OAuth
 * round trip, and FacebookManager through login requests, cancels and the SDK's token and profile
 * changes. Both managers are singletons, so each test starts and ends by nulling their in-memory
 * sign-in fields by reflection; stored files stay, which lets a test act as a fresh process. The
 * Twitter test checks that its services fail with no user, signs in through the browser URL,
 * SplashActivity and FindFriendsActivity, then answers from the stored file alone. The Facebook
 * test drives the SDK's static current token and profile and reads the files the manager writes
 * from them.
 */
package it.called.android.managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import it.called.android.StubHarness;
import it.called.android.ui.activities.FindFriendsActivity;
import it.called.android.ui.activities.SplashActivity;
import it.called.stub.StubServer;

import rx.Subscription;

import twitter4j.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TwitterManager against the Twitter stand-in, and the parts of FacebookManager that run without
 * Facebook's servers.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInManagersTest {

    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        // Cleared before starting too, so in-memory sign-ins from an earlier test cannot leak in.
        forgetSignIns();
        mServer = StubHarness.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() throws Exception {
        mServer.stop();
        forgetSignIns();
    }

    private static void forgetSignIns() throws Exception {
        // The names must match declared fields exactly; getDeclaredField throws
        // NoSuchFieldException otherwise.
        forget(TwitterManager.INSTANCE, "mTwitterUser");
        forget(FacebookManager.INSTANCE, "mAccessToken", "mProfile");
    }

    /** Drops what a manager keeps in memory, as a new process would (files stay). */
    private static void forget(Object manager, String... fields) throws Exception {
        for (String name : fields) {
            // getDeclaredField looks only at the manager's own runtime class, not its
            // superclasses.
            Field field = manager.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(manager, null);
        }
    }

    @Test
    public void twitterSignsInThroughTheBrowserAndSplashThenAnswersFromTheStoredUser() throws Exception {
        TwitterManager twitter = TwitterManager.INSTANCE;
        Throwable[] failed = new Throwable[2];
        // With no one signed in both services end in an error; each has its own slot so the wait
        // needs both.
        twitter.checkSessionService().subscribe(user -> { }, e -> failed[0] = e);
        twitter.friendsService().subscribe(users -> { }, e -> failed[1] = e);
        assertTrue(StubHarness.idleUntil(10000, () -> failed[0] != null && failed[1] != null));

        User[] signedIn = new User[1];
        // userService emits once sign-in completes; the subscription is kept so it can be dropped
        // afterwards.
        Subscription subscription = twitter.userService().subscribe(user -> signedIn[0] = user);
        FindFriendsActivity find = Robolectric.setupActivity(FindFriendsActivity.class);
        // logIn opens the authorize page in a browser asynchronously, so the test waits for the
        // started VIEW intent.
        twitter.logIn(find);
        Intent[] browser = new Intent[1];
        assertTrue(StubHarness.idleUntil(10000, () -> (browser[0] = shadowOf(find).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        // StubHarness.browse opens that page and returns the callback URL the server redirects to.
        String callback = StubHarness.browse(browser[0].getData());
        assertTrue(callback.startsWith("oauth://called-twitter-callback?"));

        // The callback reaches SplashActivity as a VIEW intent, which forwards it to
        // FindFriendsActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(callback))).setup().get();
        Intent resume = shadowOf(splash).getNextStartedActivity();
        assertEquals(FindFriendsActivity.class.getName(), resume.getComponent().getClassName());
        // Starting FindFriendsActivity with the forwarded intent completes sign-in and makes
        // userService emit.
        Robolectric.buildActivity(FindFriendsActivity.class, resume).setup();
        assertTrue(StubHarness.idleUntil(10000, () -> signedIn[0] != null));
        subscription.unsubscribe();
        assertEquals("ann_lee", signedIn[0].getScreenName());
        // The stored file holds both the user, here id 1001, and the access token, whose string
        // getTwitterToken returns.
        TwitterManager.TwitterUser stored = FileManager.getInstance().readSerializable(TwitterManager.FILENAME_TWITTER_USER);
        assertEquals(1001, stored.getUser().getId());
        assertEquals(stored.getAccessToken().getToken(), twitter.getTwitterToken());

        // Memory is dropped again, so both services below must answer from the file.
        forget(twitter, "mTwitterUser");
        User[] session = new User[1];
        List<User>[] friends = new List[1];
        twitter.checkSessionService().subscribe(user -> session[0] = user);
        twitter.friendsService().subscribe(users -> friends[0] = users);
        assertTrue(StubHarness.idleUntil(10000, () -> session[0] != null && friends[0] != null));
        assertEquals("ann_lee", session[0].getScreenName());
        // Friends come back in the server's order, compared as screen names.
        assertEquals(Arrays.asList("ben_ortiz", "cleo_park", "dan_sky"),
                friends[0].stream().map(User::getScreenName).collect(Collectors.toList()));
    }

    private static AccessToken token(String value) {
        // A token for user fb-1 with the email permission, expiring an hour from now (3600000 ms)
        // and refreshed now.
        return new AccessToken(value, FacebookSdk.getApplicationId(), "fb-1", Collections.singleton("email"), null,
                AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3600000), new Date());
    }

    /** All fields set and a link per name: the SDK's Profile.equals fails on null fields and decides on the link. */
    private static Profile profile(String name) {
        return new Profile("fb-1", "Ann", "B", "Lee", name, Uri.parse("https://www.facebook.com/" + name.replace(" ", "")));
    }

    @Test
    public void facebookAsksTheReadPermissionsKeepsChangedTokensAndLogsOut() throws Exception {
        FacebookManager facebook = FacebookManager.INSTANCE;
        // No Google advertising-id service here, as on a device without Play Services.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        assertTrue(FacebookSdk.isInitialized());
        assertNotNull(facebook.getCallbackManager());

        FindFriendsActivity find = Robolectric.setupActivity(FindFriendsActivity.class);
        Throwable[] outcome = new Throwable[1];
        // logIn returns an observable; only its error matters here.
        facebook.logIn(find).subscribe(wrapper -> { }, e -> outcome[0] = e);
        // The SDK starts its own login screen rather than a browser.
        Intent login = shadowOf(find).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        // The login request as it crosses to the SDK's screen: behaviour, then the permissions.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) login.getParcelableExtra("request")).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Skips the login behaviour string that precedes the permission list.
        parcel.readString();
        // Compared as sets, so only the permissions matter, not their order.
        assertEquals(new HashSet<>(Arrays.asList("public_profile", "email", "user_friends")),
                new HashSet<>(parcel.createStringArrayList()));
        parcel.recycle();
        // The cancel travels through the callback manager and ends the first login with
        // FacebookCanceledException.
        shadowOf(find).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(StubHarness.idleUntil(5000, () -> outcome[0] != null));
        assertTrue(outcome[0] instanceof FacebookManager.FacebookCanceledException);
        // A second try waits for its own answer.
        outcome[0] = null;
        facebook.logIn(find).subscribe(wrapper -> { }, e -> outcome[0] = e);
        // Idles 200 ms to show the first cancel does not reach the second subscriber.
        StubHarness.idleUntil(200, () -> false);
        assertNull(outcome[0]);
        shadowOf(find).receiveResult(shadowOf(find).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(StubHarness.idleUntil(5000, () -> outcome[0] instanceof FacebookManager.FacebookCanceledException));

        // With the SDK holding no token or profile the manager has none, and facebookUserService
        // ends in an error.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        assertNull(facebook.getAccessToken());
        Throwable[] noUser = new Throwable[1];
        facebook.facebookUserService().subscribe(user -> { }, e -> noUser[0] = e);
        assertTrue(StubHarness.idleUntil(5000, () -> noUser[0] != null));

        // The SDK signs in with nothing kept yet, the app stores the token and profile, then the SDK changes both.
        AccessToken.setCurrentAccessToken(token("first"));
        Profile.setCurrentProfile(profile("Ann Lee"));
        // Idling lets the SDK's change notifications reach the manager before the checks.
        StubHarness.idleUntil(200, () -> false);
        // The manager keeps a file copy of each and also returns both from memory.
        assertEquals("first", stored(AccessToken.class, "token").getToken());
        assertEquals("Ann Lee", stored(Profile.class, "profile").getName());
        assertEquals("first", facebook.getAccessTokenString());
        assertEquals("Ann Lee", facebook.getProfile().getName());
        // A later change replaces both the stored copies and the in-memory values.
        AccessToken.setCurrentAccessToken(token("second"));
        Profile.setCurrentProfile(profile("Ann B. Lee"));
        StubHarness.idleUntil(200, () -> false);
        assertEquals("second", stored(AccessToken.class, "token").getToken());
        assertEquals("Ann B. Lee", stored(Profile.class, "profile").getName());

        // Logging out forgets both, in memory and in the stored copies.
        facebook.logOut();
        StubHarness.idleUntil(200, () -> false);
        // Logging out also clears the SDK's current token.
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(facebook.getAccessToken());
        assertNull(facebook.getProfile());
    }

    /** The copy FacebookManager keeps in its file, as a new process would read it. */
    private static <T extends Parcelable> T stored(Class<T> type, String key) {
        // Files are named with a fixed prefix plus the key, so key "token" reads
        // it.called.android.fb.token.
        return FileManager.getInstance().readParcelable("it.called.android.fb." + key, type);
    }
}
