/*
 * Wraps a user reply: UserProperties for the profile, a list of Link entries and rel strings;
 * getUserImage scans the links for the user's picture.
 */
package it.called.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserResponse extends BaseResponse {

    @Expose
    @SerializedName("properties")
    private UserProperties properties;

    @Expose
    @SerializedName("links")
    private List<Link> links = new ArrayList<Link>();

    @Expose
    @SerializedName("rel")
    private List<String> rel;

    public UserProperties getProperties() {
        return properties;
    }

    public List<Link> getLinks() {
        return links;
    }

    public List<String> getRel() {
        return rel;
    }

    /**
     * Returns url of the user image(if returned) from response data
     * @return user image url
     */
    public String getUserImage() {
        // Returns the href of the first link, in list order, whose rel contains both "user" and
        // "image". Links with a null or empty rel or a null href are skipped, and null comes back
        // when none match.
        if (this.getLinks() != null && !this.getLinks().isEmpty()) {
            for (Link link : this.getLinks()) {
                if (link.getRel() != null && !link.getRel().isEmpty() && link.getHref() != null
                    && link.getRel().contains("user")
                    && link.getRel().contains("image")) {
                    return link.getHref();
                }
            }
        }
        return null;
    }

}
