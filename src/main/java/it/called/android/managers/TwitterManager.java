/*
 * Runs the twitter4j OAuth login and authenticated Twitter calls from a singleton whose client and
 * callback URL are set up by init, which must come first. logIn fetches a request token off the
 * main thread and opens Twitter's authentication page. When the browser redirects to the callback
 * URL, handleIntent pairs the verifier with the stored request token, exchanges them for an access
 * token and fetches the user. That user is cached, persisted as a TwitterUser and pushed to the
 * userService subject. Later calls such as checkSessionService and friendsService put the
 * persisted access token back on the client before each request. All network calls run on the io
 * scheduler, and results are delivered on the Android main thread.
 */
package it.called.android.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import it.called.android.R;
import it.called.android.utils.Log;

import java.io.Serializable;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * A custom manager for Twitter.
 */
public enum TwitterManager {
    /**
     * Instance of Twitter Manager.
     * It is an enum because we want it to be like a singleton.
     */
    INSTANCE;
    /**
     * Query parameter of the callback URI that carries the OAuth verifier.
     */
    static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";
    static final String URL_TWITTER_AUTH = "auth_url";
    /**
     * File in which the TwitterUser is stored through FileManager.
     */
    static final String FILENAME_TWITTER_USER = "it.called.android.twitter.user";
    /**
     * Being a PublishSubject, it emits only the logins that complete after a subscriber attaches.
     */
    private final Subject<User, User> mUserSubject = PublishSubject.create();
    private Twitter twitter;
    /**
     * Set by logIn and read by handleIntent; the verifier from the callback is only valid together
     * with this token.
     */
    private RequestToken requestToken;
    private Context mContext;
    /**
     * Built by init as scheme plus "://" plus fallback host; it is both the OAuth callback and the
     * prefix handleIntent matches.
     */
    private String fallbackUrl;

    /**
     * Recorded by logIn from the activity that started the login.
     */
    private Class<? extends Activity> mActivityToResume;
    private TwitterUser mTwitterUser;

    public Class<? extends Activity> getActivityToResume() {
        return mActivityToResume;
    }

    public void setActivityToResume(Class<? extends Activity> activityToResume) {
        this.mActivityToResume = activityToResume;
    }

    /**
     * Initialization.
     * Provides the context and sets up the Twitter client.
     *
     * @param context        to provide.
     */
    public void init(Context context) {
        mContext = context;
        fallbackUrl = context.getString(R.string.twitter_scheme) + "://" + context.getString(R.string.twitter_fallback);
        final ConfigurationBuilder builder = new ConfigurationBuilder();
        // The client carries only the consumer credentials here; a user access token is attached
        // later per request.
        builder.setOAuthConsumerKey(context.getString(R.string.twitter_consumer_key));
        builder.setOAuthConsumerSecret(context.getString(R.string.twitter_consumer_secret));
        final Configuration configuration = builder.build();
        final TwitterFactory factory = new TwitterFactory(configuration);
        twitter = factory.getInstance();
    }

    /**
     * Starts TWITTER authentication.
     */
    public void logIn(final Activity activity) {
        // Stored before the asynchronous work starts, so it is available even if the token request
        // fails.
        setActivityToResume(activity.getClass());
        Observable.<RequestToken>create(subscriber -> {
            try {
                // getOAuthRequestToken blocks on the network, so it runs on the io scheduler;
                // passing fallbackUrl makes Twitter redirect back to it.
                subscriber.onNext(twitter.getOAuthRequestToken(fallbackUrl));
                subscriber.onCompleted();
            } catch (final TwitterException e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(twitRequestToken -> {
                    // The token is kept so the verifier arriving in the callback intent can be
                    // matched with it.
                    requestToken = twitRequestToken;
                    // The browser handles the page; the result comes back only as an intent for
                    // handleIntent.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));

                }, Log::error);
    }

    public boolean isTwitterLoggedInAlready() {
        // True whenever a TwitterUser is in memory or on file; the token is not checked against
        // Twitter here.
        return getTwitterUser() != null;
    }

    public Twitter getTwitter() {
        return twitter;
    }

    /**
     * Lazy: nothing happens until subscription, and a missing stored token ends in onError.
     */
    public Observable<User> checkSessionService() {
        return Observable.create(new Observable.OnSubscribe<User>() {
            @Override
            public void call(final Subscriber<? super User> subscriber) {
                try {
                    if (getTwitterUser() == null || getTwitterUser().getAccessToken() == null) {
                        throw new Exception("getTwitterUser()==null || getTwitterUser().getAccessToken()==null");
                    }
                    twitter.setOAuthAccessToken(getTwitterUser().getAccessToken());
                    // verifyCredentials confirms that the stored token still works, and the user
                    // is written back with a null verifier.
                    final User user = INSTANCE.getTwitter().verifyCredentials();
                    if (user != null) {
                        final TwitterUser twitterUser = new TwitterUser(user, getTwitterUser().getAccessToken(), null);
                        FileManager.getInstance().writeSerializable(FILENAME_TWITTER_USER, twitterUser);
                        Log.log(user.getId());
                    }
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(user);
                        subscriber.onCompleted();
                    }
                } catch (final Exception e) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the Twitter user each time a login completes.
     */
    public Observable<User> userService() {
        return mUserSubject;
    }

    public void handleIntent(final Intent intent) {
        final Uri uri = intent.getData();
        // URIs that do not start with the callback prefix are ignored.
        if (uri != null && uri.toString().startsWith(fallbackUrl)) {
            final String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
            // Subscribing is what triggers the exchange, which uses the request token saved by
            // logIn.
            twitterUserService(verifier, requestToken).subscribe(user -> Log.log(user), Log::error);
        }
    }

    private Observable<TwitterUser> twitterUserService(final String verifier, final RequestToken twitRequestToken) {
        return Observable.<TwitterUser>create(subscriber -> {
            try {
                // The token owner's id comes from the access token itself, so one showUser call
                // fetches the profile.
                final AccessToken accessToken = twitter.getOAuthAccessToken(twitRequestToken, verifier);
                long userID = accessToken.getUserId();
                final User user = twitter.showUser(userID);
                subscriber.onNext(new TwitterUser(user, accessToken, verifier));
                subscriber.onCompleted();
            } catch (TwitterException e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(twitterUser -> {
            mTwitterUser = twitterUser;
            FileManager.getInstance().writeSerializable(FILENAME_TWITTER_USER, twitterUser);
            mUserSubject.onNext(twitterUser.getUser());
        });
    }


    /**
     * Uses whatever access token is currently set on the client.
     */
    public Observable<String> getScreenName() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                try {
                    final String screen = twitter.getScreenName();
                    subscriberOnNext(subscriber, screen);
                } catch (TwitterException e) {
                    subscriberOnError(subscriber, e);
                }
                // Completion is sent even after an error.
                subscriberOnComplete(subscriber);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Nothing is emitted to a subscriber that has already unsubscribed.
     */
    private <T> void subscriberOnNext(final Subscriber<T> subscriber, T onNext) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(onNext);
        }
    }

    private <T extends Throwable> void subscriberOnError(final Subscriber subscriber, final T onError) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onError(onError);
        }
    }

    private <T> void subscriberOnComplete(final Subscriber<T> subscriber) {
        subscriber.onCompleted();
    }

    /**
     * Loaded from file only while the field is null.
     */
    public TwitterUser getTwitterUser() {
        if (mTwitterUser == null) {
            mTwitterUser = FileManager.getInstance().readSerializable(FILENAME_TWITTER_USER);
        }
        return mTwitterUser;
    }

    public String getTwitterToken() {
        // Reads only the in-memory field, so it returns null until getTwitterUser or a login has
        // filled it.
        if (mTwitterUser != null && mTwitterUser.getAccessToken() != null) {
            return mTwitterUser.getAccessToken().getToken();
        }
        return null;
    }

    public Observable<List<User>> friendsService() {
        return Observable.create(new Observable.OnSubscribe<List<User>>() {
            @Override
            public void call(final Subscriber<? super List<User>> subscriber) {
                try {
                    // Calling getTwitterUser here also loads mTwitterUser from file, which the
                    // getFriendsList line relies on.
                    if (getTwitterUser() == null || getTwitterUser().getAccessToken() == null) {
                        throw new Exception("getTwitterUser()==null || getTwitterUser().getAccessToken()==null");
                    }
                    // The access token must be set before any authenticated request
                    twitter.setOAuthAccessToken(getTwitterUser().getAccessToken());
                    // In twitter4j a cursor of -1 requests the first page, so only that page is
                    // returned.
                    final List<User> users = twitter.getFriendsList(mTwitterUser.getUser().getId(), -1L);
                    final User user = INSTANCE.getTwitter().verifyCredentials();
                    Log.log(user.getId());

                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(users);
                        subscriber.onCompleted();
                    }
                } catch (final Exception e) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Serializable so FileManager can store it; the verifier is null when it is rebuilt by
     * checkSessionService.
     */
    public static class TwitterUser implements Serializable {
        private String verifier;
        private AccessToken mAccessToken;
        private User mUser;

        public AccessToken getAccessToken() {
            return mAccessToken;
        }

        public User getUser() {
            return mUser;
        }

        public TwitterUser(User user, AccessToken accessToken, final String verifier) {
            mUser = user;
            mAccessToken = accessToken;
            this.verifier = verifier;
        }

        public String getVerifier() {
            return verifier;
        }
    }
}
