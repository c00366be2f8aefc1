/*
 * Lists either the followers or the followees of one user, chosen by the tab position stored in
 * its arguments. newInstance packs the position and the user id. onViewCreated reads them,
 * requests the matching list from the API and shows the users, then reports the total to an
 * optional count listener set by the owner.
 */
package it.called.android.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.adapters.UserPagerAdapter;
import it.called.android.api.BaseCallback;
import it.called.android.models.ErrorResponse;
import it.called.android.models.UserProperties;
import it.called.android.models.UserSearchResponse;
import it.called.android.ui.activities.UserActivity;

import java.util.List;

import retrofit.client.Response;

public class FollowingFragment extends BaseUsersListFragment {

    private static final String TAB_POSITION = "tab_position";
    private UserActivity.CountChangeListener mCountChangeListener;


    /**
     * Fragment arguments survive recreation of the fragment, so instances should be built here.
     * onViewCreated reads both keys and would fail on null arguments.
     */
    public static FollowingFragment newInstance(int tabPosition, String userId) {
        FollowingFragment fragment = new FollowingFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POSITION, tabPosition);
        args.putString("uuid", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.inject(this);

    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_followers, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = this.getArguments();
        int tabPosition = args.getInt(TAB_POSITION);
        String uuid = args.getString("uuid");


        BaseCallback<UserSearchResponse> responseCallback = new BaseCallback<UserSearchResponse>() {
            @Override
            public void success(final UserSearchResponse userResponse, Response response) {
                List<UserProperties> users = getUsers(userResponse.getEntities());
                setUserList(users);

                /* Sets the value of followers or followees */
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is optional and may be set after the request starts, so it
                        // is checked when the posted task runs rather than earlier.
                        if (mCountChangeListener != null) {
                            mCountChangeListener.onCountChange(userResponse.getProperties().getTotal());
                        }
                    }
                }, 0);
            }

            @Override
            public void failure(ErrorResponse errorResponse) {
                /* Do nothing */
            }
        };

        // A position that is neither followers nor following sends no request, so the list is
        // never filled.
        if (tabPosition == UserPagerAdapter.POSITION_FOLLOWERS) {
            /* Fragment includes followers */
            mAPIService.getFollowers(uuid, responseCallback);
        } else if (tabPosition == UserPagerAdapter.POSITION_FOLLOWING) {
            /* Fragment includes users following */
            mAPIService.getFollowees(uuid, responseCallback);
        }
    }

    /**
     * Sets the countChangeListener object
     * @param countChangeListener listener notified when the total count changes
     */
    public void setCountChangeListener(UserActivity.CountChangeListener countChangeListener) {
        // Only one listener is kept: a later call replaces the earlier one, and null turns
        // reporting off.
        this.mCountChangeListener = countChangeListener;
    }
}
