/*
 * Maps a predictions listing reply: top-level properties, links and entities. Each
 * PredictionEntity wraps one prediction's PredictionProperties, links and rel tags. An entity can
 * also carry a OneTouchProperties, attached through setOneTouchProperties or read from a JSON key
 * named mOneTouchProperties, since Gson falls back to the field name. isOneTouch only tests
 * whether that reference is set. PredictionProperties compares by its Gson JSON and is Parcelable
 * by hand, with its constructor and writeToParcel mirroring each other's order.
 */
package it.called.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PredictionsResponse extends BaseResponse {

    @Expose @SerializedName("properties") private ResponseProperties properties;
    @Expose @SerializedName("links") private List<Link> links = new ArrayList<>();
    /**
     * An empty default, so a reply without "entities" gives an empty list; an explicit JSON null
     * still yields null.
     */
    @Expose @SerializedName("entities") private List<PredictionEntity> entities = new ArrayList<>();

    public ResponseProperties getProperties() {
        return properties;
    }

    public List<Link> getLinks() {
        return links;
    }

    public List<PredictionEntity> getEntities() {
        return entities;
    }

    /**
     * Static nested class, so instances need no enclosing PredictionsResponse.
     */
    public static class PredictionEntity extends BaseResponse {

        @Expose @SerializedName("properties") private PredictionProperties properties;
        @Expose @SerializedName("links") private List<Link> links = new ArrayList<>();
        @Expose @SerializedName("rel") private List<String> rel = new ArrayList<>();

        /**
         * Not annotated, so once set it appears in toJson output and therefore affects equals and
         * hashCode.
         */
        private OneTouchProperties mOneTouchProperties;

        public PredictionProperties getProperties() {
            return properties;
        }

        public List<Link> getLinks() {
            return links;
        }

        public List<String> getRel() {
            return rel;
        }

        public OneTouchProperties getOneTouchProperties() {
            return mOneTouchProperties;
        }

        public void setOneTouchProperties(OneTouchProperties mOneTouchProperties) {
            this.mOneTouchProperties = mOneTouchProperties;
        }

        /**
         * True exactly when a one-touch object has been attached; clearing it with null makes this
         * false again.
         */
        public boolean isOneTouch() {
            return mOneTouchProperties != null;
        }
    }

    /**
     * One prediction's fields from JSON. Primitive counts and flags default to 0 or false when
     * their keys are missing, while strings and interests stay null.
     */
    public static class PredictionProperties extends CalledModel implements Serializable, Parcelable {
        @Expose @SerializedName("badcallscount") private long badcallscount;
        @Expose @SerializedName("calledit") private boolean calledit;
        @Expose @SerializedName("calleditdate") private String calleditdate;
        @Expose @SerializedName("commentscount") private long commentscount;
        @Expose @SerializedName("created") private String created;
        @Expose @SerializedName("date") private String date;
        @Expose @SerializedName("datemodifier") private String datemodifier;
        @Expose @SerializedName("goodcallscount") private long goodcallscount;
        @Expose @SerializedName("id") private String id;
        /**
         * Nullable list that is parcelled last, after verified.
         */
        @Expose @SerializedName("interests") private List<String> interests;
        @Expose @SerializedName("mask") private boolean mask;
        @Expose @SerializedName("name") private String name;
        @Expose @SerializedName("otpuuid") private String otpuuid;
        @Expose @SerializedName("prediction") private String prediction;
        @Expose @SerializedName("rankingcalledit") private long rankingcalledit;
        @Expose @SerializedName("rankingfreshness") private long rankingfreshness;
        @Expose @SerializedName("rankingiscustom") private long rankingiscustom;
        @Expose @SerializedName("rankingpopularity") private long rankingpopularity;
        @Expose @SerializedName("rankingtotal") private long rankingtotal;
        @Expose @SerializedName("thing") private String thing;
        @Expose @SerializedName("user") private String user;
        @Expose @SerializedName("usercalledbad") private boolean usercalledbad;
        @Expose @SerializedName("usercalledgood") private boolean usercalledgood;
        @Expose @SerializedName("username") private String username;
        @Expose @SerializedName("uuid") private String uuid;
        @Expose @SerializedName("verified") private boolean verified;

        public long getBadcallscount() {
            return badcallscount;
        }

        public boolean isCalledit() {
            return calledit;
        }

        public String getCalleditdate() {
            return calleditdate;
        }

        public long getCommentscount() {
            return commentscount;
        }

        public String getCreated() {
            return created;
        }

        public String getDate() {
            return date;
        }

        public String getDatemodifier() {
            return datemodifier;
        }

        public long getGoodcallscount() {
            return goodcallscount;
        }

        public String getId() {
            return id;
        }

        public List<String> getInterests() {
            return interests;
        }

        public boolean isMask() {
            return mask;
        }

        public String getName() {
            return name;
        }

        public String getOtpuuid() {
            return otpuuid;
        }

        public String getPrediction() {
            return prediction;
        }

        public long getRankingcalledit() {
            return rankingcalledit;
        }

        public long getRankingfreshness() {
            return rankingfreshness;
        }

        public long getRankingiscustom() {
            return rankingiscustom;
        }

        public long getRankingpopularity() {
            return rankingpopularity;
        }

        public long getRankingtotal() {
            return rankingtotal;
        }

        public String getThing() {
            return thing;
        }

        public String getUser() {
            return user;
        }

        public boolean isUsercalledbad() {
            return usercalledbad;
        }

        public boolean isUsercalledgood() {
            return usercalledgood;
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

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Each boolean is read from one byte where any nonzero value means true; the field order
         * must match writeToParcel exactly.
         */
        protected PredictionProperties(Parcel in) {
            badcallscount = in.readLong();
            calledit = in.readByte() != 0x00;
            calleditdate = in.readString();
            commentscount = in.readLong();
            created = in.readString();
            date = in.readString();
            datemodifier = in.readString();
            goodcallscount = in.readLong();
            id = in.readString();
            mask = in.readByte() != 0x00;
            name = in.readString();
            otpuuid = in.readString();
            prediction = in.readString();
            rankingcalledit = in.readLong();
            rankingfreshness = in.readLong();
            rankingiscustom = in.readLong();
            rankingpopularity = in.readLong();
            rankingtotal = in.readLong();
            thing = in.readString();
            user = in.readString();
            usercalledbad = in.readByte() != 0x00;
            usercalledgood = in.readByte() != 0x00;
            username = in.readString();
            uuid = in.readString();
            verified = in.readByte() != 0x00;
            // Read last to match writeStringList at the end of writeToParcel; a null list comes
            // back as null, and an empty one as an empty ArrayList.
            interests = in.createStringArrayList();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Example: calledit true writes 0x01, which the constructor reads back as true through
            // its != 0x00 test.
            dest.writeLong(badcallscount);
            dest.writeByte((byte) (calledit ? 0x01 : 0x00));
            dest.writeString(calleditdate);
            dest.writeLong(commentscount);
            dest.writeString(created);
            dest.writeString(date);
            dest.writeString(datemodifier);
            dest.writeLong(goodcallscount);
            dest.writeString(id);
            dest.writeByte((byte) (mask ? 0x01 : 0x00));
            dest.writeString(name);
            dest.writeString(otpuuid);
            dest.writeString(prediction);
            dest.writeLong(rankingcalledit);
            dest.writeLong(rankingfreshness);
            dest.writeLong(rankingiscustom);
            dest.writeLong(rankingpopularity);
            dest.writeLong(rankingtotal);
            dest.writeString(thing);
            dest.writeString(user);
            dest.writeByte((byte) (usercalledbad ? 0x01 : 0x00));
            dest.writeByte((byte) (usercalledgood ? 0x01 : 0x00));
            dest.writeString(username);
            dest.writeString(uuid);
            dest.writeByte((byte) (verified ? 0x01 : 0x00));
            dest.writeStringList(interests);
        }

        /**
         * Android finds this static field by name to rebuild instances; newArray only allocates a
         * null-filled array.
         */
        public static final Creator<PredictionProperties> CREATOR = new Creator<PredictionProperties>() {
            @Override
            public PredictionProperties createFromParcel(Parcel in) {
                return new PredictionProperties(in);
            }

            @Override
            public PredictionProperties[] newArray(int size) {
                return new PredictionProperties[size];
            }
        };
    }

}
