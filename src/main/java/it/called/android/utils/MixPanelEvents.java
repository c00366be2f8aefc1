package it.called.android.utils;

import android.app.Application;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import it.called.android.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics events sent to Mixpanel, with the names of the events and of their properties.
 */
public final class MixPanelEvents {

    // Events
    public static final String APP_OPEN = "App Open";
    public static final String LOGOUT = "Logout";
    public static final String RESET_PASSWORD = "Reset Password";
    public static final String USER_EDITED_PROFILE = "User Edited Profile";
    public static final String FOLLOW = "Follow";
    public static final String CHANNEL_COUNT = "Channel Count";
    public static final String IMAGE_CHANGE_COUNT = "Image Change Count";
    public static final String CUSTOM_PREDICTION_CHARACTER_COUNT = "Custom Prediction Character Count";
    public static final String OPTION_DATE_TAPPED = "Option Date Tapped";
    public static final String SHARE_PREDICTION = "Share Prediction";
    public static final String COMMENT_POSTED = "Comment Posted";
    public static final String QUESTIONS_ANSWERED = "Questions Answered";
    public static final String PUSH_ENABLED = "Push Enabled";
    public static final String PUSH_NOTIFICATION_RECEIVED = "Push Notification Received";
    public static final String ALERT_SHOWN = "Alert Shown";
    public static final String ERROR_RECEIVED = "Error Received";

    // Properties
    public static final String NAME = "Name";
    public static final String MESSAGE = "Message";
    public static final String COUNT = "Count";
    public static final String SERVICE = "Service";
    public static final String TOPIC = "Topic";

    private MixPanelEvents() {
    }

    public static void track(Application application, String event) {
        track(application, event, null);
    }

    /**
     * @param properties may be null
     */
    public static void track(Application application, String event, JSONObject properties) {
        MixpanelAPI.getInstance(application, application.getString(R.string.mixpanel_token))
                .track(event, properties);
    }

    /**
     * One property, for example buildProperty(COUNT, "3") gives {"Count":"3"}.
     */
    public static JSONObject buildProperty(String name, String value) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(name, value);
        } catch (JSONException e) {
            Log.error(e);
        }
        return properties;
    }
}
