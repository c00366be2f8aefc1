/*
 * Holds a user's profile as read from JSON: identity and contact details, location, level and
 * points, social account ids and tokens, follow flags, UserSettings and a list of Link entries.
 * Each field binds to the JSON key named in its @SerializedName. The class is Serializable, so it
 * can be stored or passed whole. Getters return fields unchanged, and only the two follow flags
 * have setters.
 */
package it.called.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserProperties extends CalledModel implements Serializable {

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("country")
    private String country;

    /**
     * Kept as a raw string with no date parsing here; lastlogindate and verifieddate are handled
     * the same way.
     */
    @Expose
    @SerializedName("created")
    private String created;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("facebooktoken")
    private String facebooktoken;

    @Expose
    @SerializedName("facebookuserid")
    private String facebookuserid;

    @Expose
    @SerializedName("firstname")
    private String firstname;

    /**
     * A primitive boolean, so it reads false when the key is absent; together with follower, these
     * are the only fields with setters.
     */
    @Expose
    @SerializedName("followee")
    private boolean followee;

    @Expose
    @SerializedName("follower")
    private boolean follower;

    /**
     * Declared as Object, so its concrete type is whatever the JSON deserializer builds for the
     * value; check it before casting.
     */
    @Expose
    @SerializedName("interests")
    private Object interests;

    @Expose
    @SerializedName("ipaddress")
    private String ipaddress;

    @Expose
    @SerializedName("lastlogindate")
    private String lastlogindate;

    @Expose
    @SerializedName("lastname")
    private String lastname;

    /**
     * A primitive, so an absent coordinate reads as 0.0 and cannot be told apart from a real zero;
     * longitude behaves the same way.
     */
    @Expose
    @SerializedName("latitude")
    private double latitude;

    @Expose
    @SerializedName("levelname")
    private String levelname;

    /**
     * A boxed Double, unlike levelprogress and points, so a missing value stays null and
     * getLevelnumber may return null.
     */
    @Expose
    @SerializedName("levelnumber")
    private Double levelnumber;

    @Expose
    @SerializedName("levelprogress")
    private double levelprogress;

    @Expose
    @SerializedName("longitude")
    private double longitude;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("points")
    private double points;

    @Expose
    @SerializedName("postcode")
    private String postcode;

    @Expose
    @SerializedName("pushtoken")
    private String pushtoken;

    @Expose
    @SerializedName("region")
    private String region;

    @Expose
    @SerializedName("role")
    private String role;

    /**
     * Null when the key is absent, so check it before reading its flags.
     */
    @Expose
    @SerializedName("settings")
    private UserSettings settings;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("timezone")
    private String timezone;

    @Expose
    @SerializedName("twittersecret")
    private String twittersecret;

    @Expose
    @SerializedName("twittertoken")
    private String twittertoken;

    @Expose
    @SerializedName("twitteruserid")
    private String twitteruserid;

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("uuid")
    private String uuid;

    @Expose
    @SerializedName("verified")
    private boolean verified;

    @Expose
    @SerializedName("verifieddate")
    private String verifieddate;

    /**
     * Has no initializer, so this list is null when the key is missing, unlike the links list in
     * UserResponse, which starts empty.
     */
    @Expose
    @SerializedName("links")
    private List<Link> links;

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getCreated() {
		return created;
	}

	public String getEmail() {
		return email;
	}

	public String getFacebooktoken() {
		return facebooktoken;
	}

	public String getFacebookuserid() {
		return facebookuserid;
	}

	public String getFirstname() {
		return firstname;
	}

	public boolean isFollowee() {
		return followee;
	}

	public boolean isFollower() {
		return follower;
	}

    /**
     * Changes the stored flag in place without reloading the profile; follower has a matching
     * setter.
     */
    public void setFollowee(boolean followee) {
        this.followee = followee;
    }

    public void setFollower(boolean follower) {
        this.follower = follower;
    }

	public Object getInterests() {
		return interests;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public String getLastlogindate() {
		return lastlogindate;
	}

	public String getLastname() {
		return lastname;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getLevelname() {
		return levelname;
	}

	public Double getLevelnumber() {
		return levelnumber;
	}

	/**
	 * Boxes the primitive levelprogress into a Double, so unlike getLevelnumber it never returns
	 * null.
	 */
	public Double getLevelprogress() {
		return levelprogress;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public double getPoints() {
		return points;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getPushtoken() {
		return pushtoken;
	}

	public String getRegion() {
		return region;
	}

	public String getRole() {
		return role;
	}

	public UserSettings getSettings() {
		return settings;
	}

	public String getStatus() {
		return status;
	}

	public String getTimezone() {
		return timezone;
	}

	public String getTwittersecret() {
		return twittersecret;
	}

	public String getTwittertoken() {
		return twittertoken;
	}

	public String getTwitteruserid() {
		return twitteruserid;
	}

	public String getUsername() {
		return username;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isVerified() {
		return verified;
	}

	public String getVerifieddate() {
		return verifieddate;
	}

    public List<Link> getLinks() {
        return links;
    }
}
