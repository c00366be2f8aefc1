package it.called.android.utils;

import it.called.android.models.Link;
import it.called.android.models.pojos.OneTouchPOJO;

/**
 * Image URLs of one-touch polls and of channels.
 */
public final class OneTouchPredictionUtils {

    private static final String CHANNEL_IMAGES_URL = "http://images.userapp.example/channel/";

    private OneTouchPredictionUtils() {
    }

    /**
     * The href of the poll's first link whose rel holds "image", or null when there is none.
     */
    public static String getOneTouchImage(OneTouchPOJO oneTouchPOJO) {
        if (oneTouchPOJO.mLinks != null) {
            for (Link link : oneTouchPOJO.mLinks) {
                if (link.getRel() != null && link.getRel().contains("image") && link.getHref() != null) {
                    return link.getHref();
                }
            }
        }
        return null;
    }

    /**
     * For example, channel "sports" gives http://images.userapp.example/channel/sports.
     */
    public static String getChannelImage(String channel) {
        return CHANNEL_IMAGES_URL + channel;
    }
}
