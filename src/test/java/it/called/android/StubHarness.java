package it.called.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import it.called.android.Injection.CalledModule;
import it.called.android.Injection.Injector;
import it.called.android.api.APIService;
import it.called.android.api.BaseLoginCallback;
import it.called.android.api.CurrentUserCallback;
import it.called.android.managers.SessionManager;
import it.called.android.models.ErrorResponse;
import it.called.android.models.LoginResponse;
import it.called.android.models.UserResponse;
import it.called.android.managers.TwitterManager;
import it.called.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit.client.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test side of the stand-in: starts StubServer and points the app at it, and idles the main
 * looper until an awaited result arrives.
 */
public final class StubHarness {

    private static final long STEP_MILLIS = 20;

    /** Client of the current server, also for Picasso's singleton, which outlives one test. */
    private static volatile OkHttpClient sClient;

    private StubHarness() {
    }

    /**
     * Starts the server on a free loopback port and rebuilds the Injector graph with StubModule,
     * points twitter4j at the server's Twitter stand-in (TwitterManager is set up again, because
     * the Application built its client before these properties existed) and gives Picasso a
     * downloader that goes through the same redirection as the app's OkHttpClient.
     * twitter4j's sign-in page address comes from a configuration it reads once per class loader,
     * so it may still name Twitter: open it with browse(), which goes to the stand-in.
     */
    public static StubServer start(Application application) throws IOException, ReflectiveOperationException {
        SessionManager.getInstance().setLoginResponse(null);
        SessionManager.getInstance().setUserResponse(null);
        StubServer server = StubServer.start();
        StubModule module = new StubModule(server.getPort());
        Injector.init(new CalledModule(application), module);

        String base = server.getBaseUrl();
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
        TwitterManager.INSTANCE.init(application);
        // Its signed-in user is forgotten too, as in a new process: an earlier test's has a token
        // only that test's server knew.
        Field twitterUser = TwitterManager.class.getDeclaredField("mTwitterUser");
        twitterUser.setAccessible(true);
        twitterUser.set(TwitterManager.INSTANCE, null);
        // Play Services reads its manifest version once per class loader, for whichever thread
        // asks first; Mixpanel's worker may ask while a test is torn down and leave it unreadable
        // for every later GcmActivity. Asking here, on the main thread, settles it first.
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application);
        // FileProvider reads an authority's roots once per class loader, but each test has new
        // directories: forgetting the roots makes it read this test's.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        sClient = module.provideOkHttpClient();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(application).downloader(new Downloader() {
                @Override
                public Response load(Uri uri, int networkPolicy) throws IOException {
                    okhttp3.Response response = sClient.newCall(new Request.Builder().url(uri.toString()).build()).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException(response.code() + " " + uri);
                    }
                    return new Response(response.body().byteStream(), false, response.body().contentLength());
                }

                @Override
                public void shutdown() {
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
            // Set by an earlier test in this sandbox; its downloader reads sClient.
        }
        return server;
    }

    /**
     * The browser's part for a web page the app opens (Twitter's sign-in): loads it from the
     * stand-in and returns where it redirects to (the app's callback), or null.
     */
    public static String browse(Uri page) throws IOException {
        Request request = new Request.Builder().url(page.toString()).build();
        try (okhttp3.Response response = sClient.newBuilder().followRedirects(false).build().newCall(request).execute()) {
            return response.isRedirect() ? response.header("Location") : null;
        }
    }

    /**
     * The host's part for an intent that starts a screen already running under it, as the app
     * declares it: with CLEAR_TOP and SINGLE_TOP that instance gets it through onNewIntent,
     * otherwise Android creates another one. Returns the screen that shows it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T deliver(ActivityController<T> running, Intent intent) {
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        if ((intent.getFlags() & flags) == flags) {
            return running.newIntent(intent).get();
        }
        return Robolectric.buildActivity((Class<T>) running.get().getClass(), intent).setup().get();
    }

    /**
     * Runs the main looper, moving its clock along with real time (so delayed posts and
     * animations run), until the condition holds or the time is up.
     *
     * @return whether the condition held in time.
     */
    public static boolean idleUntil(long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(STEP_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Starts with a session, logging in through the API the way LoginActivity does: the session,
     * then the current user.
     */
    public static void logIn(String email, String password) {
        APIService api = Injector.get(APIService.class);
        api.login(email, password, new BaseLoginCallback() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {
                super.success(loginResponse, response);
                api.getCurrentUser(new CurrentUserCallback() {
                    @Override
                    public void success(UserResponse userResponse) {
                    }

                    @Override
                    public void failure(ErrorResponse error) {
                    }
                });
            }

            @Override
            public void failure(ErrorResponse error) {
            }
        });
        assertTrue(StubHarness.idleUntil(10000, () -> SessionManager.getInstance().getUserResponse() != null));
    }
}
