package it.called.android.models.pojos;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * POJO used to wrap the data of a prediction.
 */
public class Prediction implements Serializable {
    public String mMessage;
    public String mImageUri;
    public Date mDate;
    public List<String> mChannels;

    /**
     * Wrap the four explicit properties.
     */
    public Prediction(String message, String image_uri,Date date, List<String> channels) {
        // Each argument is stored by reference with no null check, so the caller and this object
        // share the same Date and List.
        this.mMessage = message;
        this.mImageUri = image_uri;
        this.mDate = date;
        this.mChannels=channels;
    }
}
