/*
 * Carries one push message. The constructor fixes the type, message, title, sender and collapse
 * key, while uuid, name and level are filled in later through setUuid and messageForLevelUp. The
 * class is Parcelable, so writeToParcel and the Parcel constructor must list the same eight fields
 * in the same order.
 */
package it.called.android.models.gcm;

import android.os.Parcel;
import android.os.Parcelable;

import it.called.android.models.CalledModel;

public class GcmMessage extends CalledModel implements Parcelable {

    private final PushType mPushType;

    private final String message;
    private final String title;
    private final String from;
    private final String collapseKey;

    private String uuid;
    private String name;
    private int level;

    public GcmMessage(String pushType, String message, String title, String from, String collapseKey) {
        // Unknown or null type strings become PushType.OTHER, so mPushType is never null after
        // this constructor.
        mPushType = PushType.stringToPushType(pushType);
        this.message = message;
        this.title = title;
        this.from = from;
        this.collapseKey = collapseKey;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Sets both level-up fields together; if this is never called, name stays null and level stays
     * 0.
     */
    public void messageForLevelUp(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public PushType getPushType() {
        return mPushType;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    protected GcmMessage(Parcel in) {
        // Mirrors the order in writeToParcel: type, uuid, name, level, message, title, from,
        // collapseKey. The enum goes through readSerializable because it was written with
        // writeSerializable.
        mPushType = (PushType) in.readSerializable();
        uuid = in.readString();
        name = in.readString();
        level = in.readInt();
        message = in.readString();
        title = in.readString();
        from = in.readString();
        collapseKey = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mPushType);
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeInt(level);
        dest.writeString(message);
        dest.writeString(title);
        dest.writeString(from);
        dest.writeString(collapseKey);
    }

    public static final Creator<GcmMessage> CREATOR = new Creator<GcmMessage>() {
        @Override
        public GcmMessage createFromParcel(Parcel in) {
            return new GcmMessage(in);
        }

        @Override
        public GcmMessage[] newArray(int size) {
            return new GcmMessage[size];
        }
    };
}
