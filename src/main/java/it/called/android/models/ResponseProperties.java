package it.called.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Properties of a list response.
 */
public class ResponseProperties {

    /**
     * Number of items on the server, not only the ones in this page; 0 when the key is absent.
     */
    @Expose @SerializedName("total") private int total;

    public int getTotal() {
        return total;
    }
}
