package it.called.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's activity feed: one entity per activity, and the unread count in the properties.
 */
public class ActivityResponse extends BaseResponse {

    @Expose @SerializedName("properties") private ActivityResponseProperties properties;
    @Expose @SerializedName("entities") private List<EntityActivity> entities = new ArrayList<>();

    public ActivityResponseProperties getProperties() {
        return properties;
    }

    public List<EntityActivity> getEntities() {
        return entities;
    }

    public static class ActivityResponseProperties {

        /**
         * Number of activities the user has not seen yet; 0 when the key is absent.
         */
        @Expose @SerializedName("unread") private int unread;

        public int getUnread() {
            return unread;
        }
    }
}
