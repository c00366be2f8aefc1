/*
 * Shows a user's picture with a notification count badge and a verified badge on top of it. The
 * count arrives by local broadcast: updateBadge sends it, and the inner receiver passes it to
 * setNumber, which acts only when the view is marked as belonging to the current user. The
 * receiver and a session user listener are registered on attach and removed on detach. User
 * updates from the session reload the picture.
 */
package it.called.android.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.R;
import it.called.android.managers.SessionManager;
import it.called.android.models.UserResponse;
import it.called.android.utils.Log;

public class BadgeImageView extends FrameLayout implements SessionManager.UserResponseListener {
    /**
     * Action name and extra key for the count broadcast; the sender and the receiver must use the
     * same two strings.
     */
    private static final String KEY_EVENT_NAME = "it.called.android.ui.BadgeImageView.KEY_EVENT_NAME";
    private static final String KEY_BADGE_DATA = "it.called.android.ui.BadgeImageView.KEY_BADGE_DATA";

    @Bind(R.id.mainImage)
    CalledImageView mMainImageView;
    @Bind(R.id.mainImageSecondary)
    CalledImageView mMainImageBackView;
    @Bind(R.id.badgeImage)
    CalledImageView mBadgeImageView;
    @Bind(R.id.badgeDownImage)
    CalledImageView mBadgeDownImageView;
    @Bind(R.id.badgeNumber)
    TextView mBadgeNumberTextView;
    @Bind(R.id.badgeImageContainer)
    FrameLayout mBadgeContainer;

    /**
     * Controls both count updates and session user updates. It stays false until setIsCurrentUser
     * is called.
     */
    private boolean mIsCurrentUser = false;

    /**
     * Every registered receiver in the process gets this count. Each view then decides what to do
     * based on its own current-user flag.
     */
    public static void updateBadge(Context context, int number) {
        Intent intent = new Intent(KEY_EVENT_NAME);
        intent.putExtra(KEY_BADGE_DATA, number);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra reads as 0, which hides the count badge on a
            // current-user view.
            int badgeNumber = intent.getIntExtra(KEY_BADGE_DATA, 0);

            setNumber(badgeNumber);
        }
    };

    public BadgeImageView(Context context) {
        super(context);
        initView(context);
    }

    public BadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public BadgeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout into this view and binds the fields, then starts with the count badge
     * hidden. The view is not attached yet, so hiding the badge also removes any receiver
     * registration. When a load fails and no user is set, the default profile drawable is shown
     * instead.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewFromXML = inflater.inflate(R.layout.badge_image_view, this, true);
        ButterKnife.bind(this, viewFromXML);
        setNotificationsBadgeVisibility(false);
        mMainImageView.setFallbackImage(R.drawable.profile_default);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing the receiver before adding it keeps a single registration, since
        // setNotificationsBadgeVisibility may already have registered it.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(KEY_EVENT_NAME));
        // The session listener, which feeds onUserResponse, is handled in the same remove-then-add
        // order.
        SessionManager.getInstance().removeUserResponseListener(this);
        SessionManager.getInstance().addUserResponseListener(this);
    }

    public void setRound(boolean round) {
        mMainImageView.setRound(round);
    }

    public void setImage(String imageUrl) {
        mMainImageView.setImage(imageUrl);
    }

    public void setUser(final UserResponse userResponse) {
        // force makes the main image reload even when the same user is passed in again.
        mMainImageView.setUser(userResponse, true);

        setVerifiedBadgeVisibility(userResponse.getProperties().isVerified());

        // The back image gets the same user 5000 ms later, posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMainImageBackView.setUser(userResponse, true);
            }
        }, 5000);
    }

    public void setImageDrawable(Drawable image) {
        mMainImageView.setImageDrawable(image);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mMainImageView.setImageBitmap(bitmap);
    }

    public void setImageResource(int image) {
        mMainImageView.setImageResource(image);
    }

    /**
     * The work is posted to this view's message queue, so calls from the broadcast receiver or
     * from any thread touch the views on the UI thread.
     */
    public void setNumber(final int number) {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (mIsCurrentUser) {
                    // A positive count shows the badge only if it is hidden, and 0 hides it. Any
                    // other count keeps the current visibility and only updates the text.
                    if ((mBadgeNumberTextView.getVisibility() != View.VISIBLE) && (number > 0)) {
                        setNotificationsBadgeVisibility(true);
                    } else if (number == 0) {
                        setNotificationsBadgeVisibility(false);
                    }
                    // The badge area is sized to half this view's width and height; for example,
                    // 50 by 50 px on a 100 by 100 px view.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBadgeContainer.getLayoutParams();
                    params.height = getHeight() / 2;
                    params.width = getWidth() / 2;
                    mBadgeContainer.setLayoutParams(params);
                    // Text size is half the view height for one digit and a quarter of it for more
                    // digits. At 80 px height, 7 is drawn at 40 px and 42 at 20 px.
                    mBadgeNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getHeight() / ((number < 10) ? 2 : 4));
                    // Counts of 100 or more are shown as 99, which keeps the badge to at most two
                    // digits.
                    mBadgeNumberTextView.setText(String.valueOf((number >= 100) ? 99 : number));
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes both registrations made in onAttachedToWindow.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        SessionManager.getInstance().removeUserResponseListener(this);
    }

    public void setIsCurrentUser(boolean isCurrentUser) {
        this.mIsCurrentUser = isCurrentUser;
    }

    public CalledImageView getBadgeDownImageView() {
        return mBadgeDownImageView;
    }

    public void setVerifiedBadgeVisibility(boolean visibility) {
        // Uses GONE rather than INVISIBLE, so the hidden badge takes up no layout space.
        mBadgeDownImageView.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * Showing the badge registers for count broadcasts. Hiding it unregisters only a view that is
     * not attached, so an attached view still gets the later counts that show it again.
     */
    public void setNotificationsBadgeVisibility(boolean visibility) {
        mBadgeImageView.setVisibility(visibility ? VISIBLE : GONE);
        mBadgeNumberTextView.setVisibility(visibility ? VISIBLE : GONE);
        if (visibility) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                    new IntentFilter(KEY_EVENT_NAME));
        } else if (!ViewCompat.isAttachedToWindow(this)) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        }
    }

    @Override
    public void onUserResponse(UserResponse userResponse) {
        // The update is ignored unless this view is marked as the current user's and the user is
        // non-null.
        if (!mIsCurrentUser || userResponse == null) {
            Log.log("onUserResponse", "not current user");
            return;
        }
        Log.log("onUserResponse", userResponse.getUserImage());
        setUser(userResponse);
    }
}
