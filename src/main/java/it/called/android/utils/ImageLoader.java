package it.called.android.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads images into views with Picasso: url(...), optionally placeholder(...), then in(view).
 */
public class ImageLoader {

    private final Context mContext;

    public ImageLoader(Context context) {
        mContext = context;
    }

    /**
     * A null url loads nothing and leaves the placeholder, if any.
     */
    public Request url(String url) {
        return new Request(Picasso.with(mContext).load(url));
    }

    /**
     * One load, built step by step.
     */
    public static class Request {

        private final RequestCreator mRequestCreator;

        Request(RequestCreator requestCreator) {
            mRequestCreator = requestCreator;
        }

        public Request placeholder(@DrawableRes int placeholder) {
            mRequestCreator.placeholder(placeholder);
            return this;
        }

        public void in(ImageView imageView) {
            mRequestCreator.into(imageView);
        }
    }
}
