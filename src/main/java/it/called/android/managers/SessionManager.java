/*
 * Holds the signed-in session in one enum singleton: the login and user responses are cached in
 * memory and persisted to files through FileManager, while the activity feed is cached only in
 * memory. Both persisted responses load lazily from their file on the first get that finds the
 * field null. setUserResponse writes through to the file and then notifies the registered
 * listeners. getActivityResponse either returns the cached feed or requests it from APIService and
 * relays the answer through a subject. isCurrentUser compares an id against the uuid of the stored
 * user.
 */
package it.called.android.managers;

import android.content.Context;

import it.called.android.Injection.Injector;
import it.called.android.api.APIService;
import it.called.android.api.ActivityFeedCallback;
import it.called.android.api.ErrorResponseException;
import it.called.android.models.ActivityResponse;
import it.called.android.models.ErrorResponse;
import it.called.android.models.LoginResponse;
import it.called.android.models.UserResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public enum SessionManager {
    INSTANCE;
    private static final String FILENAME_USER_RESPONSE = "it.called.android.files.user.response";
    private static final String FILENAME_LOGIN_RESPONSE = "it.called.android.files.login.response";

    /**
     * Each link of the chain is null-checked, so a null id, a missing user response, or missing
     * properties or uuid all give false rather than throwing. It reads through getUserResponse, so
     * the first call may load the user from its file.
     */
    public static boolean isCurrentUser(String userCalledId) {
        return userCalledId != null && getInstance().getUserResponse() != null &&
                getInstance().getUserResponse().getProperties() != null
                && getInstance().getUserResponse().getProperties()
                .getUuid() != null &&
                userCalledId.equals(getInstance().getUserResponse().getProperties().getUuid());
    }

    private UserResponse mUserResponse;

    private LoginResponse mLoginResponse;
    private ActivityResponse mActivityResponse;

    private List<UserResponseListener> mUserResponseListeners = new ArrayList<>();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * While the file read gives null, the field stays null and every later call reads the file
     * again.
     */
    public LoginResponse getLoginResponse() {
        if (null == mLoginResponse) {
            mLoginResponse = FileManager.getInstance().readCalledModel(FILENAME_LOGIN_RESPONSE);
        }
        return mLoginResponse;
    }

    /**
     * Memory and file are updated together, and a null argument is passed on to FileManager as
     * well.
     */
    public void setLoginResponse(LoginResponse loginResponse) {
        mLoginResponse = loginResponse;
        FileManager.getInstance().writeCalledModel(FILENAME_LOGIN_RESPONSE, loginResponse);
    }

    public UserResponse getUserResponse() {
        if (null == mUserResponse) {
            mUserResponse = FileManager.getInstance().readCalledModel(FILENAME_USER_RESPONSE);
        }
        return mUserResponse;
    }

    /**
     * The file is rewritten only when the new value differs by equals, and null clears both
     * copies. Listeners fire in every case: setting an equal response twice writes once but
     * notifies twice.
     */
    public synchronized void setUserResponse(UserResponse userResponse) {
        if (userResponse != null && !userResponse.equals(mUserResponse)) {
            mUserResponse = userResponse;
            FileManager.getInstance().writeCalledModel(FILENAME_USER_RESPONSE, userResponse);
        } else if (userResponse == null) {
            mUserResponse = null;
            FileManager.getInstance().writeCalledModel(FILENAME_USER_RESPONSE, null);

        }
        fireListeners(userResponse);
    }

    /**
     * The same listener may be added more than once and is then notified once per entry; remove
     * drops only the first matching entry.
     */
    public void addUserResponseListener(UserResponseListener userResponseListener) {
        if (mUserResponseListeners == null) {
            mUserResponseListeners = new ArrayList<>();
        }
        mUserResponseListeners.add(userResponseListener);
    }

    public void removeUserResponseListener(UserResponseListener userResponseListener) {
        if (mUserResponseListeners != null && !mUserResponseListeners.isEmpty()) {
            mUserResponseListeners.remove(userResponseListener);
        }
    }

    /**
     * Listeners run synchronously, on the thread that called setUserResponse, while the monitor is
     * held; null entries are skipped.
     */
    private synchronized void fireListeners(UserResponse userResponse) {
        if (mUserResponseListeners != null && !mUserResponseListeners.isEmpty()) {
            for (UserResponseListener listener : mUserResponseListeners) {
                if (listener != null) {
                    listener.onUserResponse(userResponse);
                }
            }
        }
    }

    public interface UserResponseListener {
        void onUserResponse(UserResponse userResponse);
    }

    /**
     * Sets activity response.
     *
     * @param response that contains activity list
     */
    public void setActivityResponse(ActivityResponse response) {
        mActivityResponse = response;
    }

    /**
     * Obtains activity response.
     *
     * @param refresh True to load the activity from the server even if a cached one exists.
     * @return ActivityResponse.
     */
    public Observable<ActivityResponse> getActivityResponse(Context context, boolean refresh) {
        // A cached feed is emitted at once unless refresh asks for a reload.
        if (mActivityResponse != null && !refresh) {
            return Observable.just(mActivityResponse);
        }
        // A PublishSubject does not replay, so only observers attached before the callback fires
        // see the feed.
        final Subject<ActivityResponse, ActivityResponse> subject = PublishSubject.create();
        Injector.get(APIService.class).getListActivity(new ActivityFeedCallback(context) {
            @Override
            public void success(ActivityResponse activityResponse, Response response) {
                super.success(activityResponse, response);
                mActivityResponse = activityResponse;
                subject.onNext(mActivityResponse);
            }

            @Override
            public void failure(ErrorResponse error) {
                // The failure is wrapped in ErrorResponseException so observers receive a
                // Throwable.
                subject.onError(new ErrorResponseException(error));
            }

        });
        // Subscribing happens on the caller's thread, so a caller that subscribes straight away is
        // attached before the answer; callbacks to observers are delivered on the main thread.
        return subject.observeOn(AndroidSchedulers.mainThread());
    }
}
