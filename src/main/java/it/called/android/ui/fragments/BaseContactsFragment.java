/*
 * Serves as the shared base for fragments that show a list of users, taken first from a file cache
 * and then from the API. When the view is created, the cached search response is read off the main
 * thread and, if present, turned into the list; whether or not the cache held anything,
 * getContacts then runs so the subclass can fetch fresh results. Fresh results arrive through
 * getCalledContacts, which pushes them into mContactsSubject; userSearchResponseService turns that
 * stream into user lists, skipping a repeat of the last response and caching each new one.
 * mUserSearchResponse holds the last response seen from either source.
 */
package it.called.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.Injection.ForApplication;
import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.api.APIService;
import it.called.android.api.BaseCallback;
import it.called.android.api.ErrorResponseException;
import it.called.android.managers.FileManager;
import it.called.android.models.ErrorResponse;
import it.called.android.models.UserProperties;
import it.called.android.models.UserResponse;
import it.called.android.models.UserSearchResponse;
import it.called.android.utils.Log;
import it.called.android.utils.MD5;

import java.util.List;

import javax.inject.Inject;

import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public abstract class BaseContactsFragment extends BaseUsersListFragment {
    @Inject
    APIService mApiService;
    @ForApplication
    @Inject
    Context mContext;
    @Bind(R.id.coordinatorLayout)
    CoordinatorLayout mCoordinatorLayout;

    /**
     * A PublishSubject emits only to current subscribers, so a response pushed before
     * userSearchResponseService is subscribed is lost.
     */
    protected final Subject<UserSearchResponse, UserSearchResponse> mContactsSubject = PublishSubject.create();

    /**
     * Written both on the IO thread by getCachedUsers and in the subject stream;
     * userSearchResponseService compares each new response against it.
     */
    protected UserSearchResponse mUserSearchResponse;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getCalledContacts or addRemoveUser touch mApiService or mContext, which
        // stay null until injected.
        Injector.inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_find_friend, container, false);
        // Fills mCoordinatorLayout and the views bound by the parent binder from this root, so it
        // must follow inflation.
        ButterKnife.bind(this, rootView);


        return rootView;
    }

    /**
     * Hashes each address with MD5 and joins the hashes with commas in list order, so two
     * addresses give one string shaped like hashA,hashB. An empty list makes reduce signal an
     * error instead of emitting an empty string.
     */
    protected Observable<String> emailListToMd5String(List<String> emailList) {
        return Observable.from(emailList)
                .flatMap(email -> Observable.just(MD5.md5(email)))
                .toList()
                .flatMap(md5List -> Observable.from(md5List))
                .reduce((r1, r2) -> r1 + "," + r2);
    }

    /**
     * Equality uses UserSearchResponse.equals, so a response equal to the stored one is neither
     * stored, cached again nor passed on; a new one is stored before it is cached and emitted as
     * its entity list.
     */
    protected Observable<List<UserResponse>> userSearchResponseService() {
        return mContactsSubject
                .filter(userSearchResponse -> userSearchResponse != null)
                .filter(userSearchResponse -> !userSearchResponse.equals(mUserSearchResponse))
                .doOnNext(userSearchResponse -> mUserSearchResponse = userSearchResponse)
                .doOnNext(userSearchResponse -> cacheUsers(userSearchResponse))
                .flatMap(userSearchResponse -> Observable.just(userSearchResponse.getEntities()));
    }


    protected void buildList(List<UserResponse> userResponses) {
        Log.log("buildList");
        List<UserProperties> users = getUsers(userResponses);
        setUserList(users);
    }


    protected void addRemoveUser() {
        Toast.makeText(mContext, "add remove user", Toast.LENGTH_LONG).show();
    }

    /**
     * Writes the response to the subclass's cache file on an IO thread; nothing waits for or reads
     * the result.
     */
    protected void cacheUsers(final UserSearchResponse userSearchResponse) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                FileManager.getInstance().writeCalledModel(getCacheFilename(), userSearchResponse);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }


    protected Observable<UserSearchResponse> getCachedUsers() {
        return Observable.create(new Observable.OnSubscribe<UserSearchResponse>() {
            @Override
            public void call(Subscriber<? super UserSearchResponse> subscriber) {
                // A missing or unreadable cache gives null here, and the resulting error is what
                // onViewCreated takes as its cue to fetch from the API.
                mUserSearchResponse = FileManager.getInstance().readCalledModel(getCacheFilename());
                if (mUserSearchResponse != null) {
                    subscriber.onNext(mUserSearchResponse);
                    subscriber.onCompleted();
                } else {
                    Log.error("mUserSearchResponse==null");
                    subscriber.onError(new Throwable());
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    protected void errorResponseHandling(Throwable throwable) {
        if (throwable instanceof ErrorResponseException) {
            Log.error(((ErrorResponseException) throwable).getErrorResponse());
        } else {
            Log.error(throwable);
        }
    }

    /**
     * Sends the emails as given. Success feeds mContactsSubject. A failure is only handled here,
     * so the subject stays open for a later success.
     */
    protected void getCalledContacts(String emails) {
        Log.log(emails);

        mApiService.findContacts(emails, new BaseCallback<UserSearchResponse>() {
            @Override
            public void success(UserSearchResponse userSearchResponse, Response response) {

                mContactsSubject.onNext(userSearchResponse);
            }

            @Override
            public void failure(ErrorResponse errorResponse) {
                Log.log("failure", errorResponse, errorResponse.getRetrofitError().getLocalizedMessage());
                errorResponseHandling(new ErrorResponseException(errorResponse));
            }
        });

    }

    protected abstract String getCacheFilename();


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getCachedUsers()
                .filter(userSearchResponse -> userSearchResponse != null)
                .doOnNext(userSearchResponse -> mUserSearchResponse = userSearchResponse)
                .flatMap(userSearchResponse -> Observable.just(userSearchResponse.getEntities()))
                .subscribe(
                        userResponses -> buildList(userResponses),
                        throwable -> {
                            errorResponseHandling(throwable);
                            // getContacts runs on both the error path and the completion path, so
                            // a fresh fetch follows the cache attempt whatever its outcome; on a
                            // cache hit, onCompleted follows the emission, so the cached list is
                            // shown first.
                            getContacts();
                        },
                        () -> getContacts()
                );

    }

    protected abstract void getContacts();
}
