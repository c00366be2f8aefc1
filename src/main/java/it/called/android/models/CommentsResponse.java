/*
 * Maps a comments listing reply: top-level properties, links, and a list of entities. Each entity
 * wraps one comment's CommentProperties plus its own links and rel tags. CommentProperties is
 * Parcelable so it can be passed between Android components, and its constructor must read fields
 * in the exact order writeToParcel writes them. The lists start empty, so a reply without those
 * keys yields empty lists rather than null.
 */
package it.called.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CommentsResponse extends BaseResponse {

    @Expose @SerializedName("properties") private ResponseProperties properties;
    /**
     * An explicit JSON null still replaces this empty default with null.
     */
    @Expose @SerializedName("entities") private List<CommentEntity> entities = new ArrayList<>();
    @Expose @SerializedName("links") private List<Link> links = new ArrayList<>();

    public ResponseProperties getProperties() {
        return properties;
    }

    public List<CommentEntity> getEntities() {
        return entities;
    }

    public List<Link> getLinks() {
        return links;
    }

    /**
     * Non-static inner class, so each instance holds a reference to an enclosing CommentsResponse;
     * it also inherits the "class" list from BaseResponse.
     */
    public class CommentEntity extends BaseResponse {

        @Expose @SerializedName("properties") private CommentProperties properties;
        @Expose @SerializedName("links") private List<Link> links = new ArrayList<>();
        @Expose @SerializedName("rel") private List<String> rel = new ArrayList<>();

        public CommentProperties getProperties() {
            return properties;
        }

        public List<Link> getLinks() {
            return links;
        }

        public List<String> getRel() {
            return rel;
        }
    }

    /**
     * Static and Parcelable, so a single comment's fields can be put in an Intent or Bundle
     * without the surrounding response.
     */
    public static class CommentProperties implements Parcelable {

        @Expose @SerializedName("comment") private String comment;
        @Expose @SerializedName("created") private String created;
        @Expose @SerializedName("name") private String name;
        @Expose @SerializedName("prediction") private String prediction;
        @Expose @SerializedName("user") private String user;
        @Expose @SerializedName("username") private String username;
        @Expose @SerializedName("uuid") private String uuid;

        public String getComment() {
            return comment;
        }

        public String getCreated() {
            return created;
        }

        public String getName() {
            return name;
        }

        public String getPrediction() {
            return prediction;
        }

        public String getUser() {
            return user;
        }

        public String getUsername() {
            return username;
        }

        public String getUuid() {
            return uuid;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so this returns 0.
            return 0;
        }

        /**
         * Reads the seven strings in the same order writeToParcel writes them; adding a field
         * means inserting it at the same position in both methods. Null strings survive the round
         * trip.
         */
        protected CommentProperties(Parcel in) {
            comment = in.readString();
            created = in.readString();
            name = in.readString();
            prediction = in.readString();
            user = in.readString();
            username = in.readString();
            uuid = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(comment);
            dest.writeString(created);
            dest.writeString(name);
            dest.writeString(prediction);
            dest.writeString(user);
            dest.writeString(username);
            dest.writeString(uuid);
        }

        /**
         * Android finds this static field by name when rebuilding instances; newArray only
         * allocates a null-filled array.
         */
        public static final Creator<CommentProperties> CREATOR = new Creator<CommentProperties>() {
            @Override
            public CommentProperties createFromParcel(Parcel in) {
                return new CommentProperties(in);
            }

            @Override
            public CommentProperties[] newArray(int size) {
                return new CommentProperties[size];
            }
        };
    }
}
