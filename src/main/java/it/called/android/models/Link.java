package it.called.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A link of a response: the relations it has and where it points. Serializable because links
 * travel inside prediction entities and one-touch POJOs put into intents.
 */
public class Link implements Serializable {

    /**
     * Null when the key is absent.
     */
    @Expose @SerializedName("rel") private List<String> rel;
    @Expose @SerializedName("href") private String href;

    public List<String> getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }
}
