package it.called.android.utils;

import android.content.Context;
import android.widget.Toast;

import it.called.android.models.ErrorResponse;

/**
 * Logging over android.util.Log under one tag. Each method takes any values and writes them
 * joined by spaces; a Throwable is written with its stack trace.
 */
public final class Log {

    private static final String TAG = "Called";

    private Log() {
    }

    public static void log(Object... objects) {
        android.util.Log.d(TAG, join(objects));
    }

    public static void d(Object... objects) {
        android.util.Log.d(TAG, join(objects));
    }

    public static void i(Object... objects) {
        android.util.Log.i(TAG, join(objects));
    }

    public static void error(Object... objects) {
        android.util.Log.e(TAG, join(objects));
    }

    /**
     * Highlighted debug output, under its own tag so it can be filtered.
     */
    public static void blu(Object... objects) {
        android.util.Log.d("blu", join(objects));
    }

    /**
     * Short toast of the value; an ErrorResponse shows its summary.
     */
    public static void Toast(Context context, Object object) {
        String text = object instanceof ErrorResponse
                ? ((ErrorResponse) object).getProperties().getSummary()
                : String.valueOf(object);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static String stackTraceToString(Throwable throwable) {
        return android.util.Log.getStackTraceString(throwable);
    }

    private static String join(Object... objects) {
        StringBuilder builder = new StringBuilder();
        if (objects != null) {
            for (Object object : objects) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(object instanceof Throwable
                        ? stackTraceToString((Throwable) object)
                        : String.valueOf(object));
            }
        }
        return builder.toString();
    }
}
