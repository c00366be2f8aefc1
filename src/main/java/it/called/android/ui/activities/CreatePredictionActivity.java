/*
 * Lets the user write a prediction, set a background image and pick a reminder date shown as a
 * label, then passes a Prediction to PredictionPickChannelActivity. Typing updates a character
 * counter and, while no image is displayed, may start an image search whose first result is
 * downloaded, saved and used as the background. Picker and cropper results arrive in
 * onActivityResult, where a successful crop sets mImageUri and each result raises the change
 * count. onClickChannelBox checks that an image and text exist before starting the next screen,
 * and a RESULT_OK from that screen closes this one. Back press, home, keyboard back and a refused
 * storage permission each finish with RESULT_CANCELED.
 */
package it.called.android.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.called.android.R;
import it.called.android.api.BingAPIService;
import it.called.android.models.bing.BingResult;
import it.called.android.models.bing.ImageSearchResponse;
import it.called.android.models.pojos.Prediction;
import it.called.android.ui.fragments.ImageChooserDialogFragment;
import it.called.android.ui.views.KeyBoardAlwaysVisibleEditText;
import it.called.android.utils.CalledUtils;
import it.called.android.utils.Log;
import it.called.android.utils.MixPanelEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreatePredictionActivity extends ImagePickerActivity {
    /**
     * Request code for PredictionPickChannelActivity; onActivityResult closes this activity when
     * that request returns RESULT_OK.
     */
    public static final int REQUEST_PREDICTION_PICK_CHANNEL_ACTIVITY = 0x0070;
    private static final String IMAGE_CHOOSER_DIALOG_FRAGMENT_CREATE_PREDICTION_TAG =
            "IMAGE_CHOOSER_DIALOG_FRAGMENT_CREATE_PREDICTION_TAG";

    /**
     * Indexed by the zero-based month the date picker reports, so month 0 gives "Jan" and month 11
     * gives "Dec".
     */
    private static final List<String> months =
            Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec");
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 0x0069;

    @Inject
    BingAPIService mBingApi;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.predictionText)
    KeyBoardAlwaysVisibleEditText mPredictionEdit;
    @Bind(R.id.reminderDate)
    TextView mReminderDate;
    @Bind(R.id.countDown)
    TextView mCountDown;
    @Bind(R.id.backgroundImage)
    ImageView mBackgroundImage;
    @Bind(R.id.action_box_text)
    TextView mActionText;

    /**
     * Uri.EMPTY means no image yet. onClickChannelBox compares against it by identity, so only
     * this untouched initial value blocks Next.
     */
    private Uri mImageUri = Uri.EMPTY;
    /**
     * Set in onCreateOptionsMenu; the image search shows it as a spinner while a fetch runs and
     * hides it when the fetch ends.
     */
    private MenuItem mProgressMenuItem;
    /**
     * The stopper dialog currently shown, kept so that a new one or onDestroy can dismiss it
     * first.
     */
    private AlertDialog mDialog;
    /**
     * Counts cropped results, REQUEST_PICK_IMAGE results and auto-fetched images. It is reported to
     * Mixpanel only when Next passes validation.
     */
    private int mImageChangeCount = 0;
    /**
     * Sets the reminder label from the date dialog. onCreate gives it again to a dialog restored
     * after a rotation, which comes back without it.
     */
    private final DatePickerDialog.OnDateSetListener mOnDateSetListener = (view, year, month, day) -> {

        // The Remove button reports year 0 and day 0, which resets the label. Otherwise month 0
        // with day 5 gives "Jan 5, " followed by the year.
        if (year != 0 && day != 0) {
            mReminderDate.setText(months.get(month) + " " + day + ", " + year);
        } else {
            mReminderDate.setText("Reminder date");
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_prediction);
        // Binding must follow setContentView, because the binder looks up views in this layout and
        // fails on any missing one.
        ButterKnife.bind(this);

        mToolbar.setTitle("I predict that...");
        mToolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        mToolbar.setNavigationIcon(R.drawable.nav_close);
        mToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                R.color.transparent));
        setSupportActionBar(mToolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Starts the counter at zero characters, because no text change has fired yet.
        updateCountDown("");
        mReminderDate.setText("Reminder date");

        // The edit view's keyboard-back callback cancels the screen the same way onBackPressed
        // does.
        mPredictionEdit.setKeyboardBackListener(() -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });

        mPredictionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String query = s.toString();
                updateCountDown(query);
                // Every edit refreshes the counter and may start an image search; the search
                // returns early once an image is displayed.
                prePopulateBackgroundImage(query);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mReminderDate.setOnClickListener(view -> showDatePickerDialog());
        // The restored fragment is found by the same tag showDatePickerDialog uses when it shows
        // the dialog.
        final DatePickerFragment restoredDatePicker = (DatePickerFragment) getSupportFragmentManager()
                .findFragmentByTag(DatePickerFragment.class.getSimpleName());
        if (restoredDatePicker != null) {
            restoredDatePicker.setOnDateSetListener(mOnDateSetListener);
        }

        mActionText.setText("Next");

        int imageColorFilter = ContextCompat.getColor(getApplicationContext(),
                R.color.black_60_percent_transparency);
        // SRC_ATOP tints only the image's own pixels with the semi-transparent black, darkening
        // the background behind the text.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(imageColorFilter, PorterDuff.Mode.SRC_ATOP);
        mBackgroundImage.setColorFilter(colorFilter);

        // The return value is ignored; a refusal is handled later in onRequestPermissionsResult.
        mayRequestWriteExternalPermission();
    }

    @OnClick(R.id.footerActionBox)
    public void onClickChannelBox() {
        // The image check runs first, so with neither an image nor text only the image message
        // appears.
        if (mImageUri == Uri.EMPTY) {
            showStopperDialog("Uh oh...", "Your prediction must contain a background image");
        } else if (TextUtils.isEmpty(mPredictionEdit.getText())) {
            showStopperDialog("Uh oh...", "Type in a prediction first!");
        } else {
            final String predictionText = mPredictionEdit.getText().toString();
            // The prediction takes the typed text, the image uri as a string, the current time and
            // an empty list; the reminder label is not part of it.
            final Prediction prediction = new Prediction(predictionText,
                    mImageUri.toString(),
                    new Date(),
                    new ArrayList<>());

            Intent intent = PredictionPickChannelActivity.newIntent(this, prediction);
            startActivityForResult(intent, REQUEST_PREDICTION_PICK_CHANNEL_ACTIVITY);

            // Mixpanel Tracking
            MixPanelEvents.track(this.getApplication(),
                    MixPanelEvents.IMAGE_CHANGE_COUNT,
                    MixPanelEvents.buildProperty(MixPanelEvents.COUNT, Integer.toString(mImageChangeCount)));

            // The length is the String length in UTF-16 units, so "Rain" is sent as "4".
            MixPanelEvents.track(this.getApplication(),
                    MixPanelEvents.CUSTOM_PREDICTION_CHARACTER_COUNT,
                    MixPanelEvents.buildProperty(MixPanelEvents.COUNT, Integer.toString(predictionText.length())));
        }
    }

    public void showDatePickerDialog() {
        // The tap is tracked before the dialog opens.
        MixPanelEvents.track(this.getApplication(), MixPanelEvents.OPTION_DATE_TAPPED);

        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setOnDateSetListener(mOnDateSetListener);
        // The class's simple name is the tag onCreate searches for to reconnect the listener after
        // a rotation.
        newFragment.show(getSupportFragmentManager(), DatePickerFragment.class.getSimpleName());
    }

    private void updateCountDown(final String s) {
        // Typing "Hello" shows "5/" followed by the max_length_prediction value; this method only
        // displays that limit.
        final String countText = String.valueOf(s.length()) + "/" +
                String.valueOf(getResources().getInteger(R.integer.max_length_prediction));
        mCountDown.setText(countText);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_prediction, menu);

        mProgressMenuItem = menu.findItem(R.id.action_progress);
        // A small ProgressBar replaces the item's action view so the item works as a busy spinner,
        // and it starts hidden.
        mProgressMenuItem.setActionView(new ProgressBar(this, null, android.R.attr.progressBarStyleSmall));
        setVisibilityMenuActionItem(false, mProgressMenuItem);

        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent result) {
        // Called first so that ImagePickerActivity sees every result, including those not handled
        // below.
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);

            // Counted for every crop result, whatever resultCode is.
            mImageChangeCount++;
        }

        if (requestCode == REQUEST_PICK_IMAGE) {
            mImageChangeCount++;
        }

        // Save activity result and close the current activity
        if (requestCode == REQUEST_PREDICTION_PICK_CHANNEL_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // Passes RESULT_OK on to the caller of this activity before closing it.
            setResult(resultCode);
            finish();
        }

        // Close image chooser dialog
        dismissDialogFragment();
    }

    /**
     * Retrieves the DialogFragment reference by the FragmentManager and closes it.
     */
    private void dismissDialogFragment() {
        final Fragment candidate =
                getSupportFragmentManager().findFragmentByTag(IMAGE_CHOOSER_DIALOG_FRAGMENT_CREATE_PREDICTION_TAG);
        // isVisible skips a fragment that is found but not currently shown, so dismiss is called
        // only on a shown chooser.
        if (candidate != null && candidate.isVisible()) {
            final DialogFragment imageChooserDialog = (DialogFragment) candidate;
            imageChooserDialog.dismiss();
        }
    }

    private void handleCrop(final int resultCode,
                            final Intent result) {
        if (resultCode == RESULT_OK) {
            // Only a successful crop replaces mImageUri. A crop error shows its message in a toast
            // and keeps the previous image.
            mImageUri = Crop.getOutput(result);
            mBackgroundImage.setImageURI(mImageUri);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(CreatePredictionActivity.this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case R.id.action_camera:
                showImagesPicker();

                consumed = true;
                break;

            // The toolbar's navigation icon arrives as android.R.id.home and cancels the screen
            // like back.
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                consumed = true;
                break;

            default:
                // Other items go to the superclass, and its answer becomes the return value.
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    private void prePopulateBackgroundImage(final String query) {
        // Any displayed image, chosen or fetched, stops further searches; mImageUri is not checked
        // here.
        if (mBackgroundImage.getDrawable() == null) {
            // "The sun will rise" gives the subject "The sun". "Will it rain" contains no " will "
            // and starts nothing. Only the first match counts, so "A will B will C" gives "A".
            if (query.contains(" will ")) {
                final String onlySubject = query.substring(0, query.indexOf(" will "));
                // A blank subject, as in "  will win", sends no request.
                if (!StringUtils.isBlank(onlySubject)) {
                    // The spinner stays visible until success, an empty result, a failed download
                    // or a network failure hides it.
                    setVisibilityMenuActionItem(true, mProgressMenuItem);

                    // Single quotes are doubled so the subject stays inside the quoted query literal
                    mBingApi.search("json",
                            "'" + onlySubject.replace("'", "''") + "'",
                            "'Size:Medium'",
                            "",
                            new retrofit.Callback<ImageSearchResponse>() {
                                @Override
                                public void success(final ImageSearchResponse s, final Response response) {
                                    Log.log(s);

                                    // Only the first result's media URL is loaded; an empty list
                                    // just hides the spinner and leaves the background empty.
                                    final List<BingResult> results = s.getD().getResults();
                                    if (results.isEmpty()) {
                                        setVisibilityMenuActionItem(false, mProgressMenuItem);
                                    } else {
                                        final Target target = new Target() {
                                                    @Override
                                                    public void onBitmapLoaded(final Bitmap bitmap,
                                                                               final Picasso.LoadedFrom from) {
                                                        mBackgroundImage.setImageBitmap(bitmap);
                                                        // The downloaded bitmap is saved through
                                                        // CalledUtils, and its uri becomes mImageUri, which
                                                        // lets Next proceed.
                                                        mImageUri = CalledUtils.saveImageInStorage(bitmap);
                                                        setVisibilityMenuActionItem(false, mProgressMenuItem);

                                                        // Fetched images count toward mImageChangeCount, as
                                                        // picked and cropped ones do.
                                                        mImageChangeCount++;
                                                    }

                                                    @Override
                                                    public void onBitmapFailed(final Drawable errorDrawable) {
                                                        // A failed download only hides the spinner; the
                                                        // background stays empty, so a later edit can search
                                                        // again.
                                                        setVisibilityMenuActionItem(false, mProgressMenuItem);
                                                    }

                                                    @Override
                                                    public void onPrepareLoad(final Drawable placeHolderDrawable) {
                                                        // Nothing to do here
                                                    }
                                                };
                                        // Picasso keeps only a weak reference to a Target: the
                                        // view's tag keeps this one alive until the load ends.
                                        mBackgroundImage.setTag(target);
                                        Picasso.with(getApplicationContext())
                                                .load(results.get(0).getMediaUrl())
                                                .into(target);
                                    }
                                }

                                @Override
                                public void failure(final RetrofitError error) {
                                    // Network or parsing errors end the same way: the spinner is
                                    // hidden, and the next edit may retry.
                                    setVisibilityMenuActionItem(false, mProgressMenuItem);
                                }
                            });
                }
            }
        }
    }

    private void showImagesPicker() {
        final FragmentManager fm = getSupportFragmentManager();
        // Each call shows a new chooser; its tag lets dismissDialogFragment find it when any
        // activity result arrives.
        final ImageChooserDialogFragment dialogFragment = new ImageChooserDialogFragment();
        dialogFragment.setOnChooserDialogClickListener(new ImageChooserDialogFragment.OnChooserDialogClickListener() {
            @Override
            public void onSearchPhotoClick() {
                // REQUEST_SEARCH_IMAGE comes from the superclass, and its result arrives in
                // onActivityResult.
                startActivityForResult(new Intent(getApplicationContext(), ImageSearchWebActivity.class),
                        REQUEST_SEARCH_IMAGE);
            }

            @Override
            public void onMyPhotosClick() {
                // My photos and Snap photo both go to the superclass's onLoadImageClick.
                onLoadImageClick();
            }

            @Override
            public void onSnapPhotoClick() {
                onLoadImageClick();
            }
        });

        dialogFragment.show(fm, IMAGE_CHOOSER_DIALOG_FRAGMENT_CREATE_PREDICTION_TAG);
    }

    private void clearDialog() {
        // Only a dialog still showing is dismissed and forgotten; one already closed with Ok keeps
        // its reference until replaced.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void showStopperDialog(final String title, final String message) {
        clearDialog();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(title);
        // Not cancelable, so Ok is the only way to close the dialog.
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", (dialog, id) -> dialog.dismiss());

        mDialog = alertDialogBuilder.create();
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a stopper dialog that is still shown when the activity goes away.
        clearDialog();
    }

    /**
     * Showing the item also forces it into the toolbar, and hiding it sets SHOW_AS_ACTION_NEVER as
     * well.
     */
    private static void setVisibilityMenuActionItem(final boolean visible, final MenuItem menuItem) {
        if (visible) {
            menuItem.setVisible(true);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menuItem.setVisible(false);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            // An empty grantResults, as Android gives for an interrupted request, counts as a
            // refusal and closes the screen.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    private boolean mayRequestWriteExternalPermission() {
        // Below Android M the permission is granted at install time, so true is returned without a
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the request is still issued, but a toast is shown and the
            // activity finishes with RESULT_CANCELED right away.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_EXTERNAL_STORAGE);
                Toast.makeText(this,
                        "Writing in the external storage is need to save temporary the background.",
                        Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_CANCELED);
                finish();
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_EXTERNAL_STORAGE);
            }
            // false means a request is pending or the activity is finishing.
            return false;
        }

        return true;
    }

    /**
     * Date dialog that reports every button through one OnDateSetListener. The listener must be
     * set before show(), and again by the activity after a rotation, because all three buttons
     * call it directly.
     */
    public static class DatePickerFragment extends DialogFragment {
        /**
         * Null until setOnDateSetListener runs; the Ok and Remove buttons call it directly.
         */
        private DatePickerDialog.OnDateSetListener mListener;

        public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
            mListener = listener;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog opens on the current day.
            final Date now = new Date(System.currentTimeMillis());
            // Date.getYear() counts from 1900; getDate() is the day of the month
            final DatePickerDialog dialogPicker = new DatePickerDialog(getActivity(),
                    R.style.CalledDatePickerDialogTheme,
                    mListener,
                    now.getYear() + 1900,
                    now.getMonth(),
                    now.getDate());

            // Remove sends a null picker with zeros, which the activity's listener turns back into
            // "Reminder date".
            dialogPicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Remove", (dialog, which) -> mListener.onDateSet(null, 0, 0, 0));

            // Cancel only dismisses the dialog and leaves the label as it was.
            dialogPicker.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", (dialog, i) -> dialog.dismiss());

            dialogPicker.setButton(Dialog.BUTTON_POSITIVE, "Ok",
                    (dialog, which) -> {
                        final DatePicker datePicker = dialogPicker.getDatePicker();

                        // The picker's values are read at the moment Ok is clicked.
                        mListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    });

            dialogPicker.setCancelable(true);
            // The minimum is set just before now, so today is the earliest day that can be picked.
            dialogPicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1);

            return dialogPicker;
        }

    }
}
