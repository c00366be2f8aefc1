/*
 * Shows the results of a one-touch prediction: a header with the channel name, question and
 * colour, a background image, and a list of answers. The activity can start from a full
 * OneTouchPOJO, from prediction properties, or from a bare id string, and onCreate follows the
 * first of these that is present. With a POJO it fills the header at once and requests the
 * results. Otherwise it first fetches the prediction by id, builds the POJO from it, sets up the
 * header and adapter, and only then requests the results. Results that arrive while no adapter
 * exists are stored but not shown.
 */
package it.called.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.called.android.R;
import it.called.android.adapters.AnswersResultsListAdapter;
import it.called.android.api.BaseCallback;
import it.called.android.models.AnswerResult;
import it.called.android.models.ErrorResponse;
import it.called.android.models.OneTouchPredictionResponse;
import it.called.android.models.OneTouchPredictionResultsResponse;
import it.called.android.models.OneTouchProperties;
import it.called.android.models.PredictionsResponse;
import it.called.android.models.pojos.OneTouchPOJO;
import it.called.android.utils.CalledUtils;
import it.called.android.utils.Log;
import it.called.android.utils.OneTouchPredictionUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Uses mAPIService from CalledBaseActivity for both network requests.
 */
public class OneTouchPredictionResultsActivity extends CalledBaseActivity {

    /**
     * Each key below carries one of the three start inputs; onCreate checks them in the order
     * POJO, properties, id string.
     */
    private static final String INTENT_ARGUMENT_ONE_TOUCH_POJO = "INTENT_ARGUMENT_ONE_TOUCH_POJO";

    private static final String INTENT_ARGUMENT_PREDICTION_PROPERTIES = "INTENT_ARGUMENT_PREDICTION_PROPERTIES";

    /**
     * Holds a String even though newIntent stores it with putSerializable; getStringExtra reads it
     * back because String is Serializable.
     */
    private static final String INTENT_ARGUMENT_OTPUUID_PREDICTION_ID = "INTENT_ARGUMENT_OTPUUID_PREDICTION_ID";

    @Bind(R.id.appBarLayout)
    LinearLayout mAppLayout;

    @Bind(R.id.answers)
    RecyclerView mRecyclerView;

    @Bind(R.id.progressBar)
    ProgressBar mProgressBar;

    @Bind(R.id.backgroundImage)
    ImageView mBackgroundImage;

    @Bind(R.id.action_box_text)
    TextView mActionText;

    @Bind(R.id.action_box)
    View mActionBox;

    @Bind(R.id.shareButtons)
    View mShareButtons;

    @Bind(R.id.toolbarTextHeader)
    TextView mToolbarTextHeader;

    @Bind(R.id.toolbarText)
    TextView mToolbarText;

    @Bind(R.id.cameraImageView)
    View mCameraActionView;

    @Bind(R.id.closeImageView)
    View mCloseActionView;

    /**
     * Source of the header text and colour. It comes from the intent, or on the two id paths it is
     * set only after the prediction request succeeds.
     */
    private OneTouchPOJO mOneTouchPOJO;

    private PredictionsResponse.PredictionProperties mPredictionProperties;

    @Nullable private AlertDialog mDialog;

    private String mOtpuuidPredictionId;

    /**
     * Last answers received, kept even when no adapter exists yet to show them.
     */
    private List<AnswerResult> mAnswers;

    /**
     * Null until initAdapter runs: in onPostCreate on the POJO path, or in the prediction success
     * callback otherwise.
     */
    private AnswersResultsListAdapter mListAdapter;

    /**
     * Start with a full POJO: the header fills immediately and only the results request is made.
     */
    public static Intent newIntent(@NonNull final Context context, @NonNull final OneTouchPOJO oneTouchProperties) {
        final Intent intent = new Intent(context, OneTouchPredictionResultsActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_ARGUMENT_ONE_TOUCH_POJO, oneTouchProperties);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Start with prediction properties: only their otpuuid is used, to fetch the prediction first.
     */
    public static Intent newIntent(@NonNull final Context context,
            @NonNull final PredictionsResponse.PredictionProperties predictionProperties) {
        final Intent intent = new Intent(context, OneTouchPredictionResultsActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_ARGUMENT_PREDICTION_PROPERTIES, predictionProperties);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Start with a bare prediction id, handled like the properties path.
     */
    public static Intent newIntent(@NonNull final Context context, @NonNull final String otpuuid) {
        final Intent intent = new Intent(context, OneTouchPredictionResultsActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_ARGUMENT_OTPUUID_PREDICTION_ID, otpuuid);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * ButterKnife.bind must follow setContentView because it looks up views in the inflated
     * layout, and initBaseViews then relies on those fields.
     */
    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onetouch_prediction);

        ButterKnife.bind(this);

        final Intent intent = getIntent();

        // noinspection ConstantConditions
        if (intent.hasExtra(INTENT_ARGUMENT_ONE_TOUCH_POJO)) {
            mOneTouchPOJO = (OneTouchPOJO) intent.getSerializableExtra(INTENT_ARGUMENT_ONE_TOUCH_POJO);
        }

        // noinspection ConstantConditions
        if (intent.hasExtra(INTENT_ARGUMENT_PREDICTION_PROPERTIES)) {
            mPredictionProperties =
                    (PredictionsResponse.PredictionProperties) intent.getSerializableExtra(INTENT_ARGUMENT_PREDICTION_PROPERTIES);
        }

        // noinspection ConstantConditions
        if (intent.hasExtra(INTENT_ARGUMENT_OTPUUID_PREDICTION_ID)) {
            mOtpuuidPredictionId = intent.getStringExtra(INTENT_ARGUMENT_OTPUUID_PREDICTION_ID);
        }

        // Base views are set up on every path, even when no extra is present and nothing is
        // requested.
        initBaseViews();

        // If several extras are present, only the first matching branch runs: a POJO wins over
        // properties, which win over the id.
        if (mOneTouchPOJO != null) {
            final OneTouchProperties oneTouchProperties = mOneTouchPOJO.mProperties;
            initViews(oneTouchProperties.getPrimaryChannel(), oneTouchProperties.getColour(),
                    OneTouchPredictionUtils.getOneTouchImage(mOneTouchPOJO));

            doRequestResultsWithOtpuuid(mOneTouchPOJO.mProperties.getUuid());
        }
        else if (mPredictionProperties != null) {
            requestOneTouchPrediction(mPredictionProperties.getOtpuuid());
        }
        else if (mOtpuuidPredictionId != null) {
            requestOneTouchPrediction(mOtpuuidPredictionId);
        }

        // The alpha from OneTouchPredictionActivity is applied on every path, before any image has
        // loaded.
        mBackgroundImage.setAlpha(OneTouchPredictionActivity.ONE_TOUCH_PREDICTION_ALPHA_MASK);
    }

    /**
     * Both the close icon and the action box finish the activity; the camera and share buttons are
     * hidden on this screen.
     */
    private void initBaseViews() {
        mCloseActionView.setOnClickListener(v -> finish());
        mCameraActionView.setVisibility(View.GONE);
        mShareButtons.setVisibility(View.GONE);
        mActionText.setText("Close");
        mActionBox.setOnClickListener(v -> finish());
    }

    /**
     * Capitalises only the first character of primaryChannel; for example, 'sports' becomes
     * 'Sports'. An empty string makes charAt(0) throw. The question is read from mOneTouchPOJO
     * rather than a parameter, so that field must be set before this is called.
     */
    private void initViews(final String primaryChannel, final String color, final String imageUrl) {
        StringBuilder stringBuilder = new StringBuilder(primaryChannel);
        stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));
        mToolbarTextHeader.setText(stringBuilder.toString());
        mToolbarText.setText(mOneTouchPOJO.mProperties.getQuestion());

        mAppLayout.setBackgroundColor(CalledUtils.getColorFromHexString(color));

        // Progress is hidden here; loadBackgroundImage shows it again only when there is a URL to
        // load.
        mProgressBar.setVisibility(View.GONE);

        loadBackgroundImage(imageUrl);
    }

    /**
     * Does nothing for a null, empty or blank URL, which leaves the image view unchanged and the
     * progress bar hidden.
     */
    private void loadBackgroundImage(final String imageUrl) {
        Log.log(imageUrl);
        if (StringUtils.isNoneBlank(imageUrl)) {
            mProgressBar.setVisibility(View.VISIBLE);

            // A fresh Picasso instance for each load means this failure listener only sees this
            // request. It is shut down when the load ends, which ends its threads.
            final Picasso.Builder picassoBuilder = new Picasso.Builder(getApplicationContext());
            picassoBuilder.listener((picasso, uri, exception) -> {
                /**
                 * Called when an image has been prevented from loading.
                 */
                Log.log("onImageLoadFailed: " + android.util.Log.getStackTraceString(exception));
                mProgressBar.post(() -> mProgressBar.setVisibility(View.GONE));
            });
            final Picasso picasso = picassoBuilder.build();

            Target target = new Target() {

                /**
                 * Called when an image has been successfully loaded.
                 */
                @Override public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                    Log.log("onBitmapLoaded");
                    // Shuts this single-use instance down as soon as a result arrives;
                    // onBitmapFailed does the same.
                    picasso.shutdown();
                    // View.post runs the bitmap and progress updates on the UI thread through the
                    // view's message queue.
                    mBackgroundImage.post(() -> {
                        mBackgroundImage.setImageBitmap(bitmap);
                        mProgressBar.setVisibility(View.GONE);
                    });
                }

                /**
                 * Called if there's an error loading the bitmap.
                 */
                @Override public void onBitmapFailed(final Drawable errorDrawable) {
                    Log.log("onBitmapFailed");
                    picasso.shutdown();
                    mProgressBar.post(() -> mProgressBar.setVisibility(View.GONE));
                }

                /**
                 * Called before the bitmap is to be loaded.
                 */
                @Override public void onPrepareLoad(final Drawable placeHolderDrawable) {

                }
            };
            // Keeps a strong reference so the target is not garbage collected during the load
            mBackgroundImage.setTag(target);

            // NO_CACHE makes Picasso skip its disk cache on read, so the image is fetched from the
            // network each time.
            picasso.load(imageUrl)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(target);
        }
    }

    /**
     * Runs after onCreate, so the views are already bound. The app bar is forced to wrap its
     * content and laid out again.
     */
    @Override protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mAppLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mAppLayout.requestLayout();

        // Tells RecyclerView that item changes do not alter its own size.
        mRecyclerView.setHasFixedSize(true);
        final RecyclerView.LayoutManager mLayoutManager =
                new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Only the POJO path has the colour this early; the other paths create the adapter when
        // the prediction arrives.
        if (mOneTouchPOJO != null) {
            initAdapter(CalledUtils.getColorFromHexString(mOneTouchPOJO.mProperties.getColour()));
        }
    }

    /**
     * Each call builds a new adapter with the given colour and attaches it to the list.
     */
    private void initAdapter(final int color) {
        mListAdapter = new AnswersResultsListAdapter(color);
        mRecyclerView.setAdapter(mListAdapter);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        clearDialog();
    }

    /**
     * Dismisses and drops the dialog only if it is showing; a dialog that exists but is hidden
     * keeps its reference.
     */
    private void clearDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    /**
     * Fetches the prediction by id. On failure a toast is shown and the screen keeps only its base
     * views.
     */
    private void requestOneTouchPrediction(final String otpuuid) {
        mAPIService.getOneTouchPredictionById(otpuuid, new BaseCallback<OneTouchPredictionResponse>() {

            @Override public void failure(final ErrorResponse errorResponse) {
                Log.Toast(getApplicationContext(), errorResponse);
            }

            @Override public void success(final OneTouchPredictionResponse results, final Response response) {
                Log.log(results);

                // Skips all view work once the activity is finishing, so no views are touched
                // after finish().
                if (!isFinishing()) {
                    // Rebuilds the POJO from the response so that initViews and later code can
                    // read it just as on the POJO path.
                    mOneTouchPOJO = new OneTouchPOJO(results.getProperties(), results.getLinks());

                    initViews(mOneTouchPOJO.mProperties.getPrimaryChannel(),
                            mOneTouchPOJO.mProperties.getColour(), OneTouchPredictionUtils.getOneTouchImage(mOneTouchPOJO));

                    initAdapter(CalledUtils.getColorFromHexString(mOneTouchPOJO.mProperties.getColour()));

                    // The results request starts after initAdapter, so the adapter is already set
                    // when the answers arrive.
                    doRequestResultsWithOtpuuid(otpuuid);
                }
            }
        });
    }

    /**
     * Requests the answer results for the id and hands them to the adapter when one exists.
     */
    private void doRequestResultsWithOtpuuid(final String otpuuid) {
        mAPIService.getOneTouchPredictionResultsById(otpuuid, new BaseCallback<OneTouchPredictionResultsResponse>() {

            @Override public void failure(final ErrorResponse errorResponse) {
                Log.Toast(getApplicationContext(), errorResponse);
            }

            // Passes Retrofit errors to BaseCallback's own handling unchanged.
            @Override public void failure(final RetrofitError error) {
                super.failure(error);
            }

            @Override public void success(final OneTouchPredictionResultsResponse results, final Response response) {
                Log.log(results);

                if (!isFinishing()) {
                    // mAnswers is updated even when mListAdapter is null, but then nothing is
                    // displayed.
                    mAnswers = results.getProperties().getAnswers();
                    if (mListAdapter != null) {
                        mListAdapter.setDataset(mAnswers);
                    }
                }
            }
        });
    }

}
