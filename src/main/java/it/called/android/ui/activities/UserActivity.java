/*
 * Shows a profile screen for the user id passed in the launching intent: picture, name, handle, a
 * level badge with an animated progress ring, and a tabbed pager. On create the profile is read
 * from a per-user file cache and shown, then refreshed. For the signed-in user the fresh copy
 * comes from SessionManager, which also pushes later changes through onUserResponse; for anyone
 * else it comes from the API, and each reply is cached again and routed through a PublishSubject
 * to populateUI. populateUI only rebuilds when the response differs from the one last shown. On
 * their own profile the signed-in user can tap the picture to choose an image, whose cropped
 * result returns through onActivityResult and is uploaded, open the activity feed with its unread
 * badge, or open settings, whose logout result is passed back to this screen's caller.
 */
package it.called.android.ui.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.soundcloud.android.crop.Crop;

import it.called.android.R;
import it.called.android.adapters.UserListAdapter;
import it.called.android.adapters.UserPagerAdapter;
import it.called.android.api.BaseCallback;
import it.called.android.api.CurrentUserCallback;
import it.called.android.api.ErrorResponseException;
import it.called.android.managers.FileManager;
import it.called.android.managers.SessionManager;
import it.called.android.models.ActivityResponse;
import it.called.android.models.ErrorResponse;
import it.called.android.models.PredictionsResponse;
import it.called.android.models.UserProperties;
import it.called.android.models.UserResponse;
import it.called.android.models.pojos.OneTouchPOJO;
import it.called.android.ui.activities.settings.SettingsPageActivity;
import it.called.android.ui.adapters.PredictionsAdapter;
import it.called.android.ui.fragments.ImageChooserDialogFragment;
import it.called.android.ui.views.CalledImageView;
import it.called.android.ui.views.CalledTabLayoutForUser;
import it.called.android.utils.CalledUtils;
import it.called.android.utils.Log;

import java.io.File;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class UserActivity extends ImagePickerActivity implements UserListAdapter.OnUserClickListener, PredictionsAdapter.OnPredictionChangeListener, SessionManager.UserResponseListener {

    /**
     * onActivityResult branches on these codes to tell the feed and settings screens apart.
     */
    private static final int REQUEST_SHOW_ACTIVITY_FEED = 105;
    private static final int REQUEST_SHOW_SETTINGS_PAGE = 112;

    public static final String KEY_EXTRA_USER_ID = "it.called.android.activity.key.extra.user.id";
    /**
     * The user's uuid fills the %s, so each profile has its own cache file; uuid abc gives
     * it.called.responses.tabresponse.abc.
     */
    private static final String FILENAME_USER_PREFIX = "it.called.responses.tabresponse.%s";

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.userImageView)
    CalledImageView mUserImageView;

    @Bind(R.id.badgeImage)
    ImageView mBadgeImageView;

    @Bind(R.id.nameTextView)
    TextView mNameTextView;

    @Bind(R.id.userTextView)
    TextView mUserTextView;

    @Bind(R.id.badgeNumber)
    TextView mBadgeTextView;

    @Bind(R.id.tablayout)
    CalledTabLayoutForUser mTabLayout;

    @Bind(R.id.viewpager)
    ViewPager mViewPager;

    @Bind(R.id.levelProgress)
    ProgressBar mLevelProgress;

    /**
     * Read from the launching intent; if the extra is absent it stays null and no profile is
     * loaded.
     */
    private String mUserId;

    /**
     * Lets onResume skip the refresh on the first resume, which directly follows onCreate where
     * the data is loaded anyway.
     */
    private boolean isFirstTime = true;

    /**
     * Kept so that a later level update can see whether the ring is still animating.
     */
    private ObjectAnimator animation;

    private UserPagerAdapter mUserPagerAdapter;

    /**
     * Last profile shown; populateUI compares new responses against it to skip identical updates.
     */
    private UserResponse mUserResponse;

    /**
     * Null until onCreateOptionsMenu runs, so follow icon updates that arrive earlier are applied
     * from there instead.
     */
    @Nullable
    private Menu mMenu;

    /**
     * Assigned only when the shown profile belongs to the signed-in user.
     */
    @Nullable
    private View mUnreadIcon;

    /**
     * Kept so a previous too-big-image dialog can be closed before a new one is shown, and again
     * in onDestroy.
     */
    private Dialog mErrorDialog;

    @Override
    protected void setStatusBarHeight() {
        // do nothing
    }

    /**
     * Builds the intent from the application context; SINGLE_TOP reuses this activity when it is
     * already on top instead of stacking another copy.
     */
    public static void startUserActivity(Context context , String userId ){
        Intent intent = new Intent(context.getApplicationContext(), UserActivity.class);
        intent.putExtra(KEY_EXTRA_USER_ID, userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void startUserActivityForResult(FragmentActivity fromActivity , String userId , int requestCode ){
        Intent intent = new Intent(fromActivity, UserActivity.class);
        intent.putExtra(KEY_EXTRA_USER_ID, userId);
        // -1 means the caller wants no result, so the activity is started plainly; any other code
        // comes back to the caller's onActivityResult.
        if ( requestCode != -1 ){
            fromActivity.startActivityForResult(intent, requestCode);
        } else {
            fromActivity.startActivity(intent);
        }
    }


    @Override
    protected void setMainBackground(Drawable backgroundDrawable) {
        // Ignores the drawable passed in and always uses the fixed user background.
        getRootView().setBackgroundResource(R.drawable.user_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        // Views must be bound before setupViews touches them.
        ButterKnife.bind(this);

        setupViews();

        Intent intent = getIntent();
        if (intent != null ) {
            if ( intent.getStringExtra(KEY_EXTRA_USER_ID) != null ){
                mUserId = intent.getStringExtra(KEY_EXTRA_USER_ID);
                initUser(mUserId);
            }
        }

        // Fetches the activity feed summary only to set the unread count on the bell; errors are
        // just logged.
        SessionManager.getInstance()
                .getActivityResponse(this, true)
                .subscribe(activityResponse -> {
                    int unread = activityResponse.getProperties().getUnread();
                    updateUnreadIcon(unread);
                }, throwable -> {
                    Log.error(throwable);
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On later resumes the predictions tab reloads, so changes made on screens opened from
        // here, such as a prediction, show up; the adapter or fragment may not exist yet.
        if ( !isFirstTime && mUserPagerAdapter != null && mUserPagerAdapter.getPredictionsFragment() != null  ){
            mUserPagerAdapter.getPredictionsFragment().refresh();
        }
        isFirstTime = false;
    }

    private void initUser(String uuid) {

        // The cached copy is shown first so the screen fills before any network reply; a null
        // result is not shown, and getUser runs in both cases.
        getCachedUserResponse(uuid)
                .subscribe(userResponse -> {
                    mUserResponse = userResponse;
                    if (mUserResponse != null) {
                        populateUI(mUserResponse);
                    }

                    getUser(uuid);
                });

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Crop results go to upload; returning from the feed clears the badge since the feed has
        // been seen; a logout action from settings is handed to this screen's caller before
        // finishing.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        } else if (requestCode == REQUEST_SHOW_ACTIVITY_FEED) {
            updateUnreadIcon(0);
        } else if(requestCode == REQUEST_SHOW_SETTINGS_PAGE){
            if(result != null) {
                if (SettingsPageActivity.LOGOUT_ACTION.equals(result.getAction())) {
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        }
        // Closes the image chooser if it is still visible after any result comes back.
        dismissDialogFragment();
    }

    private void handleCrop(int resultCode, Intent result) {

        if (resultCode == RESULT_OK) {

            Uri imageUri = Crop.getOutput(result);
            // The crop output is a file uri, so its path is uploaded directly as a raw octet
            // stream.
            File file = new File(imageUri.getPath());
            showProgressDialog();
            TypedFile typedImage = new TypedFile("application/octet-stream", file);

            mAPIService.uploadUserImage(typedImage, new BaseCallback<UserResponse>() {

                @Override
                public void success(UserResponse userResponse, Response response) {

                    // On success the local cropped file is shown instead of reloading the image
                    // from the server, then the current user is fetched again.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    mUserImageView.setImageBitmap(bitmap);

                    dismissProgressDialog();

                    mAPIService.getCurrentUser(new CurrentUserCallback() {
                        @Override
                        public void success(UserResponse userResponse) {

                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            Toast.makeText(UserActivity.this, "Failed to upload picture!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void failure(ErrorResponse errorResponse) {

                    dismissProgressDialog();

                    // 413 is the HTTP status for a request body too large; it gets a dialog, any
                    // other error a toast with the server summary.
                    if ( errorResponse.getErrorCode()== 413 ){

                        // Only one error dialog at a time: the previous one is closed before the
                        // field is replaced.
                        if (mErrorDialog != null && mErrorDialog.isShowing()){
                            mErrorDialog.dismiss();
                        }

                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(UserActivity.this);
                        alertBuilder.setTitle("Image is too big");
                        alertBuilder.setMessage("The image size can not exceed 512x512.");
                        alertBuilder.setCancelable(true);
                        alertBuilder.setPositiveButton("OK", null);
                        mErrorDialog = alertBuilder.create();
                        mErrorDialog.show();

                    } else {
                        Toast.makeText(UserActivity.this, "Failed to upload picture!:" +errorResponse.getProperties().getSummary() , Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    private void setupViews() {
        // Empty title, since name and handle have their own views.
        mToolbar.setTitle("");
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        mUserImageView.setRound(true);

        mLevelProgress.setProgress(0);

        // Keeps up to three pages on each side of the current one alive, so switching between tabs
        // does not rebuild them.
        mViewPager.setOffscreenPageLimit(3);

        mTabLayout.setSelectedTabIndicatorColor(Color.WHITE);


        // Every profile gets this listener, but getUser runs later and turns clickability off for
        // other users.
        mUserImageView.setOnClickListener(v -> showImagesPicker());

    }

    private void showImagesPicker() {
        // Nothing is shown once the activity is finishing.
        if (!isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            ImageChooserDialogFragment dialogFragment = new ImageChooserDialogFragment();
            dialogFragment.setOnChooserDialogClickListener(new ImageChooserDialogFragment.OnBaseChooserDialogClickListener() {
                @Override
                public void onMyPhotosClick() {
                    onLoadImageClick();
                }

                @Override
                public void onSnapPhotoClick() {
                    onLoadImageClick();
                }
            });
            dialogFragment.show(fm, ImageChooserDialogFragment.class.getSimpleName());

            // Called after show; hides the web search choice, leaving only the two options handled
            // above.
            dialogFragment.setSearchWebVisibility(View.GONE);
        }
    }

    private void dismissDialogFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // Looked up by the same tag that showImagesPicker uses when showing it.
        Fragment fragment = manager.findFragmentByTag(ImageChooserDialogFragment.class.getSimpleName());
        if (fragment != null && fragment.isVisible()) {
            DialogFragment imageChooserDialog = (DialogFragment) fragment;
            imageChooserDialog.dismiss();
        }
    }

    private void getUser(String uuid) {

        // A fresh subject on each call; the callback below feeds it, and its subscriber either
        // updates the UI or reports the error.
        Subject<UserResponse, UserResponse> userSubject = PublishSubject.<UserResponse>create();

        userSubject.subscribe(
                userResponse -> {
                    populateUI(userResponse);
                },
                throwable -> {
                    handleError(throwable);
                });

        BaseCallback<UserResponse> userResponseCallback = new BaseCallback<UserResponse>() {
            @Override
            public void failure(ErrorResponse errorResponse) {
                userSubject.onError(new ErrorResponseException(errorResponse));
            }

            @Override
            public void success(UserResponse userResponse, Response response) {
                // A null body becomes a NullPointerException so handleError shows the generic
                // error message.
                if (userResponse != null) {
                    cacheUserResponse(userResponse);
                    userSubject.onNext(userResponse);
                    userSubject.onCompleted();
                } else {
                    userSubject.onError(new NullPointerException("user response is null"));
                }
            }
        };
        // The signed-in user's profile comes from the session, and later changes arrive through
        // onUserResponse, so no request is made; only on this profile can the picture be tapped to
        // change it.
        if ( SessionManager.isCurrentUser(uuid)){
            populateUI(SessionManager.getInstance().getUserResponse());
            mUserImageView.setClickable(true);
            SessionManager.getInstance().addUserResponseListener(this);
        } else {
            mUserImageView.setClickable(false);
            mAPIService.getUser(uuid, userResponseCallback);
        }

    }

    private void updateOtherUserMenuIcon(UserResponse userResponse) {
        // Applies only to another user's profile and only once the menu exists; the icon shows
        // whether the signed-in user already follows them.
        if (mMenu != null && !SessionManager.isCurrentUser(userResponse.getProperties().getUuid())) {
            for (int i = 0; i < mMenu.size(); i++) {
                MenuItem menuItem = mMenu.getItem(i);
                if (menuItem.getItemId() == R.id.nav_follow) {
                    if (userResponse.getProperties().isFollowee()) {
                        menuItem.setIcon(R.drawable.friends_following);
                    } else {
                        menuItem.setIcon(R.drawable.friends_follow);
                    }
                }
            }
        }
    }

    /**
     * Both overloads are synchronized on the activity, so two updates cannot run their adapter and
     * view changes at the same time.
     */
    synchronized final void populateUI(UserResponse userResponse) {
        populateUI(userResponse, false);
    }

    synchronized private void populateUI(UserResponse userResponse, boolean forceRefresh) {
        // Rebuilds when forced, when no adapter exists yet, when nothing was shown, or when the
        // response differs by equals. initUser stores the cached copy before calling here, so that
        // first call still passes because the adapter is null; afterwards a network reply equal to
        // it changes nothing.
        if (forceRefresh || mUserPagerAdapter == null || mUserResponse == null || !mUserResponse.equals(userResponse)) {

            updateOtherUserMenuIcon(userResponse);
            initAdapter(userResponse);
            setUserData(userResponse);
        }
    }

    private void setUserData(UserResponse userResponse) {
        mUserResponse = userResponse;

        mUserImageView.setUser(userResponse);

        mNameTextView.setText(userResponse.getProperties().getName());

        mUserTextView.setText("@" + userResponse.getProperties().getUsername());

        // The level number drives the badge text, the badge image and the ring drawable.
        int levelnumber = userResponse.getProperties().getLevelnumber().intValue();

        mBadgeTextView.setText(String.valueOf(levelnumber));
        mBadgeImageView.setImageResource(CalledUtils.getDrawableBadge(levelnumber));

        mLevelProgress.setProgressDrawable(getResources().getDrawable(CalledUtils.getDrawableCircle(levelnumber)));

        int currentLevel = levelnumber + 3;

        int progressViewMax = 100;

        mLevelProgress.setMax(progressViewMax);

        // Animates from whatever the ring shows now (0 on first load, set in setupViews) to the
        // new progress out of 100; progress 40 animates from 0 to 40 over one second.
        final int start = mLevelProgress.getProgress();

        final int end = userResponse.getProperties().getLevelprogress().intValue();

        // While an animation is running, a newer update's progress is not animated.
        if (animation == null || !animation.isRunning()) {
            animation = ObjectAnimator.ofInt(mLevelProgress, "progress", start, end);
            animation.setDuration(1000);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // End and cancel both set the final value, so the ring is not left partway.
                    mLevelProgress.setProgress(end);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mLevelProgress.setProgress(end);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animation.start();
        }
    }

    private void initAdapter(UserResponse userResponse) {
        if (mUserPagerAdapter == null) {

            // The adapter is built once, for the first response's uuid; later responses only
            // notify it to refresh its pages.
            mUserPagerAdapter = new UserPagerAdapter(getSupportFragmentManager(), userResponse.getProperties().getUuid());
            mUserPagerAdapter.setTabLayoutForUser(mTabLayout);

            mViewPager.setAdapter(mUserPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);

        } else {
            mUserPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user, menu);

        for (int i = 0; i < menu.size(); i++) {

            MenuItem menuItem = menu.getItem(i);

            // The signed-in user's own profile keeps the feed bell and hides follow; another
            // user's profile hides feed and settings.
            if (SessionManager.isCurrentUser(mUserId)) {

                if (menuItem.getItemId() == R.id.action_activity_feed) {
                    // The feed item uses a custom action view, so its clicks go through this
                    // listener instead of onOptionsItemSelected, where that case does nothing.
                    mUnreadIcon = menuItem.getActionView();
                    if (mUnreadIcon != null) {
                        mUnreadIcon.setOnClickListener(v -> {
                            Intent activityFeedIntent = new Intent(this, ActivityFeedActivity.class);
                            startActivityForResult(activityFeedIntent, REQUEST_SHOW_ACTIVITY_FEED);
                        });
                    }
                } else if (menuItem.getItemId() == R.id.nav_follow) {
                    menuItem.setVisible(false);
                }

            } else {
                if (menuItem.getItemId() == R.id.action_activity_feed) {
                    menuItem.setVisible(false);
                }
                if (menuItem.getItemId() == R.id.nav_settings) {
                    menuItem.setVisible(false);
                }
            }
        }
        // Stored after filtering so updateOtherUserMenuIcon can set the follow icon later; if a
        // profile has already arrived, it is applied now.
        mMenu = menu;

        if (mUserResponse != null) {
            updateOtherUserMenuIcon(mUserResponse);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow just closes this screen.
                finish();
                break;
            case R.id.action_activity_feed:
                break;
            case R.id.nav_settings:
                Intent settingsIntent = new Intent(this, SettingsPageActivity.class);
                startActivityForResult(settingsIntent,REQUEST_SHOW_SETTINGS_PAGE);
                break;
            case R.id.nav_follow:
                // The reply is the signed-in user (CurrentUserCallback stores it as such), so the
                // follow icon is redrawn from this profile fetched again, not toggled locally; a
                // failure leaves it unchanged.
                mAPIService.followOrUnfollow(mUserId, "", new CurrentUserCallback() {
                    @Override
                    public void success(UserResponse response) {
                        getUser(mUserId);
                    }

                    @Override
                    public void failure(ErrorResponse errorResponse) {

                    }
                });
                result = false;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The session listener is removed so it no longer calls into this destroyed activity, and
        // the error dialog is closed so it is not left showing.
        mLevelProgress.clearAnimation();
        SessionManager.getInstance().removeUserResponseListener(this);
        if ( mErrorDialog != null && mErrorDialog.isShowing()){
            mErrorDialog.dismiss();
        }
    }

    final void handleError(Throwable throwable) {
        // Server errors show their response and a null body shows the generic message; any other
        // throwable shows nothing.
        if (throwable instanceof ErrorResponseException) {
            Log.Toast(getApplicationContext(), ((ErrorResponseException) throwable).getErrorResponse());
        } else if (throwable instanceof NullPointerException) {
            Log.Toast(getApplicationContext(), getString(R.string.undefined_error));
        }
    }

    private void updateUnreadIcon(int unreadCount){
        // Only the signed-in user's screen has the bell; a count of 3 shows the unread bell with
        // text 3, while zero or less shows the plain bell with no text.
        if(SessionManager.isCurrentUser(mUserId)) {
            ImageView bell = (ImageView) mUnreadIcon.findViewById(R.id.bell);
            TextView text = (TextView) mUnreadIcon.findViewById(R.id.badge_text);

            if (unreadCount > 0) {
                bell.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nav_notifications_unread));
                text.setText(Integer.toString(unreadCount));
            } else {
                bell.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nav_notifications));
                text.setText("");
            }
        }
    }

    /**
     * Writes on the io scheduler and returns at once; the subscriber only logs completion. Being
     * static, the write captures no reference to the activity.
     */
    private static void cacheUserResponse(UserResponse userResponse) {

        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                FileManager.getInstance().writeCalledModel(String.format(FILENAME_USER_PREFIX, userResponse.getProperties().getUuid()), userResponse);
                // Skips emitting when unsubscribed; the file has already been written by then.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    Log.log("done");
                });
    }

    /**
     * Reads on the io scheduler and delivers on the main thread, so the subscriber in initUser may
     * touch views.
     */
    private static Observable<UserResponse> getCachedUserResponse(final String uuid) {

        return Observable.create(new Observable.OnSubscribe<UserResponse>() {
            @Override
            public void call(Subscriber<? super UserResponse> subscriber) {

                UserResponse userResponse = FileManager.getInstance().readCalledModel(String.format(FILENAME_USER_PREFIX, uuid));

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(userResponse);
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    @Override
    public void onUserClick(View view, UserProperties userProperties) {
        // Tapping a user in a list opens that user's profile.
        OtherUserActivity.startUserActivity(this, userProperties.getUuid());

    }

    @Override
    public void onPredictionChange(PredictionsResponse.PredictionEntity prediction) {

    }

    @Override
    public void onOnePredictionClicked(OneTouchPOJO oneTouchPrediction, int position) {
        Log.log("onOnePredictionClicked");

    }

    @Override
    public void onPredictionClicked(PredictionsResponse.PredictionEntity prediction) {
        PredictionActivity.startPredictionActivity(this, prediction);
    }

    public interface CountChangeListener {
        void onCountChange(int countChange);
    }

    @Override
    public void onUserResponse(UserResponse userResponse) {
        // Session pushes apply only while this screen shows the signed-in user, and they go
        // straight to setUserData, bypassing populateUI's equality check and the adapter.
        if (SessionManager.isCurrentUser(mUserId)) {
            setUserData(userResponse);
        }
    }
}
