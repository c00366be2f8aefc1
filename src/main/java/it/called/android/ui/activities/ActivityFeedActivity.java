/*
 * Shows the user's activity feed as a vertical list. onCreate binds the views, styles the toolbar
 * and status bar strip, and attaches an adapter. It then subscribes to the session's activity
 * response: the entities fill the adapter, and after that markListActivityReaded is sent to the
 * API. The adapter calls back here on clicks: a prediction click fetches that prediction behind a
 * progress dialog and opens it, and a user click opens that user's screen. Leaving by up or back
 * returns RESULT_OK.
 */
package it.called.android.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.R;
import it.called.android.adapters.ActivityFeedListAdapter;
import it.called.android.api.ActivityFeedCallback;
import it.called.android.api.BaseCallback;
import it.called.android.managers.SessionManager;
import it.called.android.models.ActivityResponse;
import it.called.android.models.EntityActivity;
import it.called.android.models.ErrorResponse;
import it.called.android.models.PredictionsResponse;
import it.called.android.models.PropertiesActivity;
import it.called.android.utils.Log;

import java.util.List;

import retrofit.client.Response;

/**
 * Activty that contains the user activity feed
 */
public class ActivityFeedActivity extends CalledBaseActivity implements ActivityFeedListAdapter.OnActivityFeedListener {

  /**
   * Filled by ButterKnife.bind in onCreate and null before that call.
   */
  @Bind(R.id.toolbar)   Toolbar mToolbar;
  @Bind(R.id.activity_feed_list)   RecyclerView mRecyclerView;
  @Bind(R.id.statusBarView)  View mStatusBarView;

  private ActivityFeedListAdapter mListAdapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feed_activity);
    // Must come after setContentView, because the binder looks the ids up in the inflated layout.
    ButterKnife.bind(this);

    mToolbar.setTitle("Activity Feed");
    mToolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
    mToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.purple));
    mStatusBarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_purple_status_bar));
    // The toolbar must become the action bar before getSupportActionBar can return it; the null
    // check covers the case where it still returns null.
    setSupportActionBar(mToolbar);
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
    }

    // A fixed size lets the RecyclerView skip remeasuring itself when the adapter contents change.
    mRecyclerView.setHasFixedSize(true);
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
    mRecyclerView.setLayoutManager(mLayoutManager);

    mListAdapter = new ActivityFeedListAdapter();
    // Clicks on list rows come back through onPredictionClicked and onUserClicked.
    mListAdapter.setOnActivityFeedListener(this);
    mRecyclerView.setAdapter(mListAdapter);

    // On error the throwable is only logged and the list stays empty; on success the adapter gets
    // the whole entity list at once.
    SessionManager.getInstance()
        .getActivityResponse(this, true)
        .subscribe((ActivityResponse activityResponse) -> {
                     List<EntityActivity> activityList = activityResponse.getEntities();
                     mListAdapter.setDataSet(activityList);
                     // Sent only after the data set has been handed to the adapter; a failure is
                     // only logged and does not affect the list.
                     mAPIService.markListActivityReaded("", new ActivityFeedCallback(getApplicationContext()) {
                       @Override public void failure(ErrorResponse errorResponse) {
                         Log.log(errorResponse);
                       }
                     });
                   }, throwable -> {
                     Log.error(throwable);
                   }
                  );
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Up and back both report RESULT_OK, so the caller sees the same result whichever way the
        // user leaves.
        setResult(Activity.RESULT_OK);
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onBackPressed() {
    setResult(Activity.RESULT_OK);
    finish();
  }

  @Override public void onPredictionClicked(PropertiesActivity propertiesActivity) {
    showProgressDialog();
    mAPIService.getPredictionById(propertiesActivity.getPrediction(), new BaseCallback<PredictionsResponse.PredictionEntity>() {
      @Override public void success(PredictionsResponse.PredictionEntity predictionEntity, Response response) {
        // The response can arrive after the user has left; no activity is started then, but the
        // dialog is still dismissed.
        if (!ActivityFeedActivity.this.isFinishing()) {
          PredictionActivity.startPredictionActivity(ActivityFeedActivity.this, predictionEntity);
        }
        dismissProgressDialog();
      }

      @Override public void failure(ErrorResponse errorResponse) {
        // Dismissed on failure too, so the dialog never stays up after the request ends.
        dismissProgressDialog();
      }
    });
  }

  @Override public void onUserClicked(String userUuid) {
    UserActivity.startUserActivityForResult(this, userUuid, Activity.RESULT_OK);
  }
}
