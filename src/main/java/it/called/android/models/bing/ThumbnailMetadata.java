package it.called.android.models.bing;

/**
 * The "__metadata" object of a thumbnail; the app reads none of its keys.
 */
public class ThumbnailMetadata {
}
