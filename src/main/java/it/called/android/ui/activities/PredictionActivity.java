/*
 * Shows one prediction, received as a serializable intent extra, together with its card, its
 * comment thread and the actions on it. onCreate reads the extra into mPredictionEntity, and
 * initPrediction wires the screen from it: button visibility, the card's vote and click listeners,
 * and a comment load that feeds the list adapter. Later server replies, from a vote refresh or a
 * call-it, replace mPredictionEntity, and call-it runs initPrediction again. Sending a comment
 * disables the send button until the post fails or the reloaded comments come back. One-touch
 * predictions also fetch extra data for the metrics screen and the channel image.
 */
package it.called.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.adapters.CommentsAdapter;
import it.called.android.api.APIService;
import it.called.android.api.BaseCallback;
import it.called.android.managers.SessionManager;
import it.called.android.models.CommentsResponse;
import it.called.android.models.ErrorResponse;
import it.called.android.models.OneTouchPredictionResponse;
import it.called.android.models.PredictionsResponse;
import it.called.android.models.pojos.OneTouchPOJO;
import it.called.android.ui.fragments.PredictionOverflowFragment;
import it.called.android.ui.views.PredictionCardView;
import it.called.android.utils.Log;
import it.called.android.utils.MixPanelEvents;
import it.called.android.utils.OneTouchPredictionUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PredictionActivity extends CalledBaseActivity implements PredictionOverflowFragment.PredictionOverflowListener {
    /**
     * Extra key under which startPredictionActivity stores the prediction and onCreate reads it
     * back.
     */
    private static final String KEY_EXTRA_PREDICTION = "it.called.android.ui.activities.extra.prediction";
    /**
     * Tag shared by showPredictionOverflowFragment and dismissDialogFragment, so both find the
     * same overflow dialog.
     */
    private static final String PREDICTION_OVERFLOW_FRAGMENT_TAG = "PREDICTION_OVERFLOW_FRAGMENT_TAG";
    /**
     * Request code that a calling Activity receives in onActivityResult when it launched this
     * screen.
     */
    public static final int REQ_CODE_PREDICTION = 324;

    @Bind(R.id.sendCommentButton)
    Button sendCommentButton;
    @Bind(R.id.commentsRecycleView)
    RecyclerView mCommentsRecycleView;
    @Bind(R.id.coordinatorLayout)
    CoordinatorLayout mCoordinator;
    @Bind(R.id.callItButton)
    ImageButton mCallItButton;
    @Bind(R.id.predictionCard)
    PredictionCardView mPredictionCardView;
    @Bind(R.id.addCommentEdit)
    EditText mAddCommentEditText;
    @Bind(R.id.channelImage)
    ImageView mChannelImage;
    @Bind(R.id.see_metrics)
    View mSeeMetrics;

    private CommentsAdapter mCommentsAdapter;
    private PredictionsResponse.PredictionEntity mPredictionEntity;

    private OneTouchPOJO mOneTouchPojo;

    /**
     * From an Activity the screen is started for a result with REQ_CODE_PREDICTION, and any other
     * context starts it plainly with no result. SINGLE_TOP makes a launch while this screen is
     * already on top reuse that instance instead of stacking a copy.
     */
    public static void startPredictionActivity(Context context, PredictionsResponse.PredictionEntity predictionEntity) {
        Intent intent = new Intent(context, PredictionActivity.class);
        intent.putExtra(KEY_EXTRA_PREDICTION, predictionEntity);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQ_CODE_PREDICTION);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void setupBars() {
        // setStatusBarColor exists only from Lollipop on, and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent status flag cleared. Older
        // versions keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.BLACK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prediction);
        // Binding must follow setContentView, because the views are looked up in that layout, and
        // must come before any use of the bound fields below.
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // A transparent colour with SRC_IN tints the edit text's background drawable away, which
        // hides its underline.
        mAddCommentEditText.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
        mPredictionCardView.removeCardRadius();

        final Intent intent = getIntent();
        // initPrediction runs only when the extra is present; without it the card, buttons and
        // comments are never set up.
        if (intent.hasExtra(KEY_EXTRA_PREDICTION)) {
            mPredictionEntity = (PredictionsResponse.PredictionEntity) intent.getSerializableExtra(KEY_EXTRA_PREDICTION);
            initPrediction();
        }

        mAddCommentEditText.setTextColor(Color.BLACK);
        mAddCommentEditText.setHintTextColor(getResources().getColor(R.color.black_overlay));
    }

    /**
     * Compares the prediction's user field with the uuid of the logged-in user held by
     * SessionManager.
     */
    private boolean isUserOwningThePrediction() {
        return mPredictionEntity.getProperties().getUser()
                                .equals(SessionManager.getInstance()
                                                      .getUserResponse()
                                                      .getProperties()
                                                      .getUuid());
    }

    private boolean isOneTouchPrediction(@NonNull PredictionsResponse.PredictionEntity predictionEntity) {
        // True when the one-touch uuid is not null, not empty and not whitespace only.
        return StringUtils.isNoneBlank(predictionEntity.getProperties().getOtpuuid());
    }

    private void initPrediction() {
        // Only the owner of an ordinary prediction sees the call-it button, until it is called.
        // One-touch predictions never show it.
        if (isUserOwningThePrediction() && !isOneTouchPrediction(mPredictionEntity)
                && !mPredictionEntity.getProperties().isCalledit()) {
            mCallItButton.setVisibility(View.VISIBLE);
        } else {
            mCallItButton.setVisibility(View.GONE);
        }

        // One-touch predictions show the metrics link and fetch their one-touch data in the
        // background, for the channel image and the metrics screen.
        if (isOneTouchPrediction(mPredictionEntity)) {
            mSeeMetrics.setVisibility(View.VISIBLE);
            requestOneTouchPrediction(mPredictionEntity.getProperties().getOtpuuid());
        } else {
            mSeeMetrics.setVisibility(View.GONE);
        }
        mPredictionCardView.setPredictionEntity(mPredictionEntity);
        // An upvote posts a good call with an empty second argument; on success the prediction is
        // fetched again so the card shows its new state. Failures are ignored.
        mPredictionCardView.setUpVoteClickListener(() -> Injector.get(APIService.class).putGoodCallPrediction(mPredictionEntity.getProperties().getUuid(), "", new BaseCallback() {
            @Override
            public void failure(ErrorResponse errorResponse) {
            }

            @Override
            public void success(Object predictionEntity, Response response) {
                updateCurrentPrediction(mPredictionEntity, mPredictionCardView);
            }
        }));
        // Tapping the card relaunches this screen with the current entity; the isFinishing check
        // keeps a closing screen from starting it.
        mPredictionCardView.setPredictionClickListener(predictionEntity -> {
            if (!isFinishing()) {
                PredictionActivity.startPredictionActivity(this, mPredictionEntity);
            }
        });
        mPredictionCardView.setDownVoteClickListener(() -> Injector.get(APIService.class).putBadCallPrediction(mPredictionEntity.getProperties().getUuid(), "", new BaseCallback() {
            @Override
            public void failure(ErrorResponse errorResponse) {
            }

            @Override
            public void success(Object predictionEntity, Response response) {
                updateCurrentPrediction(mPredictionEntity, mPredictionCardView);
            }
        }));

        // setHasFixedSize tells the list that its own size does not change with the adapter
        // contents.
        mCommentsRecycleView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mCommentsRecycleView.setLayoutManager(llm);
        // The Runnable is handed to BaseCallback, together with the coordinator, as the retry
        // action. Because it passes itself again, each retry carries the same retry action.
        retrieveComments(new Runnable() {
            @Override
            public void run() {
                retrieveComments(this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        boolean dismissed = dismissDialogFragment();
        if (!dismissed) {
            super.onBackPressed();
        }
    }

    final void initAddCommentEditText() {
        // Called after each successful comment load. setOnKeyListener replaces the previous
        // listener, so repeated calls do not stack handlers.
        mAddCommentEditText.setOnKeyListener((v, keyCode, event) -> {
            boolean handled = false;
            // Only ACTION_DOWN sends, so a single Enter press does not also send on its key-up
            // event. Like the send button, it does not send again while a post is on its way.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_ENTER) {
                if (sendCommentButton.isEnabled()) {
                    sendComment();
                }
                // Enter is consumed even while sending is disabled, so that key-down never reaches
                // the field as input.
                handled = true;
            }
            return handled;
        });
    }

    private void sendComment() {
        // Disabled first so taps during the request cannot post twice. It is re-enabled here on
        // failure, or by retrieveComments once the reload ends.
        sendCommentButton.setEnabled(false);
        mAPIService.postComment(mPredictionEntity.getProperties().getUuid(), mAddCommentEditText.getText()
                                                                                               .toString(), new retrofit.Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                MixPanelEvents.track(getApplication(), MixPanelEvents.COMMENT_POSTED);
                // Reloads the thread so the new comment appears; that reload is also what
                // re-enables the send button.
                retrieveComments(new Runnable() {
                    @Override
                    public void run() {
                        retrieveComments(this);
                    }
                });
                // The field is cleared and the keyboard hidden only after a successful post, so
                // the text of a failed comment stays in place for another try.
                mAddCommentEditText.setText("");
                IBinder iBinder = mAddCommentEditText.getWindowToken();
                // The window token is null when the field is not attached to a window, and hiding
                // the keyboard is then skipped.
                if (iBinder != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(iBinder, 0);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.error(error);
                MixPanelEvents.track(getApplication(), MixPanelEvents.ERROR_RECEIVED, MixPanelEvents.buildProperty(MixPanelEvents.MESSAGE, error.toString()));
                sendCommentButton.setEnabled(true);
            }
        });
    }

    /**
     * Fetches the prediction by uuid and replaces mPredictionEntity and the card's data only when
     * the reply and its properties are non-null. A failure or an empty reply leaves both as they
     * were.
     */
    private void updateCurrentPrediction(PredictionsResponse.PredictionEntity entity, PredictionCardView predictionCardView) {
        Injector.get(APIService.class).getPredictionById(entity.getProperties().getUuid(), new BaseCallback<PredictionsResponse.PredictionEntity>() {
            @Override
            public void failure(ErrorResponse errorResponse) {

            }

            @Override
            public void success(PredictionsResponse.PredictionEntity predictionEntity, Response response) {
                if (predictionEntity != null && predictionEntity.getProperties() != null) {
                    mPredictionEntity = predictionEntity;
                    predictionCardView.setPredictionEntity(predictionEntity);
                }
            }
        });
    }

    /**
     * Both outcomes re-enable sending: a failure does it at once, and a success does it after the
     * delay below.
     */
    private void retrieveComments(Runnable retryRunnable) {
        mAPIService.getComments(mPredictionEntity.getProperties().getUuid(), new BaseCallback<CommentsResponse>(mCoordinator, retryRunnable) {
            @Override
            public void failure(ErrorResponse errorResponse) {
                sendCommentButton.setEnabled(true);
            }

            @Override
            public void success(CommentsResponse commentsResponse, Response response) {
                // Each successful load replaces the adapter's list and re-attaches the Enter-key
                // handler.
                initAdapter(commentsResponse.getEntities());
                initAddCommentEditText();
                // Re-enable sending a little after the comment list has been refreshed
                new Handler(Looper.getMainLooper()).postDelayed(() -> sendCommentButton.setEnabled(true), 1111L);
            }
        });
    }

    /**
     * Left empty, so any call to set a background picture leaves this screen unchanged.
     */
    @Override
    protected void setMainBackground(@Nullable Drawable backgroundPicture) {
    }

    @OnClick(R.id.see_metrics)
    public void seeMetrics(View view) {
        final Intent intent;
        // mOneTouchPojo stays null until requestOneTouchPrediction succeeds; until then the
        // metrics screen is built from the prediction's own properties.
        if (mOneTouchPojo == null) {
            intent = OneTouchPredictionResultsActivity.newIntent(this, mPredictionEntity.getProperties());
        } else {
            intent = OneTouchPredictionResultsActivity.newIntent(this, mOneTouchPojo);
        }

        startActivity(intent);
    }

    @OnClick(R.id.predictionMenuButton)
    public void predictionMenuButtonClick(View view) {
        showPredictionOverflowFragment();
    }

    @OnClick(R.id.callItButton)
    public void callItButtonClick(View v) {
        // The second argument is sent as an empty string, as it is in the vote calls.
        mAPIService.callItPrediction(mPredictionEntity.getProperties().getUuid(), "", new BaseCallback<PredictionsResponse>() {
            @Override
            public void success(PredictionsResponse predictionsResponse, Response response) {
                // The card shows the called state at once, before any entity from the reply is
                // applied.
                mPredictionCardView.setCalledIt(true);
                if (predictionsResponse != null && predictionsResponse.getEntities() != null
                        && !predictionsResponse.getEntities().isEmpty()
                        && predictionsResponse.getEntities().get(0) != null
                        && predictionsResponse.getEntities().get(0).getProperties() != null) {
                    // Rebuilds from the returned entity, which is marked as called. It reassigns
                    // listeners and reloads comments.
                    mPredictionEntity = predictionsResponse.getEntities().get(0);
                    initPrediction();
                }
            }

            @Override
            public void failure(ErrorResponse errorResponse) {
                // Shows the server's error summary in a toast. Nothing hides the button, so the
                // user can try again.
                Toast.makeText(getApplicationContext(), errorResponse.getProperties().getSummary(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @OnClick(R.id.sendCommentButton)
    public void sendCommentButtonClick(View view) {
        sendComment();
    }

    /**
     * The first call creates and attaches the adapter. Later calls hand it the new list and redraw
     * all rows, so reloads, including those from a repeated initPrediction, keep the same adapter.
     */
    final void initAdapter(List<CommentsResponse.CommentEntity> commentEntities) {
        if (mCommentsAdapter == null) {
            mCommentsAdapter = new CommentsAdapter(commentEntities);
            mCommentsRecycleView.setAdapter(mCommentsAdapter);
        } else {
            mCommentsAdapter.setCommentsEntities(commentEntities);
            mCommentsAdapter.notifyDataSetChanged();
        }
    }

    private void showPredictionOverflowFragment() {
        FragmentManager fm = getSupportFragmentManager();

        // Opens the overflow menu as a dialog under the shared tag, built from the current
        // prediction's properties.
        PredictionOverflowFragment.newInstance(mPredictionEntity.getProperties()).show(fm, PREDICTION_OVERFLOW_FRAGMENT_TAG);
    }

    @Override
    public void onPredictionDeleted() {
        // MainActivity reloads its tabs when this screen comes back, without the deleted prediction.
        dismissDialogFragment();
        finish();
    }

    /**
     * Returns true only when the overflow dialog was found and visible and has now been dismissed.
     * A dialog that is found but not visible is left alone, and back then proceeds normally.
     */
    private boolean dismissDialogFragment() {
        Fragment predictionFragment = getSupportFragmentManager().findFragmentByTag(PREDICTION_OVERFLOW_FRAGMENT_TAG);

        if (predictionFragment != null && predictionFragment.isVisible()) {
            DialogFragment predictionOverflowFragment = (DialogFragment) predictionFragment;
            predictionOverflowFragment.dismiss();

            return true;
        }

        return false;
    }

    private void requestOneTouchPrediction(@NonNull String id) {
        // A failed request is ignored. mOneTouchPojo then stays null, and seeMetrics falls back to
        // the prediction's properties.
        mAPIService.getOneTouchPredictionById(id, new BaseCallback<OneTouchPredictionResponse>() {
            @Override
            public void failure(ErrorResponse errorResponse) {

            }

            @Override
            public void success(OneTouchPredictionResponse results, Response response) {
                Log.log(results);
                // The reply can arrive after the screen has begun finishing; in that case the data
                // is dropped and no image load starts.
                if (!isFinishing()) {
                    mOneTouchPojo = new OneTouchPOJO(results.getProperties(), results.getLinks());

                    // The image URL is derived from the primary channel, and Picasso loads it into
                    // mChannelImage.
                    String imageUrl = OneTouchPredictionUtils.getChannelImage(mOneTouchPojo.mProperties.getPrimaryChannel());
                    Picasso.with(getApplicationContext()).load(imageUrl).into(mChannelImage);
                }
            }
        });
    }
}
