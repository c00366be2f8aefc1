package it.called.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A channel: its name (hashtag), the group it is listed under, its colour and whether the user
 * has joined it. Serializable like the TwoChannels rows that hold it.
 */
public class EntityProperties implements Serializable {

    @Expose @SerializedName("hashtag") private String hashtag;
    @Expose @SerializedName("group") private String group;
    /**
     * Hex colour, for example "#FF8800".
     */
    @Expose @SerializedName("colour") private String colour;
    /**
     * Changed in place when the user taps the channel.
     */
    @Expose @SerializedName("selected") private boolean selected;

    public String getHashtag() {
        return hashtag;
    }

    public String getGroup() {
        return group;
    }

    public String getColour() {
        return colour;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
