package it.called.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What happened in one activity: its type (for example "new_follower" or "level_up"), the other
 * user involved, the prediction it relates to and the details in message.
 */
public class PropertiesActivity {

    @Expose @SerializedName("type") private String type;
    @Expose @SerializedName("created") private String created;
    @Expose @SerializedName("unread") private boolean unread;
    /**
     * Uuid of the other user.
     */
    @Expose @SerializedName("otheruser") private String otheruser;
    @Expose @SerializedName("otherusername") private String otherusername;
    @Expose @SerializedName("otheruserusername") private String otheruserusername;
    /**
     * Uuid of the prediction; its text is in message.
     */
    @Expose @SerializedName("prediction") private String prediction;
    @Expose @SerializedName("message") private Message message;

    public String getType() {
        return type;
    }

    public String getCreated() {
        return created;
    }

    public boolean getUnread() {
        return unread;
    }

    public String getOtheruser() {
        return otheruser;
    }

    public String getOtherusername() {
        return otherusername;
    }

    public String getOtheruserusername() {
        return otheruserusername;
    }

    public String getPrediction() {
        return prediction;
    }

    public Message getMessage() {
        return message;
    }
}
