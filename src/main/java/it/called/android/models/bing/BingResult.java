package it.called.android.models.bing;

/**
 * One image found. Field names are the JSON keys.
 */
public class BingResult {
    /**
     * Url of the full-size image.
     */
    private String MediaUrl;
    private BingThumbnail Thumbnail;

    public String getMediaUrl() {
        return MediaUrl;
    }

    public BingThumbnail getThumbnail() {
        return Thumbnail;
    }
}
