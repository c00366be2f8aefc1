package it.called.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of users: search results, followers, followees and friends found on other services.
 */
public class UserSearchResponse extends BaseResponse {

    @Expose @SerializedName("properties") private ResponseProperties properties;
    @Expose @SerializedName("entities") private List<UserResponse> entities = new ArrayList<>();

    public ResponseProperties getProperties() {
        return properties;
    }

    public List<UserResponse> getEntities() {
        return entities;
    }
}
