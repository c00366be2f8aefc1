/*
 * Models a tabs reply: TabsResponse holds a free-form properties object and a list of TabsEntity
 * items. Each TabsEntity wraps TabsProperties (colour, link, name) and rel strings, read from the
 * JSON keys named by @SerializedName. Equality goes by serialised content, and TabsProperties can
 * also cross an Android Parcel.
 */
package it.called.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.called.android.utils.MD5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TabsResponse extends BaseResponse {
    @Expose
    @SerializedName("properties")
    private Object properties;

    /**
     * Starts as an empty list, so an instance built by the no-argument constructor from JSON
     * without an entities key has an empty list rather than null.
     */
    @Expose
    @SerializedName("entities")
    private List<TabsEntity> entities = new ArrayList<TabsEntity>();

    public Object getProperties() {
        return properties;
    }

    public List<TabsEntity> getEntities() {
        return entities;
    }

    @Override
    public boolean equals(final Object item) {
        // Compares by content: both sides are turned into JSON, hashed with MD5.md5, and the two
        // digests compared; null or any non-TabsResponse argument is unequal.
        if ((item != null) && (item instanceof TabsResponse)) {
            final TabsResponse tabsResponse = (TabsResponse) item;
            return MD5.md5(this.toJson().toString())
                    .equals(MD5.md5(tabsResponse.toJson().toString()));
        }
        return false;
    }

    public static class TabsEntity extends BaseResponse {
        @Expose
        @SerializedName("properties")
        private TabsProperties properties;

        @Expose
        @SerializedName("rel")
        private List<String> rel = new ArrayList<String>();

        public TabsProperties getProperties() {
            return properties;
        }

        public List<String> getRel() {
            return rel;
        }
        
        /**
         * Builds an entity with only a colour set; link and name stay null and rel stays the empty
         * list.
         */
        public static TabsEntity createMockTabsEntity(String colour) {
        	TabsEntity entity = new TabsEntity();
        	TabsProperties properties = new TabsProperties();
        	properties.colour = colour;
        	entity.properties = properties;
        	return entity;
        }
    }

    public static class TabsProperties implements Serializable, Parcelable {
        @Expose
        @SerializedName("colour")
        private String colour;

        @Expose
        @SerializedName("link")
        private String link;

        @Expose
        @SerializedName("name")
        private String name;

        public TabsProperties() {}

        public String getColour() {
            return colour;
        }

        public String getLink() {
            return link;
        }

        public String getName() {
            return name;
        }

		/**
		 * Reads colour, link and name in the order writeToParcel wrote them; changing the order on
		 * one side only mixes up the fields.
		 */
		protected TabsProperties(Parcel in) {
			colour = in.readString();
			link = in.readString();
			name = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(colour);
			dest.writeString(link);
			dest.writeString(name);
		}

		/**
		 * Lets Android rebuild TabsProperties and arrays of them from a Parcel.
		 */
		public static final Parcelable.Creator<TabsProperties> CREATOR = new Parcelable.Creator<TabsProperties>() { 
			public TabsProperties createFromParcel(Parcel in) {
				return new TabsProperties(in);	
			}
			 
			public TabsProperties[] newArray(int size) {
				return new TabsProperties[size];
			} 
		};
    }
}
