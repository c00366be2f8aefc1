package it.called.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Details of an activity: the prediction text, the one-touch poll it relates to, or the level
 * reached.
 */
public class Message {

    @Expose @SerializedName("prediction") private String prediction;
    @Expose @SerializedName("otpquestion") private String otpquestion;
    @Expose @SerializedName("otpuuid") private String otpuuid;
    @Expose @SerializedName("level") private int level;
    /**
     * Name of the level reached.
     */
    @Expose @SerializedName("name") private String name;

    public String getPrediction() {
        return prediction;
    }

    public String getOtpquestion() {
        return otpquestion;
    }

    public String getOtpuuid() {
        return otpuuid;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }
}
