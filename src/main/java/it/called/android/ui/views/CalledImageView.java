/*
 * An ImageView that loads pictures by URL through Picasso, can crop them into a circle, and shows
 * a fallback image when a load fails. It acts as its own Picasso callback: onSuccess rounds the
 * loaded image and onError calls loadErrorImage. The current user and the fallback id decide which
 * error image is used. The round flag decides whether bitmaps are cropped after each set.
 */
package it.called.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import it.called.android.R;
import it.called.android.models.UserResponse;

public class CalledImageView extends ImageView implements Callback {

    private boolean isRound = false;
    /**
     * -1 means there is no fallback image. In that case loadErrorImage leaves the view unchanged
     * when no user is set.
     */
    private int mFallbackResId = -1;
    /**
     * The last user shown. When it is set, the profile default image is used as the error image.
     */
    private UserResponse mUserResponse;

    public CalledImageView(Context context) {
        super(context);
    }

    public CalledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        parseAttrs(context, attrs);
    }

    public CalledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        parseAttrs(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CalledImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        parseAttrs(context, attrs);
    }


    /**
     * The array is recycled in finally before any load begins, so the load does not depend on it.
     * An image string given in XML starts a Picasso load right away.
     */
    private void parseAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.calledImageView, 0, 0);
        try {
            setRound(ta.getBoolean(R.styleable.calledImageView_round, false));
        } catch (Exception e) {
            // the round attribute is optional
        }
        String assetPic;
        try {
            assetPic = ta.getString(R.styleable.calledImageView_image);
        } finally {
            ta.recycle();
        }
        if (assetPic != null) {
            setImage(assetPic);
        }
    }

    public void setImage(String imageURL) {
        // Bypasses both Picasso's memory cache and the HTTP cache, so every call fetches the image
        // again. The result is reported through onSuccess or onError.
        Picasso.with(getContext())
                .load(imageURL)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(this, this);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        if (isRound) {
            roundImage();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);

        if (isRound) {
            roundImage();
        }
    }

    public void setUser(UserResponse userResponse) {
        setUser(userResponse, false);
    }

    public void setUser(UserResponse userResponse, boolean force) {
        if (userResponse == null) {
            loadErrorImage();
        } else if (mUserResponse == null || (!userResponse.equals(mUserResponse) || force)) {
            mUserResponse = userResponse;
            setImage(mUserResponse.getUserImage());
        }
    }

    private boolean hasImage() {
        Drawable drawable = this.getDrawable();

        boolean hasImage = (drawable != null);

        if (hasImage && (drawable instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable) drawable).getBitmap() != null;
        }

        return hasImage;
    }

    public void loadErrorImage() {
        if (isUser()) {
            Picasso.with(getContext())
                    .load(R.drawable.profile_default)
                    .into(this, this);
        } else if (mFallbackResId != -1) {
            Picasso.with(getContext())
                    .load(mFallbackResId)
                    .into(this, this);
        }
    }

    private boolean isUser() {
        return mUserResponse != null;
    }

    /**
     * Crops the centre square and makes it circular. For a 300 by 200 bitmap the crop starts at x
     * = 150 - 100 = 50, y = 0, with size 200; for a 200 by 300 bitmap it starts at x = 0, y = 50.
     * Only BitmapDrawable is handled. The result is set through setImageDrawable, which is not
     * overridden here, so rounding does not recurse. The rounded drawable is not a BitmapDrawable,
     * so a second call does nothing.
     */
    public void roundImage() {
        if (getDrawable() instanceof BitmapDrawable) {
            Resources res = getResources();
            Bitmap src = ((BitmapDrawable)getDrawable()).getBitmap();
            Bitmap dst;

            if (src.getWidth() >= src.getHeight()){

                dst = Bitmap.createBitmap(
                        src,
                        src.getWidth()/2 - src.getHeight()/2,
                        0,
                        src.getHeight(),
                        src.getHeight()
                );

            }else{

                dst = Bitmap.createBitmap(
                        src,
                        0,
                        src.getHeight()/2 - src.getWidth()/2,
                        src.getWidth(),
                        src.getWidth()
                );
            }

            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(res, dst);
            dr.setCircular(true);

            setImageDrawable(dr);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Goes straight to setImageDrawable, so unlike setImageBitmap this path does not round the
        // image.
        setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), resId)));
    }

    @Override
    public void onSuccess() {
        if (isRound) {
            roundImage();
        }
    }

    @Override
    public void onError() {
        loadErrorImage();
    }

    public void setRound(boolean round) {
        // Turning rounding on also rounds any image already shown. Turning it off leaves the
        // current image as it is.
        isRound = round;

        if (isRound && getDrawable() != null) {
            roundImage();
        }
    }

    public void setFallbackImage(int resId) {
        mFallbackResId = resId;
    }
}
