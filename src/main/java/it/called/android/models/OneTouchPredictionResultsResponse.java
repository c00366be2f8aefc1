package it.called.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The results of a one-touch poll: the score of each answer.
 */
public class OneTouchPredictionResultsResponse extends BaseResponse {

    @Expose @SerializedName("properties") private OneTouchResultProperties properties;

    public OneTouchResultProperties getProperties() {
        return properties;
    }
}
