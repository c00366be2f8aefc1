/*
 * Predictions list that loads the "feed2" stream without cache and lets other screens remove one
 * item by position through a local broadcast. sendDeletePoolEvent posts the position, and the
 * receiver, registered in onCreate and removed in onDestroy, passes it to removePositionInList.
 * Loading shows progress and fills the adapter on success. On a no-connection error it offers a
 * snackbar that retries the same page.
 */
package it.called.android.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;

import it.called.android.R;
import it.called.android.api.ErrorResponseException;
import it.called.android.utils.CalledUtils;
import it.called.android.utils.Log;

public class PoolsFragment extends PredictionsFragment {

    public static final String KEY_DELETE_POOL_EVENT = "it.called.android.receiver.event.delete.pool";
    public static final String KEY_RECEIVER_POSITION = "it.called.android.receiver.position";

    private BroadcastReceiver mDeletePositionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The -1 default makes intents without the position extra fail the check below;
            // position 0 is still accepted.
            int position = intent.getIntExtra(KEY_RECEIVER_POSITION, -1);
            if (position > -1) {
                Log.blu("receiver", "Got message: ", position);
                removePositionInList(position);
            }
        }
    };

    public static void sendDeletePoolEvent(Context context, int position) {
        Intent intent = new Intent(KEY_DELETE_POOL_EVENT);
        intent.putExtra(KEY_RECEIVER_POSITION, position);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected void init() {
        retrievePredictions(mPage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unregistering first means a second onCreate without onDestroy cannot make this receiver
        // get each event twice.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mDeletePositionReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mDeletePositionReceiver, new IntentFilter(KEY_DELETE_POOL_EVENT));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mDeletePositionReceiver);
        super.onDestroy();
    }

    private void retrievePredictions(int page) {
        showProgress(true);

        // retry(50) resubscribes up to 50 times after an error, so the error handler runs only
        // after 51 failed attempts in all.
        fetchPredictions("feed2", page)
                .retry(50)
                .subscribe(predictionsResponse -> {
                    // A null response or entity list leaves the adapter untouched but still hides
                    // progress.
                    if (predictionsResponse != null && predictionsResponse.getEntities() != null) {
                        initAdapter(predictionsResponse.getEntities());
                    }
                    showProgress(false);
                }, throwable -> {
                    if (throwable instanceof ErrorResponseException) {
                        ErrorResponseException responseException = (ErrorResponseException) throwable;

                        CoordinatorLayout coordinatorLayout = getCoordinatorLayout();

                        // The snackbar needs a no-connection error, a valid activity and a
                        // coordinator layout. Every error, including this one, still falls through
                        // to hiding progress and showing the empty state.
                        if (responseException.getErrorResponse().isNoConnection() &&
                                isActivityValid() && coordinatorLayout != null) {
                            CalledUtils.showConnectionSnackBar(coordinatorLayout, () -> retrievePredictions(page));
                        }
                    }
                    showProgress(false);
                    Log.error(throwable);
                    showEmptyState(true);
                });
    }

    @Override
    protected boolean useCache() {
        return false;
    }

    @Override
    protected void showEmptyState(boolean show) {
        super.showEmptyState(show);
        mPredictionEmptyStateImage.setImageResource(R.drawable.polls_empty);
        mPredictionEmptyStateText.setText("Congrats, you've answered all polls!\nStay tuned for new polls and monthly contests for great prizes.");
    }
}
