/*
 * Gson fills properties and links from their keys. Because links starts as an empty list, it stays
 * non-null when its key is absent, while properties can then be null.
 */
package it.called.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One one-touch poll with its links.
 */
public class OneTouchPredictionResponse extends BaseResponse {

    @Expose @SerializedName("properties") private OneTouchProperties properties;
    @Expose @SerializedName("links") private List<Link> links = new ArrayList<>();

    public OneTouchProperties getProperties() {
        return properties;
    }

    public List<Link> getLinks() {
        return links;
    }
}
