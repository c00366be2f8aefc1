package it.called.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.DrawableRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.api.APIService;
import it.called.android.api.BaseCallback;
import it.called.android.models.ErrorResponse;
import it.called.android.models.UserResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Helpers shared by the screens: colours, image URLs, times, level drawables and storage.
 */
public final class CalledUtils {

    private static final String IMAGES_BASE_URL = "http://images.userapp.example/";

    /**
     * Badge and progress circle of levels 1 to 5; lower levels use the first, higher the last.
     */
    private static final int[] LEVEL_BADGES = {
            R.drawable.badge_level_1, R.drawable.badge_level_2, R.drawable.badge_level_3,
            R.drawable.badge_level_4, R.drawable.badge_level_5};
    private static final int[] LEVEL_CIRCLES = {
            R.drawable.circle_level_1, R.drawable.circle_level_2, R.drawable.circle_level_3,
            R.drawable.circle_level_4, R.drawable.circle_level_5};

    private static final long DISABLE_VIEW_MILLIS = 1000;

    private CalledUtils() {
    }

    /**
     * "FF8800" and "#FF8800" give the same colour; "#AARRGGBB" is read too.
     */
    public static int getColorFromHexString(String hex) {
        return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
    }

    public static String getProfileImageUrl(String userUuid) {
        return IMAGES_BASE_URL + "user/" + userUuid;
    }

    public static String getPredictionImageUrl(String predictionUuid) {
        return IMAGES_BASE_URL + "prediction/" + predictionUuid;
    }

    /**
     * Time from an ISO 8601 UTC date ("2016-03-01T10:00:00", anything after the seconds is
     * ignored) to now, in its largest unit: "now", "5m", "3h" or "2d".
     *
     * @throws ParseException when the date does not start in that form
     */
    public static String getTimeDifference(String date) throws ParseException {
        long seconds = Math.max(0, (System.currentTimeMillis() - parseDate(date).getTime()) / 1000);
        if (seconds < 60) {
            return "now";
        } else if (seconds < 60 * 60) {
            return seconds / 60 + "m";
        } else if (seconds < 24 * 60 * 60) {
            return seconds / (60 * 60) + "h";
        } else {
            return seconds / (24 * 60 * 60) + "d";
        }
    }

    static Date parseDate(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(date);
    }

    @DrawableRes
    public static int getDrawableBadge(int level) {
        return LEVEL_BADGES[levelIndex(level)];
    }

    /**
     * The progress drawable of the level's progress circle.
     */
    @DrawableRes
    public static int getDrawableCircle(int level) {
        return LEVEL_CIRCLES[levelIndex(level)];
    }

    private static int levelIndex(int level) {
        return Math.min(Math.max(level, 1), LEVEL_BADGES.length) - 1;
    }

    /**
     * Shows the no-connection message until dismissed, with a Retry action that runs retry
     * (no action when retry is null).
     */
    public static void showConnectionSnackBar(CoordinatorLayout coordinatorLayout, final Runnable retry) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.no_connection, Snackbar.LENGTH_INDEFINITE);
        if (retry != null) {
            snackbar.setAction("Retry", v -> retry.run());
        }
        snackbar.show();
    }

    /**
     * Writes the bitmap as a JPEG file to external storage.
     *
     * @return the file's Uri, or null when it could not be written
     */
    public static Uri saveImageInStorage(Bitmap bitmap) {
        File directory = Environment.getExternalStorageDirectory();
        directory.mkdirs();
        File file = new File(directory, "called_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            Log.error(e);
            return null;
        }
    }

    /**
     * Disables the view for one second, so a second tap right after the first does nothing.
     */
    public static void timedDisableView(final View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), DISABLE_VIEW_MILLIS);
    }

    /**
     * Uploads the app icon as the current user's image and toasts the outcome.
     */
    public static void testUploadImage(final Context context) {
        Uri uri = saveImageInStorage(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
        if (uri == null) {
            return;
        }
        TypedFile typedImage = new TypedFile("application/octet-stream", new File(uri.getPath()));
        Injector.get(APIService.class).uploadUserImage(typedImage, new BaseCallback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                Toast.makeText(context, "Image uploaded", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(ErrorResponse errorResponse) {
                Log.Toast(context, errorResponse);
            }
        });
    }
}
