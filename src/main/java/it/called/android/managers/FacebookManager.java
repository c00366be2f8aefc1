/*
 * Wraps Facebook SDK login in one enum instance and exposes it as RxJava observables. init sets up
 * the SDK, a callback manager and three publish subjects. The login callback pushes results into
 * the login subject, and the token and profile trackers store each change through FileManager
 * before republishing it. logIn starts the SDK login, then chains the login result, a Graph "me"
 * request and a server login call into one FacebookResponseWrapper. Token and profile reads fall
 * back from a memory cache to the SDK's current value to the stored copy. init must run once with
 * a context before other calls, because checkSdkInitialized reuses that saved context.
 */
package it.called.android.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.api.APIService;
import it.called.android.api.BaseLoginCallback;
import it.called.android.models.BaseResponse;
import it.called.android.models.ErrorResponse;
import it.called.android.models.LoginResponse;
import it.called.android.utils.Log;

import java.io.Serializable;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public enum FacebookManager {

    INSTANCE;

    /**
     * Receives forwarded activity results and routes login outcomes to facebookLoginCallback; it
     * is null until init runs.
     */
    private CallbackManager callbackManager;
    /**
     * Emits each successful LoginResult; it is replaced by a fresh subject after a cancel or
     * error, so the instance a caller holds can go stale.
     */
    private Subject<LoginResult, LoginResult> mLoginResultSubject;
    private Subject<AccessToken, AccessToken> mTokenTrackerObservable;
    private Subject<Profile, Profile> mProfileTrackerObservable;
    /**
     * Memory caches filled by the getters and the write methods, checked before the SDK and the
     * stored files.
     */
    private AccessToken mAccessToken;
    private Profile mProfile;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    /**
     * Kept so checkSdkInitialized can run init again without a caller supplying a context.
     */
    private Context mContext;

    /**
     * File names under which FileManager stores the parcelled token and profile.
     */
    private static final String KEY_PREFERENCE_FB_TOKEN = "it.called.android.fb.token";
    private static final String KEY_PREFERENCE_FB_PROFILE = "it.called.android.fb.profile";

    /**
     * Emits one FacebookUser and completes, or errors when there is no token or the Graph response
     * carries an error. executeAndWait runs the request synchronously on an io thread, so the
     * callback has already fired when onCompleted is called; results reach subscribers on the main
     * thread.
     */
    public Observable<FacebookUser> facebookUserService() {
        return Observable.create((Observable.OnSubscribe<FacebookUser>) subscriber -> {
            if (!subscriber.isUnsubscribed()) {
                try {
                    if (getAccessToken() == null) {
                        throw new Exception("access token null");
                    }
                    GraphRequest request = GraphRequest.newMeRequest(getAccessToken(), (object, response) -> {
                        if (!subscriber.isUnsubscribed()) {
                            if (response.getError() != null) {
                                subscriber.onError(response.getError().getException());
                                return;
                            }
                            // Gson maps the Graph JSON keys onto FacebookUser through its
                            // SerializedName annotations.
                            FacebookUser facebookUser = new Gson().fromJson(object.toString(), FacebookUser.class);
                            subscriber.onNext(facebookUser);
                        }
                    });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,name,email,gender, birthday");
                    request.setParameters(parameters);
                    request.executeAndWait();
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Initialize Facebook login manager
     *
     * @param context the context
     */
    public void init(final Context context) {
        // Only the application context is stored, so the enum never keeps the passed activity
        // alive.
        mContext = context.getApplicationContext();
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // Each init call creates new subjects, so subscribers to the earlier ones receive nothing
        // further.
        mLoginResultSubject = PublishSubject.create();
        mTokenTrackerObservable = PublishSubject.create();
        mProfileTrackerObservable = PublishSubject.create();
        LoginManager.getInstance().registerCallback(callbackManager, facebookLoginCallback);

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // The change is stored before it is published, so a subscriber that calls
                // getAccessToken already sees the new value.
                writeAccessToken(currentAccessToken);
                mTokenTrackerObservable.onNext(currentAccessToken);
            }
        };

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                writeProfile(currentProfile);
                mProfileTrackerObservable.onNext(currentProfile);
            }
        };
    }

    /**
     * Three-step lookup. After a restart mAccessToken is null; if the SDK has no current token
     * either, the stored copy is read and cached, so later calls skip both lookups. Null means no
     * token was found anywhere.
     */
    public AccessToken getAccessToken() {
        if (mAccessToken == null) {
            mAccessToken = AccessToken.getCurrentAccessToken();
        }
        if (mAccessToken == null) {
            mAccessToken = FileManager.getInstance().readParcelable(KEY_PREFERENCE_FB_TOKEN, AccessToken.class);
        }
        return mAccessToken;
    }

    public String getAccessTokenString() {
        return getAccessToken() == null ? null : getAccessToken().getToken();
    }

    private void writeAccessToken(final AccessToken accessToken) {
        // Writes when the token differs from the cached one, and always for null, so a logout
        // clears both the cache and the stored copy. Passing the same token twice skips the second
        // write.
        if (accessToken == null || !accessToken.equals(mAccessToken)) {
            mAccessToken = accessToken;
            FileManager.getInstance().writeParcelable(KEY_PREFERENCE_FB_TOKEN, accessToken);
        }
    }

    /**
     * Same three-step lookup as getAccessToken, using the profile file.
     */
    public Profile getProfile() {
        if (mProfile == null) {
            mProfile = Profile.getCurrentProfile();
        }
        if (mProfile == null) {
            mProfile = FileManager.getInstance().readParcelable(KEY_PREFERENCE_FB_PROFILE, Profile.class);
        }
        return mProfile;
    }

    private void writeProfile(final Profile profile) {
        // Same rule as writeAccessToken: skip equal profiles, always write null.
        if (profile == null || !profile.equals(mProfile)) {
            mProfile = profile;
            FileManager.getInstance().writeParcelable(KEY_PREFERENCE_FB_PROFILE, profile);
        }
    }

    /**
     * Facebook login callback
     */
    private final FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {
            // The token is stored before the result is emitted, so facebookUserService, which
            // logIn runs next, finds it.
            writeAccessToken(loginResult.getAccessToken());
            Log.log(loginResult.getRecentlyDeniedPermissions());
            mLoginResultSubject.onNext(loginResult);
        }

        @Override
        public void onCancel() {
            endLogin(new FacebookCanceledException());
        }

        @Override
        public void onError(final FacebookException error) {
            endLogin(error);
        }

        // A cancel or error terminates the subject, so the next logIn listens to a new one.
        private void endLogin(final Exception error) {
            // The new subject is in place before the old one errors, so its subscribers still get
            // the error and any later loginService call returns a live subject.
            Subject<LoginResult, LoginResult> ended = mLoginResultSubject;
            mLoginResultSubject = PublishSubject.create();
            ended.onError(error);
        }
    };

    /**
     * Login in Facebook manager
     *
     * @param activity the activity used to call FB login activity
     * @return a login observable
     */
    public Observable<FacebookResponseWrapper> logIn(final Activity activity) {
        // The SDK login starts before the chain subscribes. This works because the result arrives
        // later through getCallbackManager into the subject that loginService returns at this
        // call. Each step fills the shared wrapper in turn: login result, Graph user, then server
        // response.
        checkSdkInitialized();
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList(activity.getResources().getStringArray(R.array.facebook_permissions)));
        // A single wrapper per logIn call, written by the chained steps and emitted at the end.
        final FacebookResponseWrapper facebookResponseWrapper = new FacebookResponseWrapper();

        // Binds delivery to the activity and the main thread.
        return AndroidObservable.bindActivity(activity, loginService()
                .concatMap(loginResult -> {
                    facebookResponseWrapper.mLoginResult = loginResult;
                    return facebookUserService();
                })
                .flatMap(facebookUser -> Observable.create(
                        new Observable.OnSubscribe<LoginResponse>() {
                            @Override
                            public void call(final Subscriber<? super LoginResponse> subscriber) {
                                facebookResponseWrapper.mFacebookUser = facebookUser;
                                // A one-element array lets the anonymous callback hand its result
                                // back to this method.
                                final BaseResponse[] loginResponseWrap = new BaseResponse[1];
                                // Blocks this io-thread subscriber until either callback fires,
                                // turning the asynchronous API call into a single synchronous
                                // emission.
                                final CountDownLatch latch = new CountDownLatch(1);
                                // Sends the Graph email together with the current token;
                                // getAccessToken is expected to be non-null here because the login
                                // step stored it.
                                Injector.get(APIService.class).loginFacebook2(facebookUser.getEmail(),
                                        getAccessToken().getToken(), new BaseLoginCallback() {
                                            @Override
                                            public void success(LoginResponse loginResponse, Response response) {
                                                super.success(loginResponse, response);
                                                loginResponseWrap[0] = loginResponse;
                                                latch.countDown();
                                            }

                                            @Override
                                            public void failure(ErrorResponse errorResponse) {
                                                // The error is stored, not thrown, so the waiting
                                                // thread decides how to end the stream.
                                                loginResponseWrap[0] = errorResponse;
                                                latch.countDown();
                                            }
                                        });
                                try {
                                    // wait for the login callback to answer
                                    latch.await();
                                    // Three outcomes: no response gives a NullPointerException, an
                                    // ErrorResponse gives an Exception carrying its text, anything
                                    // else is emitted as a LoginResponse and the stream completes.
                                    if (loginResponseWrap[0] == null) {
                                        throw new NullPointerException("login response null");
                                    } else if (loginResponseWrap[0] instanceof ErrorResponse) {
                                        throw new Exception(loginResponseWrap[0].toString());
                                    } else {
                                        Log.log(loginResponseWrap[0].toJson());
                                        subscriber.onNext((LoginResponse) loginResponseWrap[0]);
                                        subscriber.onCompleted();
                                    }
                                } catch (Exception e) {
                                    subscriber.onError(e);
                                }

                            }
                        })
                        .subscribeOn(Schedulers.io()))

                .flatMap(loginResponse -> {
                    // The final step stores the server response and emits the now complete
                    // wrapper.
                    facebookResponseWrapper.mLoginResponse = loginResponse;
                    return Observable.just(facebookResponseWrapper);
                }));
    }

    /**
     * Emits every token change the tracker reports, including null after a logout.
     */
    public Observable<AccessToken> tokenTrackerService() {
        return mTokenTrackerObservable;
    }

    public Observable<Profile> profileTrackerService() {
        return mProfileTrackerObservable;
    }

    /**
     * Login response observable
     *
     * @return the login response observable
     */
    public Observable<LoginResult> loginService() {
        // Returns the subject current at the call; after a cancel or error, a later call returns a
        // different instance.
        return mLoginResultSubject;
    }


    /**
     * Stops the trackers and completes the subjects
     */
    public void cleanUp() {
        //stop access tracker
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
        //complete subs
        mLoginResultSubject.onCompleted();
        // Completed subjects stay completed until init replaces them.
        mProfileTrackerObservable.onCompleted();
        mTokenTrackerObservable.onCompleted();
    }


    private void checkSdkInitialized() {
        // Initializes again with the saved context, so init must have run once before this point.
        if (!FacebookSdk.isInitialized()) {
            init(mContext);
        }
    }

    public void logOut() {
        checkSdkInitialized();
        // The resulting token change reaches the tracker, which clears the cached and stored token
        // through writeAccessToken.
        LoginManager.getInstance().logOut();
    }

    /**
     * Facebook login canceled exception
     */
    public static class FacebookCanceledException extends Exception {
        /**
         * Delivered through onError when the user cancels the SDK login.
         */
        public FacebookCanceledException() {
            super("operation canceled");
        }
    }

    /**
     * Facebook login response wrapper
     */
    public static class FacebookResponseWrapper implements Serializable {

        /**
         * Filled one field at a time by logIn, in the order login result, user, server response.
         */
        private LoginResponse mLoginResponse;
        private LoginResult mLoginResult;
        private FacebookUser mFacebookUser;

        /**
         * Used by logIn, which fills the fields as each step finishes.
         */
        public FacebookResponseWrapper() {

        }

        public FacebookResponseWrapper(LoginResult loginResult, FacebookUser facebookUser, LoginResponse loginResponse) {
            mLoginResponse = loginResponse;
            mLoginResult = loginResult;
            mFacebookUser = facebookUser;
        }

        public LoginResponse getLoginResponse() {
            return mLoginResponse;
        }

        public LoginResult getLoginResult() {
            return mLoginResult;
        }

        public FacebookUser getFacebookUser() {
            return mFacebookUser;
        }

        @Override
        public String toString() {
            // Gson serializes all three fields, nested objects included.
            return new Gson().toJson(this);
        }
    }

    /**
     * Profile fields filled by Gson from the Graph JSON keys named in SerializedName.
     */
    public static class FacebookUser implements Serializable {

        @SerializedName("id")
        private String mId;

        @SerializedName("email")
        private String mEmail;

        @SerializedName("username")
        private String mUsername;

        @SerializedName("gender")
        private String mGender;

        @SerializedName("birthday")
        private String mBirthday;

        @SerializedName("name")
        private String mName;

        public String getEmail() {
            return mEmail;
        }

        public String getId() {
            return mId;
        }

        public String getGender() {
            return mGender;
        }

        public String getBirthday() {
            return mBirthday;
        }

        public String getUsername() {
            return mUsername;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * Activities must pass onActivityResult to this manager; without that the login outcome never
     * reaches facebookLoginCallback.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }
}
