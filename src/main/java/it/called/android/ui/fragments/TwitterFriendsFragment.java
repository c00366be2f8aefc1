/*
 * Shows the current user's Twitter friends as a list, or leaves a login box visible when no list
 * can be built. When the view is created, the current user is fetched, then their friends, and
 * each friend's properties are collected and handed to the list setters on the main thread. A
 * click on the button checks for a Twitter session, starts a login if there is none, then sends
 * the token and secret to the API and builds the list again. Both API requests take callbacks, so
 * each is wrapped in an Observable that blocks an io thread on a latch until its callback fires.
 */
package it.called.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.api.APIService;
import it.called.android.api.BaseCallback;
import it.called.android.api.CurrentUserCallback;
import it.called.android.api.ErrorResponseException;
import it.called.android.managers.TwitterManager;
import it.called.android.models.ErrorResponse;
import it.called.android.models.UserResponse;
import it.called.android.models.UserSearchResponse;
import it.called.android.utils.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import twitter4j.User;

public class TwitterFriendsFragment extends BaseUsersListFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_twitter_find_friend, container, false);
        // Injection happens here so mAPIService is set before onViewCreated calls
        // buildTwitterList.
        Injector.inject(this);

        return view;
    }

    @OnClick(R.id.defaultFacebookButton)
    public void twitterButtonLoginClick(View view) {
        // A session that already exists skips the login; any error from the check falls through to
        // the login path below.
        TwitterManager.INSTANCE.checkSessionService().subscribe(s -> {
            updateTwitterTokenAndBuildList();
        }, throwable -> {
            TwitterManager.INSTANCE.userService().subscribe(s -> {
                updateTwitterTokenAndBuildList();
            }, loginError -> {
                Log.error(loginError);
                // A screen already left has no activity to show the toast with.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "error loggin in to twitter", Toast.LENGTH_LONG).show();
                }
            });
            // logIn runs only after the userService subscription above is in place, and that
            // subscription's success handler is what updates the token and rebuilds the list.
            TwitterManager.INSTANCE.logIn(getActivity());
        });
    }

    private void updateTwitterTokenAndBuildList() {
        // The Twitter token and its secret are sent to the API first; the list is rebuilt only
        // after that succeeds, and buildTwitterList asks for the current user again rather than
        // reusing one.
        mAPIService.updateTwitterToken(TwitterManager.INSTANCE.getTwitterToken(),
                TwitterManager.INSTANCE.getTwitterUser().getAccessToken().getTokenSecret(),
                new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        buildTwitterList();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "error updating twitter token " + error.getLocalizedMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation; a user with no Twitter token ends with no onNext, so the
        // default box stays visible.
        buildTwitterList();
    }

    private void buildTwitterList() {
        // Users without properties or with an empty twitter token are dropped here. The chain then
        // completes without onNext, and only "completed" is logged. Bound to the fragment, so
        // nothing is delivered once the screen is left.
        AndroidObservable.bindFragment(this, getCurrentUser().filter(u -> u.getProperties() != null)
                .filter(userResponse -> !TextUtils.isEmpty(userResponse.getProperties().getTwittertoken()))
                .flatMap(this::getTwitterFriends)
                .flatMap(userSearchResponse -> Observable.just(userSearchResponse.getEntities()))
                .flatMap(Observable::from)
                .flatMap(userResponse -> Observable.just(userResponse.getProperties()))
                .toList()
                .filter(l -> !l.isEmpty())
                .observeOn(AndroidSchedulers.mainThread()))
                .subscribe(userProperties -> {
                    // Reached only when at least one friend was found; for example, three entities
                    // give one list of three properties, while zero entities give an empty list,
                    // which is filtered out, so the box stays.
                    mDefaultBox.setVisibility(View.GONE);
                    setInitialStateList();
                    setUserList(userProperties);
                }, throwable -> {
                    // Any error in the chain ends up here, such as an ErrorResponseException from
                    // either request or an interruption while waiting.
                    setFailureMessage(getString(R.string.list_error));
                }, () -> Log.log("completed"));
    }

    /**
     * Wraps the callback-based current user request into an Observable, waiting for the response on the io scheduler.
     */
    private Observable<UserResponse> getCurrentUser() {
        // subscribeOn(io) makes this block run off the main thread, so waiting on the latch below
        // does not freeze the UI.
        return Observable.create(new Observable.OnSubscribe<UserResponse>() {
            @Override
            public void call(Subscriber<? super UserResponse> subscriber) {

                // The callback can't assign to local variables of this method, so it writes to
                // fields of this holder; only one of the two fields gets set.
                class UserResponseWrapper {
                    UserResponse userResponse;
                    ErrorResponse errorResponse;
                }
                final UserResponseWrapper responseWrap = new UserResponseWrapper();

                // A count of one suits both paths: success and failure each count down once, which
                // releases the wait.
                final CountDownLatch latch = new CountDownLatch(1);

                mAPIService.getCurrentUser(new CurrentUserCallback() {
                    @Override
                    public void success(UserResponse userResponse) {
                        responseWrap.userResponse = userResponse;

                        latch.countDown();
                    }

                    @Override
                    public void failure(ErrorResponse errorResponse) {
                        responseWrap.errorResponse = errorResponse;

                        latch.countDown();
                    }
                });

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    subscriber.onError(e);
                }

                // An unsubscribed subscriber, for example after the fragment was left, gets no
                // event.
                if (!subscriber.isUnsubscribed()) {
                    if (responseWrap.userResponse != null) {
                        subscriber.onNext(responseWrap.userResponse);

                        subscriber.onCompleted();
                    } else if (responseWrap.errorResponse != null) {
                        subscriber.onError(new ErrorResponseException(responseWrap.errorResponse));
                    } else {
                        // Neither field was set, for example when success handed over a null
                        // response, so a generic error is raised.
                        subscriber.onError(new Exception("null"));
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Same blocking pattern as getCurrentUser, but this callback's success also receives the
     * Retrofit Response, which is ignored.
     */
    final Observable<UserSearchResponse> getTwitterFriends(final UserResponse userResponse) {
        return Observable.create(new Observable.OnSubscribe<UserSearchResponse>() {
            @Override
            public void call(Subscriber<? super UserSearchResponse> subscriber) {

                class UserResponseWrapper {
                    UserSearchResponse userResponse;
                    ErrorResponse errorResponse;
                }
                final UserResponseWrapper responseWrap = new UserResponseWrapper();

                final CountDownLatch latch = new CountDownLatch(1);

                mAPIService.getTwitterFriends(new BaseCallback<UserSearchResponse>() {
                    @Override
                    public void failure(ErrorResponse errorResponse) {
                        responseWrap.errorResponse = errorResponse;

                        latch.countDown();
                    }

                    @Override
                    public void success(UserSearchResponse userResponse, Response response) {
                        responseWrap.userResponse = userResponse;

                        latch.countDown();
                    }
                });

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    subscriber.onError(e);
                }

                if (!subscriber.isUnsubscribed()) {
                    // A non-null search result is emitted once and then completed, so the flatMap
                    // in buildTwitterList gets exactly one page of entities.
                    if (responseWrap.userResponse != null) {
                        subscriber.onNext(responseWrap.userResponse);

                        subscriber.onCompleted();
                    } else if (responseWrap.errorResponse != null) {
                        subscriber.onError(new ErrorResponseException(responseWrap.errorResponse));
                    } else {
                        subscriber.onError(new Exception("null"));
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    //region inject var
    @Inject
    APIService mAPIService;

    /**
     * Hidden only after a non-empty friend list arrives; ViewBinder.unbind sets it back to null.
     */
    @Bind(R.id.defaultFacebookBox)
    View mDefaultBox;
    //endregion
}
