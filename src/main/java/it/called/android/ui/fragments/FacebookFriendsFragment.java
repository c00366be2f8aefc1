/*
 * Shows the user's Facebook friends who have an account, once the Facebook sign-in result arrives.
 * sendFacebookResult broadcasts the sign-in wrapper locally, and the receiver registered in
 * onCreate picks it up and sends the access token to the API. Once the server accepts the token,
 * the fragment loads the current user and then the friends list into the base list. The receiver
 * is registered from onCreate until onDestroy.
 */
package it.called.android.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import it.called.android.Injection.ForApplication;
import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.api.APIService;
import it.called.android.api.BaseCallback;
import it.called.android.api.CurrentUserCallback;
import it.called.android.managers.FacebookManager;
import it.called.android.models.ErrorResponse;
import it.called.android.models.UserProperties;
import it.called.android.models.UserResponse;
import it.called.android.models.UserSearchResponse;
import it.called.android.utils.Log;

import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import retrofit.client.Response;

/**
 * Fragment to help user download people from their facebook friends list.
 */
public class FacebookFriendsFragment extends BaseUsersListFragment {

    /**
     * This action string ties sendFacebookResult to the IntentFilter in onCreate; changing one
     * without the other means the receiver never fires.
     */
    private static final String KEY_EVENT_NAME = "it.called.android.ui.fragments.facebook.broadcast";
    private static final String KEY_FACEBOOK_DATA = "it.called.android.ui.fragments.facebook.broadcast.data";

    @Inject APIService mAPIService;

    @Bind(R.id.defaultFacebookButton) TextView mDefaultFacebookButton;

    @ForApplication @Inject Context mApplicationContext;

    @Bind(R.id.defaultFacebookBox) View mDefaultBox;

    /**
     * Runs on each broadcast with KEY_EVENT_NAME. It reads the token from the wrapper's login
     * result and reloads the friends only after updateFacebookToken succeeds; on failure it only
     * logs, leaving the list unchanged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            FacebookManager.FacebookResponseWrapper facebookResponseWrapper = (FacebookManager.FacebookResponseWrapper) intent.getSerializableExtra(KEY_FACEBOOK_DATA);

            mAPIService.updateFacebookToken(facebookResponseWrapper.getLoginResult().getAccessToken().getToken(),
                    new CurrentUserCallback() {
                        @Override public void success(UserResponse userResponse) {
                            getFacebookFriends();
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            Log.error(errorResponse);
                        }
                    });
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unregistering first keeps a single registration if onCreate runs again with the same
        // receiver, and LocalBroadcastManager ignores the removal of a receiver it does not hold.
        LocalBroadcastManager.getInstance(mApplicationContext).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(mApplicationContext).registerReceiver(mMessageReceiver,
                new IntentFilter(KEY_EVENT_NAME));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mApplicationContext).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Broadcasts the result of the facebook sign-in to the registered receiver.
     * @param context the context used to send the broadcast
     * @param facebookResponseWrapper the wrapper that embeds the data received from the activity.
     */
    public static void sendFacebookResult(Context context, FacebookManager.FacebookResponseWrapper facebookResponseWrapper) {
        Log.d("sender", "Broadcasting message");
        // The wrapper is stored as a Serializable extra, which the receiver reads back with
        // getSerializableExtra under the same key.
        Intent intent = new Intent(KEY_EVENT_NAME);
        intent.putExtra(KEY_FACEBOOK_DATA, facebookResponseWrapper);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facebook_find_friend, container, false);
        Injector.inject(this);

        return view;
    }

    /**
     * Get facebook friends associated to the application.
     */
    private void getFacebookFriends() {

        mAPIService.getCurrentUser(new CurrentUserCallback() {
            @Override public void success(UserResponse userResponse) {
                // The friends request is made only when the server already stores a Facebook
                // token. With a null or empty token nothing changes and the default box stays
                // visible.
                if (!StringUtils.isEmpty(userResponse.getProperties().getFacebooktoken())) {
                    mDefaultBox.setVisibility(View.GONE);

                    // setInitialStateList is called before the request is sent. On success the
                    // default box is hidden again and the list is filled from the response
                    // entities.
                    setInitialStateList();
                    mAPIService.getFacebookFriends(new BaseCallback<UserSearchResponse>() {
                        @Override public void success(UserSearchResponse userResponse, Response response) {
                            mDefaultBox.setVisibility(View.GONE);
                            List<UserProperties> users = getUsers(userResponse.getEntities());
                            setUserList(users);
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            Log.log(errorResponse);
                            // getString needs the fragment added; a screen already left shows nothing.
                            if (isAdded()) {
                                setFailureMessage(getString(R.string.list_error));
                            }
                        }
                    });
                }
            }

            @Override
            public void failure(ErrorResponse errorResponse) {
                // If loading the current user fails, the error is only logged and no friends
                // request is made.
                Log.log(errorResponse);
            }
        });
    }
}
