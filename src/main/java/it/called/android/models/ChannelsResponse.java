package it.called.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * All channels, one entity each, and the order of their groups in the properties.
 */
public class ChannelsResponse extends BaseResponse {

    @Expose @SerializedName("properties") private ChannelsProperties properties;
    @Expose @SerializedName("entities") private List<EntityResponse> entities = new ArrayList<>();

    public ChannelsProperties getProperties() {
        return properties;
    }

    public List<EntityResponse> getEntities() {
        return entities;
    }

    public static class ChannelsProperties {

        /**
         * Group names in the order the chooser lists them.
         */
        @Expose @SerializedName("groups") private List<String> groups = new ArrayList<>();

        public List<String> getGroups() {
            return groups;
        }
    }
}
