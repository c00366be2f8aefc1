/*
 * Lets the user pick channels from the server, shown as two-per-row entries under group titles,
 * and saves the choice. getChannels loads the list, and populateUi sorts, pairs and titles the
 * channels for ChannelsChooserAdapter. Each toggle updates mSelectedChannels and, through
 * updateActivity, tells the host whether the choice can be saved; onAttach requires the host to
 * implement OnChannelsReadyToUpdate. The done action sends the names and closes the activity on
 * success. In profile mode the server's choice is preselected, and back or home is refused while
 * the server held none.
 */
package it.called.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.adapters.ChannelsChooserAdapter;
import it.called.android.api.APIService;
import it.called.android.api.BaseCallback;
import it.called.android.models.ChannelsResponse;
import it.called.android.models.EntityResponse;
import it.called.android.models.ErrorResponse;
import it.called.android.models.TwoChannels;
import it.called.android.ui.interfaces.OnChannelClickListener;
import it.called.android.ui.interfaces.OnChannelsReadyToUpdate;
import it.called.android.utils.ChannelsHelper;
import it.called.android.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChannelChooserFragment extends Fragment implements OnChannelClickListener {

    /**
     * Keys for the arguments Bundle written by newInstance and read back in onCreate.
     */
    private static final String ARGUMENT_TITLE = "INTENT_EXTRA_TITLE";
    private static final String ARGUMENT_SHOW_PROFILE_CHANNELS = "ARGUMENT_SHOW_PROFILE_CHANNELS";

    private OnChannelsReadyToUpdate mActivityCallBack;

    @Bind(R.id.listViewChooser)
    ListView        mListView;
    @Bind(R.id.coordinatorLayout)
    CoordinatorLayout mCoordinatorLayout;
    @Bind(R.id.viewTitleChooser)
    TextView        mTitleView;
    private String  mTitle;
    /**
     * True when the screen edits the user's own channels; it turns on preselection and the rule
     * against leaving with none saved.
     */
    private boolean mShowUserProfileChannels;
    /**
     * Live selection changed by each click; it holds each name at most once.
     */
    private List<String> mSelectedChannels = new ArrayList<>();
    /**
     * Copy of the selection as loaded from the server. Clicks never change it, so it tells whether
     * the user had any channel saved before.
     */
    private List<String> mSelectedChannelsInServer = new ArrayList<>();
    @Inject
    APIService mAPIService;

    /**
     * populateUsersData becomes the profile-mode flag read in onCreate.
     */
    public static Fragment newInstance(String title, boolean populateUsersData) {
        Fragment fragment = new ChannelChooserFragment();

        Bundle args = new Bundle();
        args.putString(ARGUMENT_TITLE, title);
        args.putBoolean(ARGUMENT_SHOW_PROFILE_CHANNELS, populateUsersData);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.inject(this);
        // Needed so onOptionsItemSelected receives the home and done items.
        setHasOptionsMenu(true);
        Bundle args = getArguments();

        // These reads expect the arguments set by newInstance.
        mTitle = (String) args.get(ARGUMENT_TITLE);
        mShowUserProfileChannels = (Boolean) args.get(ARGUMENT_SHOW_PROFILE_CHANNELS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channels_chooser, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The retry Runnable hands itself to the next call, so a retried load carries the same
        // retry action again.
        getChannels(new Runnable() {
            @Override
            public void run() {
                getChannels(this);
            }
        });

        // Without a title, the layout's own text stays.
        if (StringUtils.isNotEmpty(mTitle)) {
            mTitleView.setText(mTitle);
        }
    }

    private void getChannels(Runnable retryNoConnection) {

        // The coordinator layout and retry action go to BaseCallback along with the request.
        mAPIService.getChannels(new BaseCallback<ChannelsResponse>(mCoordinatorLayout, retryNoConnection) {
            @Override
            public void success(ChannelsResponse channelsResponse, Response response) {
                // An answer that comes after the screen is left has nothing to show on.
                if (isAdded()) {
                    // Skipped once the fragment is detached, since there is no view or host left
                    // to update.
                    populateUi(channelsResponse);
                }
            }

            @Override
            public void failure(ErrorResponse errorResponse) {
                if (isAdded()) {
                    Log.Toast(ChannelChooserFragment.this.getContext(), errorResponse);
                }
            }
        });
    }

    private void populateUi(ChannelsResponse channelsResponse) {
        Log.log(channelsResponse);
        List<EntityResponse> channels = channelsResponse.getEntities();
        List<String> groups = channelsResponse.getProperties().getGroups();

        if (mShowUserProfileChannels) {
            mSelectedChannels = ChannelsHelper.getSelectedChannels(channels);
            // A separate copy, so later clicks on mSelectedChannels leave the server state
            // untouched.
            mSelectedChannelsInServer = new ArrayList<>(mSelectedChannels);
        } else {
            // Outside profile mode every channel starts unselected, whatever the server marked.
            channels = clearSelection(channels);
        }

        List<Object> listObjects = prepareObjectsForAdapter(channels, groups);

        ChannelsChooserAdapter adapter = new ChannelsChooserAdapter(getContext());
        adapter.setDataList(listObjects);
        adapter.setOnChannelClickListener(this);

        mListView.setAdapter(adapter);
        // Reports the starting selection; outside profile mode it is empty, so the host first gets
        // notReady.
        updateActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            // Without focus in touch mode the view would not receive the back key events checked
            // below.
            view.setFocusableInTouchMode(true);
            view.requestFocus();

            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consumed;
                    // Only the release of the back key is checked. Returning true stops the back
                    // press, and false leaves it to the activity.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mShowUserProfileChannels && mSelectedChannelsInServer.isEmpty()) {
                            Log.log("Selected channels empty");
                            promptUserToSelectAtLeastOneChannel(getContext());

                            consumed = true;
                        } else {
                            consumed = false;
                        }
                    } else {
                        consumed = false;
                    }
                    return consumed;
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface fails here at attach time with a clearer message,
            // instead of later in updateActivity.
            mActivityCallBack = (OnChannelsReadyToUpdate) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                                                 + " must implement OnChannelsReadyToUpdate");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivityCallBack = null;
    }

    /**
     * Changes the entities in place and returns the same list.
     */
    private static List<EntityResponse> clearSelection(List<EntityResponse> channels) {
        for (EntityResponse channel : channels) {
            channel.getProperties().setSelected(false);
        }

        return channels;
    }

    /**
     * Turns channels into adapter rows: TwoChannels pairs, reordered by ChannelsHelper against the
     * server's group list, with group title strings inserted between them.
     */
    private static List<Object> prepareObjectsForAdapter(List<EntityResponse> channels, List<String> groups) {
        List<TwoChannels> twoChannelsList = new ArrayList<>();

        // Order by group because groups will be added when a new group comes
        sortChannelsEntities(channels);
        // An empty list has no first group, and the loop below does not run.
        String currentGroup = channels.isEmpty() ? null : channels.get(0).getProperties().getGroup();

        // Example: for five channels where isLastChannelInGroup never reports the next one, the
        // rows are (c0,c1), (c2,c3) and (c4,null). i takes the values 0, 2 and 4.
        for (int i = 0; i < channels.size(); i++) {
            String group = channels.get(i).getProperties().getGroup();
            if (!currentGroup.equals(group)) {
                currentGroup = group;
            }

            if (i + 1 != channels.size() // I don't want to advance from the last one
                    && !ChannelsHelper.isLastChannelInGroup(currentGroup, channels.get(i + 1))) {
                twoChannelsList.add(new TwoChannels(channels.get(i), channels.get(i + 1)));
                // Skips the partner just paired; with the loop's own increment, the next pass
                // starts two channels later.
                i++;
                // Go to next
            } else { // There is no next or next is a new group
                // A channel without a partner fills a row alone, with its second slot null.
                twoChannelsList.add(new TwoChannels(channels.get(i), null));
            }
        }
        // Order by groups
        List<TwoChannels> twoChannelsListOrdered =  ChannelsHelper.orderChannelsByGroups(twoChannelsList, groups);

        return addGroupTitles(twoChannelsListOrdered);
    }

    /**
     * Collections.sort is stable, so channels of one group keep their server order. Group names
     * are compared ignoring case.
     */
    private static void sortChannelsEntities(List<EntityResponse> channels) {
        Collections.sort(channels, (s1, s2)
                -> s1.getProperties().getGroup().compareToIgnoreCase(s2.getProperties().getGroup()));
    }

    /**
     * Example: the rows (A1,A2), (A3,null) and (B1,null) become "A", row, row, "B", row. Only each
     * row's first channel decides its group.
     */
    private static List<Object> addGroupTitles(List<TwoChannels> twoChannelsList) {
        List<Object> listObjects = new ArrayList<>();

        if (!twoChannelsList.isEmpty()) {
            String currentGroup = twoChannelsList.get(0).mChannel1.getProperties().getGroup();
            listObjects.add(currentGroup); // Add first title

            for (TwoChannels twoChannels : twoChannelsList) {
                String group = twoChannels.mChannel1.getProperties().getGroup();

                // A title is added whenever a row's first channel is in a different group from the
                // previous row's.
                if (!currentGroup.equals(group)) {
                    currentGroup = group;
                    listObjects.add(currentGroup);
                }

                listObjects.add(twoChannels);
            }
        }

        return listObjects;
    }

    @Override
    public void onChannelClick(String channelName, boolean isEnabled) {
        // Adding a name already present or removing one that is absent changes nothing, but the
        // host is still notified below.
        if (isEnabled && !mSelectedChannels.contains(channelName)) { // Add
            mSelectedChannels.add(channelName);
        } else if (!isEnabled && mSelectedChannels.contains(channelName)) { // Remove
            mSelectedChannels.remove(channelName);
        }

        updateActivity();
    }

    /**
     * The host gets the live list itself, not a copy, so later clicks change what it holds.
     */
    private void updateActivity() {
        if (mSelectedChannels.isEmpty()) {
            mActivityCallBack.notReady();
        } else {
            mActivityCallBack.isReady(mSelectedChannels);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same rule as the back key: in profile mode, with nothing saved on the server,
                // the user may not leave.
                if (mShowUserProfileChannels && mSelectedChannelsInServer.isEmpty()) {
                    Log.log("Selected channels empty");
                    promptUserToSelectAtLeastOneChannel(getContext());
                } else {
                    finishActivity();
                }

                handled = true;
                break;
            case R.id.action_done:
                if (!mSelectedChannels.isEmpty()) {
                    // The names are sent as one comma-joined string, for example "news" and
                    // "sport" become "news,sport".
                    mAPIService.updateChannels(
                            TextUtils.join(",", mSelectedChannels),
                            new BaseCallback<ChannelsResponse>() {
                                @Override
                                public void success(ChannelsResponse channelsResponse,
                                                    Response response) {
                                    Log.log(channelsResponse);
                                    // The activity closes only after the server accepts the
                                    // update.
                                    finishActivity();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Log.log(error);
                                    // The toast needs a context, so it is shown only while the
                                    // fragment is attached.
                                    if (isAdded()) {
                                        Log.Toast(ChannelChooserFragment.this.getContext(), error);
                                    }
                                }

                                @Override
                                public void failure(ErrorResponse errorResponse) {

                                }
                            });
                } else {
                    Log.log("Selected channels empty or header session null");
                    promptUserToSelectAtLeastOneChannel(getContext());
                }

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void promptUserToSelectAtLeastOneChannel(Context context) {
        Toast.makeText(context, "You must join at least to one channel", Toast.LENGTH_SHORT).show();
    }

    private void finishActivity() {
        Activity activity = getActivity();
        // The save callback can arrive after the activity is gone or already closing, so both
        // cases are skipped.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
