package it.called.android.ui.fragments;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.adapters.UserListAdapter;
import it.called.android.api.APIService;
import it.called.android.api.CurrentUserCallback;
import it.called.android.models.ErrorResponse;
import it.called.android.models.UserProperties;
import it.called.android.models.UserResponse;
import it.called.android.ui.adapters.EndlessScrollListener;
import it.called.android.ui.interfaces.OnFollowUserListener;
import it.called.android.utils.MixPanelEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * This is a Base Fragment for lists of users
 * it handles follow / unfollow actions and MixPanel events
 */
public abstract class BaseUsersListFragment extends Fragment implements OnFollowUserListener {


    /**
     * Assigned by Injector.inject in onCreate; it is null before that point.
     */
    @Inject
    APIService mAPIService;

    private UserListAdapter mUserAdapter;
    private UserListAdapter.OnUserClickListener mListener;

    @Bind(R.id.listSearchUsers)
    RecyclerView mListView;
    @Bind(R.id.emptyView)
    TextView mEmptyView;


    /**
     * Inflate the add to existing {@link ViewGroup} and returns
     * the inflated {@link View}
     * @param inflater {@link LayoutInflater} Inflater of view
     * @param container {@link ViewGroup} Container of the View
     * @param savedInstanceState {@link Bundle} Saved State
     * @return the inflated {@link View}
     */
    @Nullable
    @Override
    public abstract View onCreateView(LayoutInflater inflater,
                                      ViewGroup container,
                                      Bundle savedInstanceState);

    /**
     * Injection runs first so that mAPIService is set before any follow or unfollow can call it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.inject(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be bound before mListView or mEmptyView are used below.
        ButterKnife.bind(this, view);

        // The RecyclerView's own size does not change with its contents, so it can skip relayout
        // when items change.
        mListView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(llm);
        // A view made again for this fragment shows the adapter it already has.
        mListView.setAdapter(mUserAdapter);

        // Every new view starts with the empty view shown until a list arrives.
        setInitialStateList();
    }

    /**
     * Set the list {@link RecyclerView} to State Empty and set
     * the message in the {@link TextView} emptyView
     * @param message the message to show in {@link TextView} emptyView
     */
    public void setEmptyViewStateList(String message) {
        // The text is set before the view is made visible, so the old message never shows.
        mEmptyView.setText(message);
        setInitialStateList();
    }

    public void setInitialStateList() {
        toggleEmptyView(true);
    }

    /**
     * Exactly one of the empty view and the list is visible at a time.
     */
    private void toggleEmptyView(boolean isEmpty) {
        if (isEmpty) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional. A host that does not implement it gets no user click
        // callbacks.
        if (context instanceof UserListAdapter.OnUserClickListener) {
            mListener = (UserListAdapter.OnUserClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public void setUserList(List<UserProperties> users) {
        // Only a non-null empty list shows the "not found" message, because getString needs the
        // fragment to be added. A null list, or an empty list while detached, goes to the adapter
        // instead.
        if (users != null && users.isEmpty() && isAdded()) {
            setEmptyViewStateList(getString(R.string.list_not_found));
        } else {
            toggleEmptyView(false);
            initAdapter(users);
        }
    }

    /**
     * Empties the adapter but leaves visibility as it is. Before the first list there is no
     * adapter, so this does nothing.
     */
    protected void resetList() {
        if (mUserAdapter != null) {
            mUserAdapter.setContactList(Collections.<UserProperties>emptyList());
            mUserAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a list of {@link UserProperties}  to the {@link UserListAdapter}
     * @param users the list of {@link UserProperties} to add
     */
    public void addUserListToAdapter(List<UserProperties> users) {
        // The first page, or any page after a reset, replaces the adapter contents. Later pages
        // are appended.
        if (mUserAdapter == null
                || mUserAdapter.getContactList() == null
                || mUserAdapter.getContactList().isEmpty()) {

            toggleEmptyView(false);
            initAdapter(users);
        } else {
            // A null or empty later page is ignored, so the current list stays visible.
            if (users != null && !users.isEmpty()) {
                mUserAdapter.addContactList(users);
            }
        }
    }

    /**
     * Init the {@link UserListAdapter}
     * @param users the list of {@link UserProperties} to add
     */
    private void initAdapter(List<UserProperties> users) {
        // The adapter is created only once. Later calls swap its list and redraw.
        if (mUserAdapter == null) {
            mUserAdapter = new UserListAdapter(users);
            mUserAdapter.setOnFollowUserListener(this);
            // mListener is read at click time, so clicks after onDetach are dropped rather than
            // sent to a detached activity.
            mUserAdapter.setOnUserClickListener(
                    (view, userProperties) -> {
                        if (mListener != null) {
                            mListener.onUserClick(view, userProperties);
                        }
                    }
            );
            mListView.setAdapter(mUserAdapter);

        } else {
            mUserAdapter.setContactList(users);
            mUserAdapter.notifyDataSetChanged();
        }
    }


    /**
     * mUserAdapter exists only after initAdapter has run, so call this after a list has been set.
     */
    protected void setEndlessListener(EndlessScrollListener endlessListener) {
        mUserAdapter.setEndlessScrollListener(endlessListener);
    }




    public void setFailureMessage(String message) {
        setEmptyViewStateList(message);
    }

    /**
     * Get {@link UserProperties} from Entity list
     * @param entities {@link List} list of {@link UserResponse}
     * @return List of {@link UserProperties}
     */
    protected List<UserProperties> getUsers(List<UserResponse> entities) {
        // Never returns null. A null input gives an empty list.
        List<UserProperties> users = new ArrayList<>();

        if (entities != null) {
            for (UserResponse entity : entities) {
                users.add(entity.getProperties());
            }
        }

        return users;
    }

    @Override
    public void follow(String uuid) {
        // Only follow is tracked here. unFollow sends no MixPanel event.
        MixPanelEvents.track(getActivity().getApplication(), MixPanelEvents.FOLLOW);
        toggleFollower(uuid);
    }

    @Override
    public void unFollow(String uuid) {
        toggleFollower(uuid);
    }

    private void toggleFollower(final String uuid) {
        // The Application is captured before the async call, so the failure callback does not need
        // the activity later.
        final Application application = this.getActivity().getApplication();
        mAPIService.followOrUnfollow(uuid, "", new CurrentUserCallback() {

            @Override
            public void success(UserResponse userResponse) {
                // Redraws the list so that the follow state shown matches the server.
                mUserAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(ErrorResponse errorResponse) {
                MixPanelEvents.track(application,  MixPanelEvents.ERROR_RECEIVED,
                            MixPanelEvents.buildProperty(MixPanelEvents.MESSAGE, errorResponse.toString()));
            }
        });
    }
}
