package it.called.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Properties every response may carry: a status code and a readable summary, as an error sends
 * them.
 */
public class BaseProperties implements Serializable {

    /**
     * Primitive, so it reads as 0 when the key is absent.
     */
    @Expose @SerializedName("code") private int code;
    @Expose @SerializedName("summary") private String summary;

    public int getCode() {
        return code;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
