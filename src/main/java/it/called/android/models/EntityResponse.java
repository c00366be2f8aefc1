/*
 * Wraps one channel's properties, which Gson reads from the "properties" key; getProperties
 * returns null when that key is absent.
 */
package it.called.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One channel of the channels response.
 */
public class EntityResponse extends BaseResponse {

    @Expose @SerializedName("properties") private EntityProperties properties;

    public EntityProperties getProperties() {
        return properties;
    }
}
