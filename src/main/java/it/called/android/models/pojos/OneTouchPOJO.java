package it.called.android.models.pojos;

import it.called.android.models.Link;
import it.called.android.models.OneTouchProperties;

import java.io.Serializable;
import java.util.List;

/**
 * POJO used to wrap the one touch properties and their links.
 */
public class OneTouchPOJO implements Serializable {
    /**
     * Both fields are public and mutable. The constructor keeps the given references as they are,
     * null included.
     */
    public OneTouchProperties mProperties;
    public List<Link> mLinks;

    /**
     * Wrap the two explicit properties.
     */
    public OneTouchPOJO(OneTouchProperties properties, List<Link> links) {
        this.mProperties = properties;
        this.mLinks = links;
    }
}
