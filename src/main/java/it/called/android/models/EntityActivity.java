/*
 * Gson fills properties from the "properties" key of one feed entry; the getter returns it as
 * parsed, null when the key is absent.
 */
package it.called.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One activity of the activity feed.
 */
public class EntityActivity extends BaseResponse {

    @Expose @SerializedName("properties") private PropertiesActivity properties;

    public PropertiesActivity getProperties() {
        return properties;
    }
}
