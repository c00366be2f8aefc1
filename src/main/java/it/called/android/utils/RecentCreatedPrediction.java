package it.called.android.utils;

import it.called.android.managers.SessionManager;
import it.called.android.models.PredictionsResponse.PredictionProperties;
import it.called.android.models.UserResponse;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells which predictions the logged-in user has just created and not yet seen in a list, so
 * each gets the saving animation once.
 */
public enum RecentCreatedPrediction {
    INSTANCE;

    /**
     * A prediction created less than this long ago counts as just created.
     */
    private static final long RECENT_MILLIS = 60 * 1000;

    private final Set<String> mShownIds = new HashSet<>();

    /**
     * True for a prediction of the logged-in user created in the last minute whose id was not
     * passed to addRecentPredictionShown yet.
     */
    public synchronized boolean isNewPredictionFromTheLoggedUser(PredictionProperties prediction) {
        UserResponse user = SessionManager.getInstance().getUserResponse();
        if (user == null || user.getProperties() == null || prediction.getCreated() == null
                || prediction.getUser() == null || !prediction.getUser().equals(user.getProperties().getUuid())
                || mShownIds.contains(prediction.getId())) {
            return false;
        }
        try {
            return System.currentTimeMillis() - CalledUtils.parseDate(prediction.getCreated()).getTime() < RECENT_MILLIS;
        } catch (ParseException e) {
            return false;
        }
    }

    public synchronized void addRecentPredictionShown(String predictionId) {
        mShownIds.add(predictionId);
    }
}
