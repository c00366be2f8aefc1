/*
 * Binds one TwoChannels item to a row holding two checkable channel cells, each with a hashtag
 * title, an image and a coloured background. onFindViews caches the cell views in fields, and
 * onSetData uses them, so it must run first on a non-null view. onSetData clears whatever a
 * recycled row still shows, then fills the first cell and, if present, the second. A tap toggles
 * the cell, tells the listener the channel name and new state, and stores that state back in the
 * channel's properties. A single Picasso instance is shared by every holder of this class.
 */
package it.called.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.called.android.R;
import it.called.android.models.EntityProperties;
import it.called.android.models.TwoChannels;
import it.called.android.ui.interfaces.OnChannelClickListener;
import it.called.android.ui.views.CheckableLinearLayout;
import it.called.android.utils.CalledUtils;
import it.called.android.utils.OneTouchPredictionUtils;

/**
 * View holder to manage the creation of the two channels row
 */
public class TwoChannelsRowContentViewHolder extends AdapterViewHolder<TwoChannels> {
    /**
     * Created lazily from the first context passed to onSetData and reused by every later bind of
     * any holder.
     */
    private static Picasso sPicasso;
    private CheckableLinearLayout mChannel1;
    private CheckableLinearLayout mChannel2;
    private TextView mChannelText1;
    private TextView mChannelText2;
    private ImageView mChannelImage1;
    private ImageView mChannelImage2;
    /**
     * May be null; taps then only toggle the cell and store the selection in the properties.
     */
    private OnChannelClickListener mListener;

    public TwoChannelsRowContentViewHolder(OnChannelClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getLayoutResource(Context context, TwoChannels data) {
        return R.layout.row_two_channels;
    }

    @Override
    public void onFindViews(Context context, View convertView) {
        // findViewByID returns null for a null convertView, and resettingViews dereferences all
        // six fields, so a real row view is needed here.
        mChannel1 = findViewByID(convertView, R.id.channel1);
        mChannelText1 = findViewByID(convertView, R.id.text_channel1);
        mChannelImage1 = findViewByID(convertView, R.id.image_channel1);

        mChannel2 = findViewByID(convertView, R.id.channel2);
        mChannelText2 = findViewByID(convertView, R.id.text_channel2);
        mChannelImage2 = findViewByID(convertView, R.id.image_channel2);
    }

    @Override
    public void onSetData(Context context, TwoChannels data, int position, ViewGroup parent) {
        if (sPicasso == null) {
            sPicasso = Picasso.with(context);
        }
        // Rows are recycled, so listeners, texts, images and checked states from a previous item
        // are cleared first; when there is no second channel, the second cell stays in this blank
        // state.
        resettingViews(context);
        // The first channel is required: data.mChannel1 is dereferenced without a null check.
        populateViews(context, sPicasso, data.mChannel1.getProperties(), mChannel1, mChannelImage1, mChannelText1, mListener);
        if (data.mChannel2 != null)
            populateViews(context, sPicasso, data.mChannel2.getProperties(), mChannel2, mChannelImage2, mChannelText2, mListener);
    }

    /**
     * Populate the views
     */
    private static void populateViews(final Context context, Picasso picasso, final EntityProperties properties,
                                      final CheckableLinearLayout mainView,
                                      ImageView imageView, TextView title, final OnChannelClickListener listener) {

        // The checked state comes from the model, so a recycled row shows this item's selection
        // and not the previous one.
        final boolean checked = properties.getSelected();
        mainView.setChecked(checked);
        final String name = properties.getHashtag();
        // The click handler toggles the view first, so the listener receives the new state; the
        // properties are updated only after the listener returns and still hold the old state
        // while it runs.
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainView.toggle();
                if (listener != null)
                    listener.onChannelClick(name, mainView.isChecked());
                properties.setSelected(mainView.isChecked());

            }
        });
        // The name is the hashtag, e.g. "sport" is shown as "#SPORT".
        title.setText(makeUpName(name));
        // The image URI is derived from the hashtag, and Picasso loads it into the cell
        // asynchronously.
        picasso.load(OneTouchPredictionUtils.getChannelImage(name)).into(imageView);
        // A state-list background lets setChecked and toggle switch the look between the channel
        // colour and the unselected drawable.
        mainView.setBackground(getStateListDrawable(context, properties.getColour()));
        boolean animationWasExecuted = false;
        // The flag is a tag on the view itself, so the fade-in plays once per view instance, not
        // once per item bound to it.
        if (mainView.getTag(R.id.animation_executed) != null) {
            animationWasExecuted = (boolean) mainView.getTag(R.id.animation_executed);
        }
        if (!animationWasExecuted) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.animation_fade_in);
            mainView.startAnimation(fadeInAnimation);
            mainView.setTag(R.id.animation_executed, true);
        }
    }

    /**
     * Add the hashtag to the channel's name
     *
     * @param name The name of the channel
     * @return The upper-case name prefixed with "#"
     */
    private static String makeUpName(String name) {
        // toUpperCase without a locale uses the device default locale.
        return "#" + name.toUpperCase();
    }

    /**
     * Define the drawable to use for the background of the container
     *
     * @param colour The colour will be used as main tint of the drawable.
     * @return The state list drawable
     */
    private static StateListDrawable getStateListDrawable(Context context, String colour) {
        // The hex colour string becomes an int that tints the rounded rectangle shown when the
        // cell is checked.
        int color = CalledUtils.getColorFromHexString(colour);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);

        gradientDrawable.setCornerRadius(context.getResources().getDimension(R.dimen.channels_card_radius));
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the checked entry is added
        // before the unchecked one.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, gradientDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, context.getResources().getDrawable(R.drawable.channel_card_not_selected));
        RoundRectShape rr = new RoundRectShape(new float[]{30, 30, 30, 30, 30, 30, 30, 30}, null, null);
        new ShapeDrawable(rr);
        return stateListDrawable;
    }


    /**
     * A checked cell is shrunk to the scale_down value before it is unchecked, so cells that were
     * selected in a previous item return to the resting size.
     */
    private void resettingViews(Context context) {

        final Resources resources = context.getResources();
        TypedValue outValue = new TypedValue();
        // The dimen is read as a raw float through TypedValue, with references resolved, not as a
        // pixel size.
        resources.getValue(R.dimen.scale_down, outValue, true);
        float scale_down = outValue.getFloat();
        if (mChannel1.isChecked()) {
            mChannel1.setScaleX(scale_down);
            mChannel1.setScaleY(scale_down);
            mChannel1.setChecked(false);
        }
        if (mChannel2.isChecked()) {
            mChannel2.setScaleX(scale_down);
            mChannel2.setScaleY(scale_down);
            mChannel2.setChecked(false);
        }
        mChannel1.setOnClickListener(null);
        mChannel1.setChecked(false);
        mChannel2.setOnClickListener(null);
        mChannel2.setChecked(false);
        mChannelText1.setText(null);
        mChannelText2.setText(null);
        mChannelImage1.setImageBitmap(null);
        mChannelImage2.setImageBitmap(null);

    }

    /**
     * Plays a scale animation on a cell, growing it when it is unchecked and shrinking it when it
     * is checked.
     */
    private static void runAnimation(Context c, final CheckableLinearLayout v) {

        final Resources resources = c.getResources();
        if (!v.isChecked()) {
            Animation a = AnimationUtils.loadAnimation(c, R.anim.animation_scale_up);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A view Animation does not change the view's own scale, so the matching dimen
                    // is applied on end to keep the final size after the animation stops.
                    TypedValue outValue = new TypedValue();
                    resources.getValue(R.dimen.scale_up, outValue, true);
                    float scale_up = outValue.getFloat();
                    v.setScaleX(scale_up);
                    v.setScaleY(scale_up);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            v.startAnimation(a);
        } else {
            Animation a = AnimationUtils.loadAnimation(c, R.anim.animation_scale_down);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    TypedValue outValue = new TypedValue();
                    resources.getValue(R.dimen.scale_down, outValue, true);
                    float scale_down = outValue.getFloat();
                    v.setScaleX(scale_down);
                    v.setScaleY(scale_down);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            v.startAnimation(a);
        }
    }
}
