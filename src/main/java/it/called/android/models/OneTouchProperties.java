/*
 * Holds one one-touch prediction: answer texts answer0 to answer9, the actualAnswer integer, and
 * metadata such as question, colour, status and uuids. Because it extends CalledModel, equality
 * and hashing follow its Gson JSON. It implements Parcelable by hand, and writeToParcel and the
 * Parcel constructor must handle the same values in the same order. That order differs from
 * declaration order, since created, date, prediction and uuid come last.
 */
package it.called.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * class that maps the one touch prediction
 */
public class OneTouchProperties extends CalledModel implements Serializable, Parcelable {

    /**
     * Boxed so an absent value stays null; in a parcel it is preceded by a presence byte.
     */
    @Expose @SerializedName("actual_answer") private Integer actualAnswer;
    @Expose @SerializedName("answer0") private String answer0;
    @Expose @SerializedName("answer1") private String answer1;
    @Expose @SerializedName("answer2") private String answer2;
    @Expose @SerializedName("answer3") private String answer3;
    @Expose @SerializedName("answer4") private String answer4;
    @Expose @SerializedName("answer5") private String answer5;
    @Expose @SerializedName("answer6") private String answer6;
    @Expose @SerializedName("answer7") private String answer7;
    @Expose @SerializedName("answer8") private String answer8;
    @Expose @SerializedName("answer9") private String answer9;
    /**
     * Tri-state value: null, true or false, all three of which the parcel keeps distinct.
     */
    @Expose @SerializedName("answeristhing") private Boolean answeristhing;
    @Expose @SerializedName("colour") private String colour;
    @Expose @SerializedName("created") private String created;
    @Expose @SerializedName("created_by_uuid") private String createdByUuid;
    @Expose @SerializedName("date") private String date;
    @Expose @SerializedName("interest_uuid") private String interestUuid;
    @Expose @SerializedName("prediction") private String prediction;
    @Expose @SerializedName("primary_channel") private String primaryChannel;
    @Expose @SerializedName("question") private String question;
    @Expose @SerializedName("status") private String status;
    @Expose @SerializedName("uuid") private String uuid;

    public Integer getActualAnswer() {
        return actualAnswer;
    }

    public String getAnswer0() {
        return answer0;
    }

    public String getAnswer1() {
        return answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public String getAnswer4() {
        return answer4;
    }

    public String getAnswer5() {
        return answer5;
    }

    public String getAnswer6() {
        return answer6;
    }

    public String getAnswer7() {
        return answer7;
    }

    public String getAnswer8() {
        return answer8;
    }

    public String getAnswer9() {
        return answer9;
    }

    public Boolean getAnsweristhing() {
        return answeristhing;
    }

    public String getColour() {
        return colour;
    }

    public String getCreatedByUuid() {
        return createdByUuid;
    }

    public String getInterestUuid() {
        return interestUuid;
    }

    public String getPrimaryChannel() {
        return primaryChannel;
    }

    public String getQuestion() {
        return question;
    }

    public String getStatus() {
        return status;
    }

    public String getCreated() {
        return created;
    }

    public String getDate() {
        return date;
    }

    public String getPrediction() {
        return prediction;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Only constructor; the inherited calledModelClass is not parcelled, so a rebuilt copy has it
     * null until toJson runs.
     */
    protected OneTouchProperties(Parcel in) {
        // A 0x00 flag means null and no int follows; any other flag reads the int, so bytes 0x01
        // then 3 give 3.
        actualAnswer = in.readByte() == 0x00 ? null : in.readInt();
        answer0 = in.readString();
        answer1 = in.readString();
        answer2 = in.readString();
        answer3 = in.readString();
        answer4 = in.readString();
        answer5 = in.readString();
        answer6 = in.readString();
        answer7 = in.readString();
        answer8 = in.readString();
        answer9 = in.readString();
        byte answeristhingVal = in.readByte();
        // 0x02 maps back to null, 0x00 to false and any other byte to true, mirroring
        // writeToParcel's encoding.
        answeristhing = answeristhingVal == 0x02 ? null : answeristhingVal != 0x00;
        colour = in.readString();
        createdByUuid = in.readString();
        interestUuid = in.readString();
        primaryChannel = in.readString();
        question = in.readString();
        status = in.readString();
        created = in.readString();
        date = in.readString();
        prediction = in.readString();
        uuid = in.readString();
    }

    /**
     * No file descriptors are written, so this returns 0.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * actualAnswer 7 writes 0x01 then 7, while null writes a lone 0x00; the reader must consume
     * the same bytes, or every later string shifts out of place.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        if (actualAnswer == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(actualAnswer);
        }
        dest.writeString(answer0);
        dest.writeString(answer1);
        dest.writeString(answer2);
        dest.writeString(answer3);
        dest.writeString(answer4);
        dest.writeString(answer5);
        dest.writeString(answer6);
        dest.writeString(answer7);
        dest.writeString(answer8);
        dest.writeString(answer9);
        if (answeristhing == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (answeristhing ? 0x01 : 0x00));
        }
        dest.writeString(colour);
        dest.writeString(createdByUuid);
        dest.writeString(interestUuid);
        dest.writeString(primaryChannel);
        dest.writeString(question);
        dest.writeString(status);
        // These four trail the other strings both here and in the constructor; any reorder must be
        // applied to both.
        dest.writeString(created);
        dest.writeString(date);
        dest.writeString(prediction);
        dest.writeString(uuid);
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<OneTouchProperties> CREATOR = new Creator<OneTouchProperties>() {
        @Override public OneTouchProperties createFromParcel(Parcel in) {
            return new OneTouchProperties(in);
        }

        @Override public OneTouchProperties[] newArray(int size) {
            return new OneTouchProperties[size];
        }
    };
}
