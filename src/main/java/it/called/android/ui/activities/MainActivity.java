/*
 * Runs the main screen: a toolbar, a tab strip and a view pager of prediction pages, whose
 * background color follows the selected tab. On create it binds views, registers for user updates
 * and restores a tabs response cached on file, so the pager can appear before the network answers.
 * On each resume it fetches the current user, and only after that succeeds does it request
 * channels, tabs and the activity feed; tab results build or update the pager adapter and are
 * written back to the cache. Pager position 0 is an extra pool tab with a fixed color, so the tab
 * entity at index i sits at pager position i+1.
 */
package it.called.android.ui.activities;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.api.ActivityFeedCallback;
import it.called.android.api.BaseCallback;
import it.called.android.api.CurrentUserCallback;
import it.called.android.managers.FileManager;
import it.called.android.managers.SessionManager;
import it.called.android.models.ActivityResponse;
import it.called.android.models.ChannelsResponse;
import it.called.android.models.ErrorResponse;
import it.called.android.models.PredictionsResponse;
import it.called.android.models.TabsResponse;
import it.called.android.models.UserResponse;
import it.called.android.models.pojos.OneTouchPOJO;
import it.called.android.ui.activities.settings.SettingsPageActivity;
import it.called.android.ui.adapters.PredictionsAdapter;
import it.called.android.ui.adapters.PredictionsPagerAdapter;
import it.called.android.ui.views.BadgeImageView;
import it.called.android.ui.views.CalledTabLayout;
import it.called.android.utils.ChannelsHelper;
import it.called.android.utils.Log;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class MainActivity extends GcmActivity implements SessionManager.UserResponseListener, PredictionsAdapter.OnPredictionChangeListener {

    /**
     * onActivityResult matches this code to rebuild the pager and jump to the following tab after
     * a prediction is created.
     */
    private static final int CREATE_PREDICTION_REQUEST_CODE = 36;
    /**
     * Key under which FileManager writes and reads the last tabs response.
     */
    private static final String FILENAME_TABS_RESPONSE = "it.called.responses.tabresponse";

    /**
     * Color for pager position 0, which has no entity in the tabs response.
     */
    private static final String COLOUR_TAB_POOLS = "#8f59ff";
    private UserResponse mUserResponse;
    private ActivityResponse mActivityResponse;
    /**
     * Last tabs response, from the cache or the network; it stays null until one of them supplies
     * it, and the page listener, moveToFollowing and onActivityResult all read it.
     */
    private TabsResponse mTabsResponse;

    @Bind(R.id.mainLinearLayout)
    View mMainLinearLayout;
    @Bind(R.id.coordinatorLayout)
    CoordinatorLayout mCoordinator;
    @Bind(R.id.tablayout)
    CalledTabLayout mTabLayout;
    @Bind(R.id.viewpager)
    ViewPager mViewPager;
    @Bind(R.id.toolbarBadgeView)
    BadgeImageView mToolbarBadgeView;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.fab)
    FloatingActionButton mFab;
    /**
     * Retry action handed to the network callbacks; run() passes itself to networkInitCalls, so a
     * retry restarts the whole chain from the current-user call.
     */
    private Runnable mInitRunnable = new Runnable() {
        @Override
        public void run() {
            networkInitCalls(this);
        }
    };
    /**
     * Null until initPagerAdapter first runs.
     */
    private PredictionsPagerAdapter mPredictionsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Injector.inject(this);
        // Binding must follow setContentView, because the bound ids only exist once activity_main
        // is inflated.
        ButterKnife.bind(this);
        // Removed again in onDestroy; the listener only stores the latest user response.
        SessionManager.getInstance().addUserResponseListener(this);
        setSupportActionBar(mToolbar);
        mFab.setOnClickListener((v) -> {
            startActivityForResult(new Intent(MainActivity.this, CreatePredictionActivity.class),
                    CREATE_PREDICTION_REQUEST_CODE);
        });

        addCalledItLogo();

        mToolbarBadgeView.setIsCurrentUser(true);
        mToolbarBadgeView.setVerifiedBadgeVisibility(false);
        mToolbarBadgeView.setOnClickListener(view -> MainActivity.this.openUserClick(view));
        mTabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        initColorTabs();

        // If nothing is cached, the pager stays without an adapter until getTabs succeeds.
        mTabsResponse = getCachedTabsResponse();
        if (mTabsResponse != null) {
            initPagerAdapter(mTabsResponse, false);
        }

    }

    private boolean openTestingActivity(View v) {
        startActivity(new Intent(MainActivity.this, TestingActivity.class));
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // REQUEST_USER_ACTIVITY is the request code openUserClick passes. A logout result from that
        // screen returns to login and closes this one.
        if (requestCode == REQUEST_USER_ACTIVITY) {
            if (result != null && SettingsPageActivity.LOGOUT_ACTION.equals(result.getAction())) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }

        // A created prediction forces a new adapter (recreateAdapter true) before switching to the
        // following tab.
        if (requestCode == CREATE_PREDICTION_REQUEST_CODE && resultCode == RESULT_OK) {
            initPagerAdapter(mTabsResponse, true);
            moveToFollowing();
        }

        // Any return from the prediction screen refreshes all pages, whatever the result code.
        if (requestCode == PredictionActivity.REQ_CODE_PREDICTION) {
            Log.blu("refreshing");
            mPredictionsPagerAdapter.refreshAll(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mViewPager != null && mTabLayout != null) {
            mTabLayout.refreshFontInTabs();
        }
        // Runs on every resume, including the first one right after onCreate.
        networkInitCalls(mInitRunnable);
    }

    private void addCalledItLogo() {
        ImageView logo = new ImageView(this);
        logo.setScaleType(ImageView.ScaleType.FIT_START);
        logo.setPadding(0, 25, 11, 25);
        mToolbar.addView(logo);
        // The layout params are read only after addView, because a new view has none until it is
        // added to a parent.
        ViewGroup.LayoutParams params = logo.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.user_menu_size);
        logo.setLayoutParams(params);
        logo.setImageResource(R.drawable.logo);
    }

    /**
     * Blends the background between tab colors while the user drags, then sets the exact color on
     * select and on idle.
     */
    private void initColorTabs() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // currentPos is the last selected page and pagerState is the last scroll state; the
            // callbacks below keep both up to date.
            int currentPos = 0;
            int pagerState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                try {
                    boolean left = false;
                    int nextPos = position;
                    // position is the left page of the visible pair: at or right of currentPos
                    // means moving right toward position+1; otherwise moving left toward position.
                    // Example: with currentPos 2, dragging left gives position 1 and offset 0.3,
                    // so nextPos is 1 and the blend fraction is 1-0.3=0.7.
                    if (position >= currentPos) {
                        nextPos = position + 1;
                    } else if (position < currentPos) {
                        nextPos = position;
                        left = true;
                    }

                    // A copy with a mock pool entity prepended makes each list index equal its
                    // pager position.
                    List<TabsResponse.TabsEntity> entityList = new ArrayList<TabsResponse.TabsEntity>(mTabsResponse.getEntities());
                    entityList.add(0, TabsResponse.TabsEntity.createMockTabsEntity(COLOUR_TAB_POOLS));

                    // Dragging past the last page gives a nextPos beyond the list, and then no
                    // blending happens.
                    if (!entityList.isEmpty() && nextPos < entityList.size()) {
                        TabsResponse.TabsProperties tabsPropertiesEnd = entityList.get(nextPos).getProperties();
                        String endColor = tabsPropertiesEnd.getColour();
                        // Tab colors may arrive without '#', which Color.parseColor requires.
                        if (!endColor.startsWith("#")) {
                            endColor = "#" + endColor;
                        }
                        TabsResponse.TabsProperties tabsPropertiesStart = entityList.get(currentPos).getProperties();
                        String color = tabsPropertiesStart.getColour();
                        if (!color.startsWith("#")) {
                            color = "#" + color;
                        }
                        // Only finger drags blend; the settling motion after release is left to
                        // the idle handler.
                        if (pagerState == ViewPager.SCROLL_STATE_DRAGGING) {
                            mMainLinearLayout.setBackgroundColor(
                                    (int) new ArgbEvaluator().evaluate(left ? 1 - positionOffset : positionOffset,
                                            Color.parseColor(color), Color.parseColor(endColor))
                            );
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as mTabsResponse still being null before the tabs load, is
                    // logged and the frame is skipped.
                    Log.error(e);
                }
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // If coloring throws, currentPos keeps its old value.
                    setBackgroundColor(mTabsResponse, position);
                    currentPos = position;
                } catch (Exception e) {
                    Log.error(e);
                }
                mTabLayout.refreshFontInTabs();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                try {
                    // Stored first so onPageScrolled sees the new state on its next call.
                    pagerState = state;
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        // On idle, the current page's color is applied again, replacing any
                        // partial blend.
                        setBackgroundColor(mTabsResponse, currentPos);
                    }
                } catch (Exception e) {
                    Log.error(e);
                }
            }
        });
    }

    protected void showProgress(boolean show) {
        if (mUserResponse != null && mActivityResponse != null &&
                mTabsResponse == null) {
        }
    }

    /**
     * retryRun only serves the current-user call; the three follow-up calls get mInitRunnable, so
     * each of their retries restarts from the user fetch.
     */
    protected void networkInitCalls(Runnable retryRun) {
        showProgress(true);

        mAPIService.getCurrentUser(new CurrentUserCallback(mCoordinator, retryRun) {
            @Override
            public void success(UserResponse userResponse) {
                getChannels(mInitRunnable);
                getTabs(mInitRunnable);
                getActivities(mInitRunnable);
            }


            @Override
            public void failure(ErrorResponse errorResponse) {
                showProgress(false);
            }
        });
    }
    /**
     * On success, the feed is kept in this activity and also handed to SessionManager.
     */
    private void getActivities(Runnable retryRun) {

        mAPIService.getListActivity(new ActivityFeedCallback(this, mCoordinator, retryRun) {


            @Override
            public void success(ActivityResponse activityResponse, Response response) {
                super.success(activityResponse, response);
                mActivityResponse = activityResponse;
                SessionManager.getInstance().setActivityResponse(activityResponse);
                Log.log(activityResponse.toJson());
            }

            @Override
            public void failure(ErrorResponse error) {
                Log.log(error);
            }
        });
    }
    private void getTabs(Runnable retryRun) {
        showProgress(true);
        mAPIService.getTabs(new BaseCallback<TabsResponse>(mCoordinator, retryRun) {

            @Override
            public  void failure(ErrorResponse errorResponse){
                showProgress(false);
            }

            @Override
            public void success(final TabsResponse tabsResponse, Response response) {
                // (re)initialize only if the adapter is missing or the tabs have changed
                if (mPredictionsPagerAdapter == null || mTabsResponse == null || !mTabsResponse.equals(tabsResponse)) {
                    initPagerAdapter(tabsResponse, false);

                }
                // Assigned after the comparison above, so equals compares the old response with
                // the new one; the cache is rewritten on every success.
                mTabsResponse = tabsResponse;
                cacheTabResponse(tabsResponse);
                showProgress(false);

            }
        });
    }

    private void moveToFollowing() {
        List<TabsResponse.TabsEntity> tabsEntities = mTabsResponse.getEntities();
        // Counting starts at 1 because position 0 is the pool tab. Example: entities [Top,
        // Following] put Following at position 2; if no name contains "following", the pager stays
        // where it is.
        int position = 1;
        for (TabsResponse.TabsEntity tabsEntity : tabsEntities) {
            if (tabsEntity.getProperties().getName().toLowerCase()
                    .contains("following")) {
                mTabLayout.setScrollPosition(position, 0f, true);
                mViewPager.setCurrentItem(position);
                break;
            }
            position++;
        }

        // Runs whether or not a following tab was found.
        mPredictionsPagerAdapter.notifyDataSetChanged();
        mViewPager.destroyDrawingCache();
    }


    /**
     * Builds a new adapter when none exists or one is forced, wiring the tab layout and coloring
     * page 0. Otherwise it swaps the data into the existing adapter and recolors the page
     * currently shown.
     */
    private void initPagerAdapter(TabsResponse tabsResponse, boolean recreateAdapter) {
        if (mPredictionsPagerAdapter == null || recreateAdapter) {
            mPredictionsPagerAdapter =
                    new PredictionsPagerAdapter(getSupportFragmentManager(), tabsResponse);
            mViewPager.setAdapter(mPredictionsPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
            setBackgroundColor(tabsResponse, 0);
        } else {
            // already initialized? just update the content
            mPredictionsPagerAdapter.setTabsResponse(tabsResponse);
            mPredictionsPagerAdapter.notifyDataSetChanged();

            setBackgroundColor(tabsResponse, mViewPager.getCurrentItem());
        }

        mTabLayout.refreshFontInTabs();
    }

    private void setBackgroundColor(TabsResponse tabsResponse, int position) {
        List<TabsResponse.TabsEntity> tabs = tabsResponse.getEntities();
        // Position p maps to entity p-1. With 3 entities, positions 0 to 3 pass and position 4 is
        // skipped, leaving the color unchanged.
        if (position - 1 < tabs.size()) {
            final String color;
            if (position == 0) {
                color = COLOUR_TAB_POOLS;
            } else {
                color = tabsResponse.getEntities().get(position - 1).getProperties().getColour();
            }
            String fixedColour = color.startsWith("#") ? color : "#" + color;
            mMainLinearLayout.setBackgroundColor(Color.parseColor(fixedColour));
        }
    }

    private static void cacheTabResponse(TabsResponse tabsResponse) {
        FileManager.getInstance().writeCalledModel(FILENAME_TABS_RESPONSE,
                tabsResponse);
    }

    private static TabsResponse getCachedTabsResponse() {
        // The result may be null, which onCreate checks before building the pager.
        return FileManager.getInstance().readCalledModel(FILENAME_TABS_RESPONSE);
    }

    public void openUserClick(View view) {
        final UserResponse userResponse = SessionManager.getInstance().getUserResponse();
        // Does nothing until SessionManager holds a user with properties, because the uuid comes
        // from them.
        if (userResponse != null && userResponse.getProperties() != null) {
            UserActivity.startUserActivityForResult(this,
                    userResponse.getProperties().getUuid(), REQUEST_USER_ACTIVITY);
        }
    }

    private void getChannels(Runnable retryRun) {
        showProgress(true);
        mAPIService.getChannels(new BaseCallback<ChannelsResponse>(mCoordinator, retryRun) {
            @Override
            public void success(ChannelsResponse channelsResponse, Response response) {
                // A user with no selected channels is sent to the chooser.
                if (ChannelsHelper.getSelectedChannels(channelsResponse.getEntities()).isEmpty()) {
                    openChannelChooser();
                }
                showProgress(false);
            }

            @Override
            public void failure(ErrorResponse errorResponse) {
                // Failures show a toast with the error.
                Log.Toast(MainActivity.this.getApplicationContext(),errorResponse);
                showProgress(false);
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_channels:
                openChannelChooser();
                handled = true;
                break;
            case R.id.action_find_friends:
                openFindFriends();
                handled = true;
                break;
            default:
                // Items not handled here go to the superclass.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void openChannelChooser() {
        // No screen is launched while this activity is finishing, for example when a callback
        // arrives after the user has left.
        if (!isFinishing()) {
            startActivity(new Intent(getApplicationContext(),
                    ChannelChooserActivity.class));
        }
    }

    private void openFindFriends() {
        if (!isFinishing()) {
            startActivity(new Intent(getApplicationContext(),
                    FindFriendsActivity.class));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate so SessionManager stops calling a destroyed
        // activity.
        SessionManager.getInstance().removeUserResponseListener(this);
    }

    @Override
    public void onUserResponse(UserResponse userResponse) {
        // Only showProgress reads this field.
        mUserResponse = userResponse;
    }

    @Override
    public void onPredictionChange(PredictionsResponse.PredictionEntity predictionEntity) {
        // Refreshes the pages with the index of the page currently shown.
        mPredictionsPagerAdapter.refreshAll(mViewPager.getCurrentItem());
    }

    @Override
    public void onOnePredictionClicked(OneTouchPOJO oneTouchPrediction, int position) {
        Log.blu(position);
        Intent intent = OneTouchPredictionActivity.newIntent(this, oneTouchPrediction, position);
        startActivity(intent);
    }

    @Override
    public void onPredictionClicked(PredictionsResponse.PredictionEntity predictionEntity) {
        PredictionActivity.startPredictionActivity(this, predictionEntity);
    }
}
