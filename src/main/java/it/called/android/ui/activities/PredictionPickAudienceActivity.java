/*
 * Screen where the user reviews a new prediction over its background image, chooses whether to
 * also share it to Facebook and Twitter, and posts it. onCreate reads the prediction from the
 * launching intent, binds views, and wires the footer click to a multipart upload that runs on a
 * background thread. The Facebook and Twitter switches set the share flags only after a sign-in
 * succeeds, and the flags are read when the request body is built. A 201 response ends the
 * activity with RESULT_OK; back or up ends it with RESULT_CANCELED.
 */
package it.called.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.api.CurrentUserCallback;
import it.called.android.api.HeaderAppender;
import it.called.android.managers.FacebookManager;
import it.called.android.managers.TwitterManager;
import it.called.android.models.ErrorResponse;
import it.called.android.models.UserResponse;
import it.called.android.models.pojos.Prediction;
import it.called.android.ui.interfaces.OkHttpCallBack;
import it.called.android.utils.Log;
import it.called.android.utils.MixPanelEvents;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit.RetrofitError;

import twitter4j.User;

public class PredictionPickAudienceActivity extends CalledBaseActivity
{

	/**
	 * These fields are null until ButterKnife.bind runs in onCreate, after setContentView.
	 */
	@Bind(R.id.action_box_text) TextView mActionText;
	@Bind(R.id.footerActionBox) View mFooterBox;
	@Bind(R.id.chevron) ImageView mChevron;
	@Bind(R.id.switchFacebook) SwitchCompat mSwitchFacebook;
	@Bind(R.id.switchCalledIt) SwitchCompat mSwitchCalledIt;
	@Bind(R.id.FacebookSwitchRoot) View mFacebookRow;
	@Bind(R.id.TwitterSwitchRoot) View mTwitterRow;
	@Bind(R.id.switchTwitter) SwitchCompat mSwitchTwitter;

	@Bind(R.id.toolbar) Toolbar mToolbar;
	@Bind(R.id.predictionText) TextView mPredictionText;
	@Bind(R.id.backgroundImage) ImageView mBackgroundImage;

	/**
	 * The prediction travels as a serializable extra under INTENT_EXTRA_PREDICTION, and
	 * handleIntent reads it back under the same key.
	 */
	public static Intent newIntent(Context callingActivity, Prediction prediction)
	{
		Intent intent = new Intent(callingActivity, PredictionPickAudienceActivity.class);
		intent.putExtra(INTENT_EXTRA_PREDICTION, prediction);
		return intent;
	}
	private static final String INTENT_EXTRA_PREDICTION = "INTENT_EXTRA_PREDICTION";

	/**
	 * Set by Injector.inject in onCreate; the upload uses both, and it can only start after
	 * onCreate has wired the footer click.
	 */
	@Inject OkHttpClient mOkHttp;
	@Inject HeaderAppender mHeaderAppender;
	/**
	 * Only handleIntent assigns this, and onCreate dereferences it right away, so the launching
	 * intent has to carry the extra.
	 */
	private Prediction mPrediction;
	/**
	 * These flags are written by the switch handlers, sometimes from sign-in callbacks, and are
	 * read on the upload's background thread when the form is built and again afterward for
	 * analytics.
	 */
	private boolean mShareWithFacebook;
	private boolean mShareWithTwitter;

	public PredictionPickAudienceActivity()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_prediction);
		// Injection and binding come after setContentView, because ButterKnife can only find views
		// that the layout has already inflated.
		Injector.inject(this);
		ButterKnife.bind(this);
		mToolbar.setTitle("Review and Share");
		mToolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
		mToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),
				R.color.transparent));
		setSupportActionBar(mToolbar);

		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		// Must run before the mPrediction reads below, which need the prediction from the intent.
		handleIntent(getIntent());

		int black60PercentTransparency = ContextCompat.getColor(getApplicationContext(),
				R.color.black_60_percent_transparency);
		// SRC_ATOP draws the translucent black only over the image's own pixels, which darkens the
		// photo so the white prediction text stays readable.
		PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(black60PercentTransparency,
				PorterDuff.Mode.SRC_ATOP);
		mBackgroundImage.setColorFilter(porterDuffColorFilter);
		Uri uri = Uri.parse(mPrediction.mImageUri);
		mBackgroundImage.setImageURI(uri);
		mPredictionText.setText(mPrediction.mMessage);
		mActionText.setText("Make Prediction");
		mChevron.setVisibility(View.GONE);
		// The user cannot toggle this switch; whatever state the layout gives it stays as it is.
		mSwitchCalledIt.setClickable(false);
		// The upload reads the image from the URI's path component, treated as a local file.
		final File file = new File(uri.getPath());

		// A click shows the progress dialog and moves the blocking OkHttp call onto AsyncTask's
		// background executor. The callbacks are therefore invoked on that background thread, and
		// each one posts to the main looper before it touches the UI.
		mFooterBox.setOnClickListener(view ->
		{
			showProgressDialog();
			AsyncTask.execute(() -> doRequestWithOkHttp(file, new OkHttpCallBack()
			{
				@Override
				public void onSuccess()
				{
					new Handler(Looper.getMainLooper()).post(() ->
					{
						dismissProgressDialog();
						// The user may have left during the request, so the result is set and the
						// activity finished only if it is not already finishing.
						if (!isFinishing())
						{
							setResult(Activity.RESULT_OK);
							finish();
						}
					});
				}

				@Override
				public void onError()
				{
					new Handler(Looper.getMainLooper()).post(() ->
					{
						Toast.makeText(getApplicationContext(), "Failed to create prediction",
								Toast.LENGTH_SHORT)
								.show();
						dismissProgressDialog();
					});
				}
			}));
		});

		// Tapping a whole row toggles its switch, which fires that switch's checked-change handler
		// just as a direct tap would.
		mFacebookRow.setOnClickListener(view -> mSwitchFacebook.toggle());
		mTwitterRow.setOnClickListener(view -> mSwitchTwitter.toggle());
		// The handlers sign in when a switch becomes checked, and clear its share flag when it is
		// unchecked.
		mSwitchFacebook.setOnCheckedChangeListener((buttonView, isChecked) -> onFacebookCheckedChanged(buttonView, isChecked));
		mSwitchTwitter.setOnCheckedChangeListener((buttonView, isChecked) -> onTwitterCheckedChanged(buttonView, isChecked));
	}

	private RequestBody getRequestBody(File file)
	{
		// The channels are joined with commas, so for example channels "sports" and "music" become
		// "sports,music".
		String categories = TextUtils.join(",", mPrediction.mChannels);

		// The form has five parts: the JPEG file under its own name, the message, the two share
		// flags written as "true" or "false", and the interests list.
		return new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file", file.getName(),
						RequestBody.create(MediaType.parse("image/jpeg"), file))
				.addFormDataPart("prediction", mPrediction.mMessage)
				.addFormDataPart("sharetofacebook", Boolean.toString(mShareWithFacebook))
				.addFormDataPart("sharetotwitter", Boolean.toString(mShareWithTwitter))
				.addFormDataPart("interests", categories)
				.build();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = true;
		switch (item.getItemId())
		{
			case android.R.id.home:
				// The Up button ends the screen exactly like back, with RESULT_CANCELED.
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	@Override
	public void onBackPressed()
	{
		// super is not called; the activity sets the canceled result itself and then finishes.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	//=============================================================================================================================
	//  okHttp Code
	//=============================================================================================================================
	private void doRequestWithOkHttp(File file, OkHttpCallBack callBack)
	{
		RequestBody body = getRequestBody(file);

		Request.Builder builder = new Request.Builder().url(
				"https://api.service.example/api/" + getApplicationContext().getString(R.string.api_version) + "/predictions")
				.post(body);

		// The HeaderAppender adds its headers to the builder before the request is built, so every
		// header ends up on this POST.
		mHeaderAppender.appendHeaders(getApplicationContext(), builder);

		try
		{
			Response response = mOkHttp.newCall(builder.build()).execute();

			Log.i(response.message());
			// The body is never read, and closing it releases the connection before the status
			// code is checked.
			response.body().close();
			if (response.code() == 201)
			{
				// onSuccess only posts work to the main thread, so the analytics event below is
				// tracked on this background thread.
				callBack.onSuccess();
				// Only one share event is tracked: if both flags are set, Facebook is recorded and
				// Twitter is not.
				if (mShareWithFacebook)
				{
					MixPanelEvents.track(getApplication(), MixPanelEvents.SHARE_PREDICTION, MixPanelEvents.buildProperty(MixPanelEvents.SERVICE, "Facebook"));
				}
				else if (mShareWithTwitter)
				{
					MixPanelEvents.track(getApplication(), MixPanelEvents.SHARE_PREDICTION, MixPanelEvents.buildProperty(MixPanelEvents.SERVICE, "Twitter"));
				}
				else
				{
					MixPanelEvents.track(getApplication(), MixPanelEvents.SHARE_PREDICTION);
				}

			}
			else
			{
				callBack.onError();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			callBack.onError();
		}
	}

	//=============================================================================================================================
	//  Utils
	//=============================================================================================================================

	public String getFileName(Uri uri)
	{
		String result = null;
		if (uri.getScheme().equals("content"))
		{
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				}
				cursor.close();
			}
		}
		if (result == null)
		{
			result = uri.getPath();
			int cut = result.lastIndexOf('/');
			if (cut != -1)
			{
				result = result.substring(cut + 1);
			}
		}
		return result;
	}

	//=============================================================================================================================
	//  Facebook Stuff
	//=============================================================================================================================
	final void onFacebookCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (isChecked)
		{
			FacebookManager
					.INSTANCE
					.facebookUserService()
					.subscribe(facebookUser -> {mShareWithFacebook = true;}, // user is already logged in
							throwable -> FacebookManager.INSTANCE.logIn(PredictionPickAudienceActivity.this)
									.subscribe(loginResult -> // success callback
									{
										mShareWithFacebook = true;
										updateFbToken(loginResult);
									}, error -> Log.error(error) // error callback
									));
		}
		else
		{
			mShareWithFacebook = false;
		}
	}

	/**
	 * When checked, a valid session updates the token and sets the flag. Otherwise the handler
	 * subscribes to userService and then starts logIn. A user emitted there updates the token and
	 * sets the flag, while an error shows a toast and clears the flag.
	 */
	final void onTwitterCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (isChecked)
		{
			TwitterManager.INSTANCE.checkSessionService()
					.subscribe(user ->
					{
						updateTwitterToken();
						mShareWithTwitter = true;
					}, throwable ->
					{
						TwitterManager.INSTANCE.userService()
								.subscribe(user ->
								{
									updateTwitterToken();
									mShareWithTwitter = true;
								}, error ->
								{
									Log.error("blublu", error);
									Toast.makeText(PredictionPickAudienceActivity.this, "error loggin in to twitter", Toast.LENGTH_LONG).show();
									mShareWithTwitter = false;
								});
						TwitterManager.INSTANCE.logIn(PredictionPickAudienceActivity.this);
					});
		}
		else
		{
			mShareWithTwitter = false;
		}
	}

	private void updateTwitterToken()
	{
		// There must be a current Twitter user, since its access token secret is read here.
		// Failures are shown as a toast.
		mAPIService.updateTwitterToken(TwitterManager.INSTANCE.getTwitterToken(),
				TwitterManager.INSTANCE.getTwitterUser().getAccessToken().getTokenSecret(),
				new retrofit.Callback<Object>()
				{
					@Override
					public void success(Object o, retrofit.client.Response response)
					{
						// Success only logs the response body; no state is changed.
						Log.log("blublu", o);
					}

					@Override
					public void failure(RetrofitError error)
					{
						Log.log("blublu", error.getLocalizedMessage());
						Toast.makeText(getApplicationContext(),
								"error updating twitter token " + error.getLocalizedMessage(),
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Sends the Facebook access token to the backend. On success it fetches the current user
	 * again, but both of that call's callbacks are empty, so the result is not used.
	 */
	private void updateFbToken(FacebookManager.FacebookResponseWrapper fbResponseWrapper)
	{
		mAPIService.updateFacebookToken(fbResponseWrapper.getLoginResult().getAccessToken().getToken(),
				new CurrentUserCallback()
				{
					@Override
					public void success(UserResponse userResponse)
					{
						mAPIService.getCurrentUser(new CurrentUserCallback()
						{
							@Override
							public void success(UserResponse userResponse)
							{
							}

							@Override
							public void failure(ErrorResponse errorResponse)
							{
							}
						});
					}

					@Override
					public void failure(ErrorResponse errorResponse)
					{
						Log.log("blublu", errorResponse);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.log("onActivityResult");
		// Passes activity results to Facebook's callback manager, which is how the result of the
		// logIn started in onFacebookCheckedChanged comes back.
		FacebookManager.INSTANCE.getCallbackManager().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// A new intent is handled before super.onNewIntent, through the same path as the launching
		// intent.
		handleIntent(intent);
		super.onNewIntent(intent);
	}

	//=============================================================================================================================
	//  Twitter Stuff
	//=============================================================================================================================

	private void handleIntent(Intent intent)
	{
		// The prediction is replaced only when the intent carries one, so an intent without the
		// extra keeps the current prediction.
		if (null != intent.getSerializableExtra(INTENT_EXTRA_PREDICTION))
			mPrediction = (Prediction) intent.getSerializableExtra(INTENT_EXTRA_PREDICTION);
		// Every intent goes to TwitterManager, whether or not it carries a prediction.
		TwitterManager.INSTANCE.handleIntent(intent);
	}
}
