/*
 * Counts the unread activity entries in a feed response and pushes that count to the badge icon;
 * subclasses still implement the failure handler inherited from BaseCallback.
 */
package it.called.android.api;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;

import it.called.android.models.ActivityResponse;
import it.called.android.models.EntityActivity;
import it.called.android.ui.views.BadgeImageView;

import java.util.List;

import retrofit.client.Response;

public abstract class ActivityFeedCallback extends BaseCallback<ActivityResponse> {

    private Context mContext;

    public ActivityFeedCallback(Context context, CoordinatorLayout coordinatorLayout, Runnable retryNoConnection) {
        super(coordinatorLayout, retryNoConnection);
        // The application context is kept so the callback, which may outlive the screen that
        // created it, holds no activity reference.
        mContext = context.getApplicationContext();
    }

    public ActivityFeedCallback(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void success(ActivityResponse activityResponse, Response response) {
        List<EntityActivity> activityList = activityResponse.getEntities();

        int counter = 0;
        // Each entity with its unread flag set adds one; three entries with two unread give a
        // badge of 2.
        for (EntityActivity entityActivity : activityList) {
            if (entityActivity.getProperties().getUnread()) {
                counter++;
            }
        }

        BadgeImageView.updateBadge(mContext, counter);
    }

}
