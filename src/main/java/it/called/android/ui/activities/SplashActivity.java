/*
 * Decides which screen follows the launch screen. onCreate first lets handleIntent forward a
 * Twitter OAuth callback to the activity that TwitterManager names to resume. Otherwise a cached
 * user response goes straight to MainActivity; without one, a Twitter session check is posted
 * after a delay and opens the welcome pager whether it succeeds or fails. The auto-login button
 * cancels that delayed check and runs its own, which opens MainActivity on success. The pending
 * runnable and the two subscriptions are the shared state that onDestroy releases.
 */
package it.called.android.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import it.called.android.R;
import it.called.android.managers.FacebookManager;
import it.called.android.managers.SessionManager;
import it.called.android.managers.TwitterManager;
import it.called.android.utils.Log;
import it.called.android.utils.MixPanelEvents;

import rx.Subscription;
import rx.functions.Action1;

import twitter4j.User;

public class SplashActivity extends CalledBaseActivity {

    /**
     * Nullable because the binder looks this view up as optional; any code using it must allow
     * null.
     */
    @Bind(R.id.fullscreen_content)
    @Nullable
    View mContentView;

    @Bind(R.id.fullscreen_content_controls)
    View mControlsView;

    @Bind(R.id.dummy_button)
    Button mButton;

    @Bind(R.id.dummy_autologin)
    Button mAutoLoginButton;

    /**
     * The Handler is created while the activity is built on the main thread, so the delayed check
     * runs there and may start activities.
     */
    Handler mHandler = new Handler();

    @Bind(R.id.coordinatorLayout)
    CoordinatorLayout mCoordinatorLayout;

    /**
     * Kept so onDestroy can unsubscribe and stop results reaching a finished activity.
     */
    Subscription mFacebookVerifySubscription;
    Subscription mTwitterVerifySubscription;


    /**
     * Both outcomes open the welcome pager; a found session differs only in logging the profile
     * image URL.
     */
    Runnable mTwitterSessionCheckRunnable = () -> {
            mTwitterVerifySubscription = TwitterManager.INSTANCE.checkSessionService().subscribe(
                    user -> {
                        Log.log(user.getBiggerProfileImageURL());
                        startActivity(new Intent(SplashActivity.this, WelcomeScreenSlidePagerActivity.class));
                        finish();
                    },
                    throwable -> {
                        //handle when the TWITTER_CREDENTIALS are not cached
                        startActivity(new Intent(SplashActivity.this, WelcomeScreenSlidePagerActivity.class));
                        finish();
                    });
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        // A handled OAuth callback has already started the next activity and finished this one, so
        // the session checks are skipped.
        if (!handleIntent(getIntent())) {
            if (SessionManager.getInstance().getUserResponse() != null) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            } else {
                // Example: with no cached user, the check runs 1111 ms after creation unless the
                // auto-login click or onDestroy removes it first.
                mHandler.postDelayed(mTwitterSessionCheckRunnable, 1111);
            }
        }

        //mixpanel
        MixPanelEvents.track(getApplication(), MixPanelEvents.APP_OPEN);
    }

    @OnClick(R.id.dummy_autologin)
    void launchDummyAutoLogin(View v) {
        // Removing the pending delayed check stops it from racing this one to open a screen.
        mHandler.removeCallbacks(mTwitterSessionCheckRunnable);
        Action1<Throwable> failed = throwable -> {
            //handle when the TWITTER_CREDENTIALS are not cached
            startActivity(new Intent(SplashActivity.this, WelcomeScreenSlidePagerActivity.class));
            finish();
        };
        // Unlike the delayed check, success here opens MainActivity; only failure falls back to
        // the welcome pager.
        mTwitterVerifySubscription = TwitterManager.INSTANCE.checkSessionService().subscribe(
                user -> {
                    Log.log(user.getBiggerProfileImageURL());
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                },
                failed
                );
        // The Facebook result itself is ignored and a failure is only logged: the Twitter check
        // alone opens the next screen, so only one of them opens.
        mFacebookVerifySubscription = FacebookManager.INSTANCE.facebookUserService().subscribe(
                facebookUser -> {
                },
                Log::error
        );

        // With a cached user response, MainActivity is started here without waiting for the
        // Twitter result.
        if (SessionManager.getInstance().getUserResponse() != null) {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A delayed session check still pending would open the welcome pager from a closed screen.
        mHandler.removeCallbacks(mTwitterSessionCheckRunnable);
        // The Facebook subscription is unsubscribed only while it is still active; the Twitter one
        // is unsubscribed whenever it exists.
        if (mFacebookVerifySubscription != null && !mFacebookVerifySubscription.isUnsubscribed()) {
            mFacebookVerifySubscription.unsubscribe();
        }
        // The null check matters because after a handled intent or a cached user neither check
        // ever ran.
        if (mTwitterVerifySubscription != null) {
            mTwitterVerifySubscription.unsubscribe();
        }
    }

    private boolean handleIntent(Intent intent) {
        boolean socialHandled =false;
        Uri intentData = intent.getData();
        if (intentData != null && intentData.toString().startsWith("oauth://" + getString(R.string.twitter_fallback))) {
            Class clazz = TwitterManager.INSTANCE.getActivityToResume();
            Intent i = new Intent(SplashActivity.this, clazz);
            i.setData(intentData);
            // CLEAR_TOP with SINGLE_TOP brings an existing instance of that activity to the front
            // with the new intent instead of stacking a fresh copy.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
            socialHandled = true;
        }
        return socialHandled;
    }
}
