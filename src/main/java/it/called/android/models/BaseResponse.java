/*
 * Abstract base for response models that carry the JSON "class" array; it inherits CalledModel's
 * JSON-based equality and is Serializable.
 */
package it.called.android.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseResponse extends CalledModel implements Serializable {

    /**
     * Starts as an empty list, so a reply without a "class" key gives an empty list rather than
     * null.
     */
    @SerializedName("class") private List<String> mClass = new ArrayList<String>();

    public List<String> getClassParameter() {
        return mClass;
    }

    public void setClassParameter(List<String> mClass) {
        this.mClass = mClass;
    }

}
