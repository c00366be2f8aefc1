/*
 * Screen where the user answers a one-touch prediction question, can attach an image, and can flag
 * sharing to Facebook or Twitter before posting. newIntent packs the question and its list
 * position; onCreate reads them through handleIntent, fills the toolbar and loads the background,
 * and onPostCreate fills the answer list, whose taps set mCurrentSelection. The submit view posts
 * a multipart form on a background thread, and a 201 reply opens the results screen and finishes
 * while asking the polls list to drop the row. mImageUri is written by cropping and by the
 * answer-based image search, and the last value written is what gets uploaded.
 */
package it.called.android.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.called.android.R;
import it.called.android.adapters.AnswersListAdapter;
import it.called.android.api.BingAPIService;
import it.called.android.api.CurrentUserCallback;
import it.called.android.api.HeaderAppender;
import it.called.android.managers.FacebookManager;
import it.called.android.managers.TwitterManager;
import it.called.android.models.ErrorResponse;
import it.called.android.models.OneTouchProperties;
import it.called.android.models.UserResponse;
import it.called.android.models.bing.BingResult;
import it.called.android.models.bing.ImageSearchResponse;
import it.called.android.models.pojos.OneTouchPOJO;
import it.called.android.ui.fragments.ImageChooserDialogFragment;
import it.called.android.ui.fragments.PoolsFragment;
import it.called.android.ui.interfaces.OkHttpCallBack;
import it.called.android.utils.CalledUtils;
import it.called.android.utils.Log;
import it.called.android.utils.MixPanelEvents;
import it.called.android.utils.OneTouchPredictionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

import retrofit.RetrofitError;

public class OneTouchPredictionActivity extends ImagePickerActivity {
  /**
   * Request code matched in onRequestPermissionsResult; results for any other code are ignored
   * there.
   */
  private static final int PERMISSIONS_REQUEST_EXTERNAL_WRITE = 105;
  /**
   * Bundle keys written by newIntent and read back by handleIntent; both sides must use the same
   * strings.
   */
  private static final String INTENT_ARGUMENT_ONE_TOUCH_POJO = "INTENT_ARGUMENT_ONE_TOUCH_POJO";
  private static final String INTENT_ARGUMENT_POSITION = "INTENT_ARGUMENT_POSITION";
  @Bind (R.id.backgroundImage) ImageView mBackgroundImage;

  /**
   * Injected together with mOkHttp and mHeaderAppender; used only for the answer-based image
   * search.
   */
  @Inject BingAPIService mBingApi;

  @Bind (R.id.action_box) View mActionText;
  @Bind (R.id.appBarLayout) LinearLayout mAppLayout;
  @Bind (R.id.toolbarTextHeader) TextView mToolbarTextHeader;
  @Bind (R.id.toolbarText) TextView mToolbarText;
  @Bind (R.id.cameraImageView) View mCameraActionView;
  @Bind (R.id.closeImageView) View mCloseActionView;
  @Bind (R.id.answers) RecyclerView mRecyclerView;
  @Bind (R.id.progressBar) ProgressBar mProgressBar;
  @Bind (R.id.facebookButton) ImageView mFacebookButton;
  @Bind (R.id.twitterButton) ImageView mTwitterButton;
  /**
   * Applied to the background image at the end of onCreate: 0.4 draws it at 40 percent opacity.
   */
  public static final float ONE_TOUCH_PREDICTION_ALPHA_MASK = 0.4f;
  /**
   * Chosen answer text, which stays null until an answer is tapped; the submit view refuses to
   * post while it is empty.
   */
  private String mCurrentSelection;
  /**
   * Set and cleared by the share buttons. Each is sent as a "true" or "false" form field and picks
   * the analytics event after a successful post.
   */
  private boolean mShareWithFacebook;
  private boolean mShareWithTwitter;
  /**
   * Image to upload. It starts as Uri.EMPTY and is replaced either by a crop result in handleCrop
   * or by a saved search bitmap in prePopulateBackgroundImage.
   */
  @Nullable private Uri mImageUri = Uri.EMPTY;
  private OneTouchPOJO mOneTouchPOJO;

  @Inject HeaderAppender mHeaderAppender;
  @Inject OkHttpClient mOkHttp;

  /**
   * Builds the launch intent; position is the row index of this question in the polls list and is
   * later passed to PoolsFragment.sendDeletePoolEvent.
   */
  public static Intent newIntent(
      @NonNull Context context, @NonNull OneTouchPOJO oneTouchProperties, int position) {
    Intent intent = new Intent(context, OneTouchPredictionActivity.class);
    Bundle b = new Bundle();
    b.putSerializable(INTENT_ARGUMENT_ONE_TOUCH_POJO, oneTouchProperties);
    b.putInt(INTENT_ARGUMENT_POSITION, position);
    intent.putExtras(b);
    return intent;
  }

  private AlertDialog mDialog;
  /**
   * Stays -1 when the intent carries no position.
   */
  private int mPosition = -1;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.onetouch_prediction);

    // Views must be bound before any field is touched, and handleIntent must run before anything
    // below reads mOneTouchPOJO.
    ButterKnife.bind(this);
    Intent intent = getIntent();
    handleIntent(intent);
    // The storage permission is only asked at runtime on Android 6.0 and later; a grant makes
    // onRequestPermissionsResult load the background again.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this,
            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
            PERMISSIONS_REQUEST_EXTERNAL_WRITE);
      }
    }

    loadBackgroundImage();
    String channel = mOneTouchPOJO.mProperties.getPrimaryChannel();
    StringBuilder stringBuilder = new StringBuilder(channel);
    // Capitalises only the first letter of the channel for the header, e.g. "sports" becomes
    // "Sports".
    stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));
    mToolbarTextHeader.setText(stringBuilder.toString());

    mToolbarText.setText(mOneTouchPOJO.mProperties.getQuestion());
    mAppLayout.setBackgroundColor(
        CalledUtils.getColorFromHexString(mOneTouchPOJO.mProperties.getColour()));
    // Hides the bar right after loadBackgroundImage showed it; the Picasso target also hides it
    // when the load ends.
    mProgressBar.setVisibility(View.GONE);

    mFacebookButton.setOnClickListener(this::onFacebookButtonPressed);
    mTwitterButton.setOnClickListener(this::onTwitterButtonPressed);
    mCloseActionView.setOnClickListener(v -> finish());
    mCameraActionView.setOnClickListener(v -> showImagesPicker());
    // Submit handler: with no answer it shows a blocking dialog; otherwise it shows progress and
    // runs the upload through AsyncTask.execute, because doRequestWithOkHttp blocks on execute().
    mActionText.setOnClickListener(v -> {
      if (TextUtils.isEmpty(mCurrentSelection)) {
        showStopperDialog("Uh oh...", "You must select an answer before submitting.");
      } else {
        showProgressDialog();
        // The File is taken from mImageUri at tap time, so an image chosen after tapping submit is
        // not sent.
        File imageFile = (mImageUri == null) ? null : new File(mImageUri.getPath());
        AsyncTask.execute(() -> doRequestWithOkHttp(imageFile, mOneTouchPOJO.mProperties.getUuid(),
                mCurrentSelection, new OkHttpCallBack() {
                  // Both callbacks run on the background thread that made the request, not on the
                  // UI thread.
                  @Override public void onSuccess() {
                    dismissProgressDialog();
                    String topic = mOneTouchPOJO.mProperties.getPrimaryChannel();
                    MixPanelEvents.track(getApplication(), MixPanelEvents.QUESTIONS_ANSWERED,
                        MixPanelEvents.buildProperty(MixPanelEvents.TOPIC, topic));
                    startActivity(OneTouchPredictionResultsActivity.newIntent(
                        OneTouchPredictionActivity.this, mOneTouchPOJO));
                    finishAndRefreshPollsList();
                  }

                  @Override public void onError() {
                    Log.log("onError");
                    dismissProgressDialog();
                  }
                }));
      }
    });

    // Both share buttons start with the neutral tint, which the Facebook toggle also restores when
    // sharing is switched off.
    int color = ContextCompat.getColor(getApplicationContext(),R.color.share_buttons_one_prediction);
    mTwitterButton.setColorFilter(color);
    mFacebookButton.setColorFilter(color);
    mBackgroundImage.setAlpha(ONE_TOUCH_PREDICTION_ALPHA_MASK);
  }

  /**
   * Asks the polls list to drop the answered question at mPosition, then closes; with no position
   * the event carries -1.
   */
  private void finishAndRefreshPollsList() {
    Log.blu(mCurrentSelection, mPosition);
    if (mCurrentSelection != null) {
      PoolsFragment.sendDeletePoolEvent(this, mPosition);
    }
    finish();
  }

  /**
   * Loads the question's image through a Target so the progress bar is hidden on both success and
   * failure.
   */
  private void loadBackgroundImage() {
    String imageUrl = OneTouchPredictionUtils.getOneTouchImage(mOneTouchPOJO);
    mProgressBar.setVisibility(View.VISIBLE);
    Target target = new Target() {
      @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        mBackgroundImage.setImageBitmap(bitmap);
        mProgressBar.setVisibility(View.GONE);
      }

      @Override public void onBitmapFailed(Drawable errorDrawable) {
        mProgressBar.setVisibility(View.GONE);
      }

      @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
      }
    };
    // The tag holds the Target after this method returns; a later setTag in
    // prePopulateBackgroundImage replaces it.
    mBackgroundImage.setTag(target);
    Picasso.with(getApplicationContext()).load(imageUrl).into(target);
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      case PERMISSIONS_REQUEST_EXTERNAL_WRITE:
        // An empty grantResults array means the request was interrupted, so only an actual grant
        // triggers a reload.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          loadBackgroundImage();
        }
    }
  }

  /**
   * Builds the multipart form. The "file" part is added only when the file exists, e.g. with no
   * chosen image the form has just answer, sharetofacebook and sharetotwitter.
   */
  private RequestBody getRequestBody(File file, String answer) {
    MultipartBody.Builder builder = new MultipartBody.Builder();
    builder.setType(MultipartBody.FORM);
    if (file != null && file.exists()) {
      builder.addFormDataPart("file", file.getName(),
          RequestBody.create(MediaType.parse("image/jpeg"), file));
    }
    builder.addFormDataPart("answer", answer);
    builder.addFormDataPart("sharetofacebook", Boolean.toString(mShareWithFacebook));
    builder.addFormDataPart("sharetotwitter", Boolean.toString(mShareWithTwitter));
    return builder.build();
  }

  /**
   * Blocking POST to the custom-prediction endpoint for this uuid. The version segment comes from
   * the api_version string resource, and HeaderAppender adds the headers before the call.
   */
  private void doRequestWithOkHttp(File file, String uuid, String answer, OkHttpCallBack callback) {
    RequestBody requestBody = getRequestBody(file, answer);
    String path = "/onetouchpredictions/" + uuid + "/createcustom";
    Request.Builder requestBuilder = new Request.Builder().url(
        "https://api.predictions.example/api/" + getApplicationContext().getString(R.string.api_version)
            + path).post(requestBody);
    mHeaderAppender.appendHeaders(getApplicationContext(), requestBuilder);
    try {
      Response response = mOkHttp.newCall(requestBuilder.build()).execute();
      Log.i(response.message());
      // The body is closed unread, since only the status code is used; closing it releases the
      // connection.
      response.body().close();
      // Only 201 counts as success; any other status, other 2xx codes included, goes to onError.
      if (response.code() == 201) {
        callback.onSuccess();
        // Only one share event is tracked. Facebook wins when both flags are set, e.g. both on
        // gives SERVICE=Facebook only, and neither flag gives the event with no service.
        if (mShareWithFacebook) {
          MixPanelEvents.track(getApplication(), MixPanelEvents.SHARE_PREDICTION,
              MixPanelEvents.buildProperty(MixPanelEvents.SERVICE, "Facebook"));
        } else if (mShareWithTwitter) {
          MixPanelEvents.track(getApplication(), MixPanelEvents.SHARE_PREDICTION,
              MixPanelEvents.buildProperty(MixPanelEvents.SERVICE, "Twitter"));
        } else {
          MixPanelEvents.track(getApplication(), MixPanelEvents.SHARE_PREDICTION);
        }
      } else {
        callback.onError();
      }
    } catch (IOException e) {
      e.printStackTrace();
      callback.onError();
    }
  }

  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Changing the params object in place does not trigger a layout pass, so requestLayout
    // follows.
    mAppLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    mAppLayout.requestLayout();
    mRecyclerView.setHasFixedSize(true);
    RecyclerView.LayoutManager mLayoutManager =
        new LinearLayoutManager(getApplicationContext());
    mRecyclerView.setLayoutManager(mLayoutManager);
    final AnswersListAdapter listAdapter =
        new AnswersListAdapter(
            CalledUtils.getColorFromHexString(mOneTouchPOJO.mProperties.getColour()));
    mRecyclerView.setAdapter(listAdapter);
    listAdapter.setDataset(getAnswers(mOneTouchPOJO));
    // A tap records the answer. When getAnsweristhing is true it also searches for an image
    // matching the answer text, which can replace mImageUri.
    listAdapter.setOnAnswerClickListener(answer -> {
      if (mOneTouchPOJO.mProperties.getAnsweristhing()) {
        prePopulateBackgroundImage(answer);
      }
      mCurrentSelection = answer;
    });
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent result) {
    super.onActivityResult(requestCode, resultCode, result);

    //Getting result from crop image action
    if (requestCode == Crop.REQUEST_CROP) {
      // Crop results set mImageUri; other request codes are left to the superclass.
      handleCrop(resultCode, result);
    }
    // Runs for every result, closing the chooser dialog once the picker or the web search returns.
    dismissDialogFragment();
    // The Facebook callback manager gets every result, so a login started from
    // onFacebookButtonPressed can finish.
    FacebookManager.INSTANCE.getCallbackManager().onActivityResult(requestCode, resultCode, result);
  }

  private void dismissDialogFragment() {
    FragmentManager manager = getSupportFragmentManager();
    Fragment fragment =
        manager.findFragmentByTag(ImageChooserDialogFragment.class.getSimpleName());
    // Dismissed only when shown; the cast holds because the tag is the one showImagesPicker uses.
    if (fragment != null && fragment.isVisible()) {
      DialogFragment dialogFragment = (DialogFragment) fragment;
      dialogFragment.dismiss();
    }
  }

  private void handleCrop(int resultCode, Intent result) {
    // A cancel (neither OK nor error) leaves the current image unchanged.
    if (resultCode == RESULT_OK) {
      mImageUri = Crop.getOutput(result);
      mBackgroundImage.setImageURI(mImageUri);
    } else if (resultCode == Crop.RESULT_ERROR) {
      Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Shows the chooser under its class-name tag, which dismissDialogFragment looks up. The web
   * search and both photo options come back through onActivityResult.
   */
  private void showImagesPicker() {
    FragmentManager fm = getSupportFragmentManager();
    ImageChooserDialogFragment dialogFragment = new ImageChooserDialogFragment();
    dialogFragment.setOnChooserDialogClickListener(
        new ImageChooserDialogFragment.OnChooserDialogClickListener() {
          @Override public void onSearchPhotoClick() {
            startActivityForResult(new Intent(getApplicationContext(), ImageSearchWebActivity.class),
                REQUEST_SEARCH_IMAGE);
          }

          // Gallery and camera both go to the inherited onLoadImageClick.
          @Override public void onMyPhotosClick() {
            onLoadImageClick();
          }

          @Override public void onSnapPhotoClick() {
            onLoadImageClick();
          }
        });
    dialogFragment.show(fm, ImageChooserDialogFragment.class.getSimpleName());
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    clearDialog();
  }

  private void clearDialog() {
    // A dialog that is no longer showing keeps its reference; only a visible one is dismissed and
    // cleared.
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.dismiss();
      mDialog = null;
    }
  }

  /**
   * The dialog is not cancelable, so only Ok closes it. Calling clearDialog first keeps at most
   * one tracked dialog open.
   */
  private void showStopperDialog(String title, String message) {
    clearDialog();
    AlertDialog.Builder
        alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setTitle(title);
    alertDialogBuilder.setMessage(message)
        .setCancelable(false)
        .setPositiveButton("Ok", (dialog, id) -> dialog.dismiss());
    mDialog = alertDialogBuilder.create();
    mDialog.show();
  }

  /**
   * Keeps the non-blank answers in slot order, e.g. answer0 "Yes", answer1 " ", answer2 "No" gives
   * ["Yes", "No"]; with all ten slots blank the list is empty.
   */
  private List<String> getAnswers(OneTouchPOJO pojo) {
    OneTouchProperties properties = pojo.mProperties;
    List<String> answers = new ArrayList<>();
    if (StringUtils.isNoneBlank(properties.getAnswer0())) answers.add(properties.getAnswer0());
    if (StringUtils.isNoneBlank(properties.getAnswer1())) answers.add(properties.getAnswer1());
    if (StringUtils.isNoneBlank(properties.getAnswer2())) answers.add(properties.getAnswer2());
    if (StringUtils.isNoneBlank(properties.getAnswer3())) answers.add(properties.getAnswer3());
    if (StringUtils.isNoneBlank(properties.getAnswer4())) answers.add(properties.getAnswer4());
    if (StringUtils.isNoneBlank(properties.getAnswer5())) answers.add(properties.getAnswer5());
    if (StringUtils.isNoneBlank(properties.getAnswer6())) answers.add(properties.getAnswer6());
    if (StringUtils.isNoneBlank(properties.getAnswer7())) answers.add(properties.getAnswer7());
    if (StringUtils.isNoneBlank(properties.getAnswer8())) answers.add(properties.getAnswer8());
    if (StringUtils.isNoneBlank(properties.getAnswer9())) answers.add(properties.getAnswer9());
    return answers;
  }

  private void prePopulateBackgroundImage(String query) {
    if (!StringUtils.isBlank(query)) {
      mProgressBar.setVisibility(View.VISIBLE);
      // Wraps the query in single quotes, e.g. Paris is sent as 'Paris', together with a
      // medium-size filter.
      mBingApi.search("json", "'" + query + "'", "'Size:Medium'", "",
          new retrofit.Callback<ImageSearchResponse>() {
            @Override public void success(ImageSearchResponse s, retrofit.client.Response response) {
              Log.log(s);
              List<BingResult> results = s.getD().getResults();
              // An empty result list only hides the bar; otherwise the first result's media URL is
              // loaded.
              if (results.isEmpty()) {
                mProgressBar.setVisibility(View.GONE);
              } else {
                String imageUrl = results.get(0).getMediaUrl();
                Picasso.Builder builder = new Picasso.Builder(getApplicationContext());
                builder.listener(new Picasso.Listener() {
                  @Override public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                    Log.log(exception);
                  }
                });
                // Shut down when the load ends, which ends the threads of this fresh instance.
                final Picasso picasso = builder.build();
                Target target = new Target() {
                      @Override public void onBitmapLoaded(Bitmap bitmap,
                          Picasso.LoadedFrom from) {
                        picasso.shutdown();
                        mBackgroundImage.setImageBitmap(bitmap);
                        // The loaded bitmap is saved to storage, and its Uri becomes the image to
                        // upload.
                        mImageUri = CalledUtils.saveImageInStorage(bitmap);
                        mProgressBar.setVisibility(View.GONE);
                      }

                      @Override public void onBitmapFailed(Drawable errorDrawable) {
                        picasso.shutdown();
                        mProgressBar.setVisibility(View.GONE);
                      }

                      @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
                      }
                    };
                // Picasso keeps only a weak reference to a Target. Storing it as the view's tag
                // keeps it alive until the load finishes.
                mBackgroundImage.setTag(target);
                picasso.load(imageUrl).into(target);
              }
            }

            @Override public void failure(RetrofitError error) {
              // A failed search leaves the background and mImageUri as they were.
              mProgressBar.setVisibility(View.GONE);
            }
          });
    }
  }

  private void onTwitterSuccess() {
    mShareWithTwitter = true;
    int color =
        ContextCompat.getColor(getApplicationContext(), R.color.background_twitter_connect_friends);
    mTwitterButton.setColorFilter(color);
  }

  private void onFacebookSuccess() {
    mShareWithFacebook = true;
    int color = ContextCompat.getColor(getApplicationContext(),
        R.color.background_facebook_connect_friends);
    mFacebookButton.setColorFilter(color);
  }

  /**
   * Toggle. When sharing is on, it turns off and the neutral tint comes back. When off, an
   * existing Facebook user enables sharing at once; otherwise a login runs, and on success it
   * enables sharing and sends the new token to the server.
   */
  final void onFacebookButtonPressed(View view) {
    if (mShareWithFacebook) {
      mShareWithFacebook = false;
      int color = ContextCompat.getColor(getApplicationContext(),R.color.share_buttons_one_prediction);
      mFacebookButton.setColorFilter(color);
    } else {
      FacebookManager.INSTANCE.facebookUserService().subscribe(
            user -> onFacebookSuccess(),
          throwable -> FacebookManager.INSTANCE.logIn(this)
              .subscribe(
                  (fbResponseWrapper) -> {
                    onFacebookSuccess();
                    updateFbToken(fbResponseWrapper);
                  },
                  error -> Log.error(error)
              ));
    }
  }

  /**
   * Toggle. Turning off removes the tint. Turning on checks for a Twitter session: with one,
   * sharing is enabled and the token uploaded; without one, it subscribes to userService first and
   * then starts the login.
   */
  final void onTwitterButtonPressed(View view) {
    if (mShareWithTwitter) {
      mShareWithTwitter = false;
      mTwitterButton.setColorFilter(null);
    } else {
      int color = ContextCompat.getColor(getApplicationContext(), R.color.share_buttons_one_prediction);
      mTwitterButton.setColorFilter(color);

      TwitterManager.INSTANCE.checkSessionService().subscribe(
          user -> {
            onTwitterSuccess();
            updateTwitterToken();
          },
          throwable -> {
            TwitterManager.INSTANCE.userService()
                .subscribe(
                    user -> {
                      onTwitterSuccess();
                      updateTwitterToken();
                    },
                    error -> {
                      Log.error("blublu", error);
                      Toast.makeText(this,"error loggin in to twitter",Toast.LENGTH_LONG);
                    });
            TwitterManager.INSTANCE.logIn(this);
          });
    }
  }

  /**
   * Sends the Twitter token and secret through the inherited mAPIService; success is only logged,
   * and a failure is shown in a toast.
   */
  private void updateTwitterToken() {
    mAPIService.updateTwitterToken(
        TwitterManager.INSTANCE.getTwitterToken(),
        TwitterManager.INSTANCE.getTwitterUser().getAccessToken().getTokenSecret(),
        new retrofit.Callback<Object>() {
          @Override public void success(Object o, retrofit.client.Response response) {
            Log.log(o);
          }

          @Override public void failure(RetrofitError error) {
            Log.error(error.getLocalizedMessage());
            Toast.makeText(getApplicationContext(),
                "error updating twitter token " + error.getLocalizedMessage(),
                Toast.LENGTH_LONG).show();
          }
        });
  }

  /**
   * Uploads the Facebook access token from the login result, then on success requests the current
   * user again; that reply is not used here.
   */
  private void updateFbToken(FacebookManager.FacebookResponseWrapper facebookResponseWrapper) {
    mAPIService.updateFacebookToken(
        facebookResponseWrapper.getLoginResult().getAccessToken().getToken(),
        new CurrentUserCallback() {

          @Override public void success(UserResponse userResponse) {
            mAPIService.getCurrentUser(new CurrentUserCallback() {
              @Override public void success(UserResponse userResponse) {
              }

              @Override public void failure(ErrorResponse errorResponse) {
              }
            });
          }

          @Override public void failure(ErrorResponse errorResponse) {
            Log.error(errorResponse);
          }
        });
  }

  @Override protected void onNewIntent(Intent intent) {
    // Reads the new extras before calling super.
    handleIntent(intent);
    super.onNewIntent(intent);
  }

  private void handleIntent(Intent intent) {
    // Each extra is read only if present, so a missing key keeps the previous value.
    if (intent.getSerializableExtra(INTENT_ARGUMENT_ONE_TOUCH_POJO) != null)
      mOneTouchPOJO = (OneTouchPOJO) intent.getSerializableExtra(INTENT_ARGUMENT_ONE_TOUCH_POJO);
    // The int position is checked through getSerializableExtra, which returns it boxed as an
    // Integer.
    if (intent.getSerializableExtra(INTENT_ARGUMENT_POSITION) != null)
      mPosition = intent.getIntExtra(INTENT_ARGUMENT_POSITION, -1);

    // Every intent passed here, from onCreate and onNewIntent, is also handed to TwitterManager.
    TwitterManager.INSTANCE.handleIntent(intent);
  }
}
