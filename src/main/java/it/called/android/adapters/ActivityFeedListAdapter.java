/*
 * Feeds a RecyclerView of activity-feed rows from a list of EntityActivity items, one row per
 * item. Each bind first clears the recycled row, then picks the heading, image, badge, body text
 * and click action from the activity's type string, and finally fills in the relative time and the
 * unread background. Rows about another user or a prediction load that user's profile image and
 * pass clicks to the registered OnActivityFeedListener, while poll-result rows open the results
 * screen themselves. The list methods change the backing list and post the matching RecyclerView
 * change notice so the displayed rows stay in step.
 */
package it.called.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pkmmte.view.CircularImageView;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.models.EntityActivity;
import it.called.android.models.Message;
import it.called.android.models.PropertiesActivity;
import it.called.android.ui.activities.OneTouchPredictionResultsActivity;
import it.called.android.utils.CalledUtils;
import it.called.android.utils.ImageLoader;
import it.called.android.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ActivityFeedListAdapter extends RecyclerView.Adapter<ActivityFeedListAdapter.ViewHolder> {
    /**
     * Backing list for the rows. setDataSet replaces it with the caller's own list object, so add
     * and remove then change that same list.
     */
    private List<EntityActivity> mDataSet = new ArrayList<>();
    /**
     * Receives prediction and user clicks. It may be null, in which case those clicks do nothing.
     */
    private OnActivityFeedListener mListener;

    public void setOnActivityFeedListener(OnActivityFeedListener listener) {
        mListener = listener;
    }

    public void setDataSet(List<EntityActivity> dataset) {
        mDataSet = dataset;
        // A full refresh is used because the new list may differ at any position.
        notifyDataSetChanged();
    }

    /**
     * position must lie between 0 and the current size, as List.add requires. notifyItemInserted
     * lets the RecyclerView animate just the new row.
     */
    public void add(int position, EntityActivity item) {
        mDataSet.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(EntityActivity item) {
        // indexOf finds the first entry equal to item, so when there are duplicates only the first
        // one is removed.
        int position = mDataSet.indexOf(item);
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    public ActivityFeedListAdapter() {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_activity_feed, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Context context = holder.mMainView.getContext();

        // Holders are recycled and each type branch below sets only some views, so everything is
        // cleared first. This keeps a previous row's text, badge, image or click action from
        // showing here.
        resetViews(context, holder);

        final EntityActivity data = mDataSet.get(position); //get data from the dataset at the adapter position
        final PropertiesActivity propertiesActivity = data.getProperties(); //the activity

        holder.mMainView.setOnClickListener(null);
        // The default heading is the other user's display name. The level_up and poll branches
        // overwrite it.
        holder.mFirstRowFirstText.setText(propertiesActivity.getOtherusername());

        String otherUser = propertiesActivity.getOtheruserusername();

        // The second line gets "@" plus the handle only when the handle is non-blank. Otherwise it
        // stays empty from the reset.
        if (StringUtils.isNoneBlank(otherUser)) {
            holder.mFirstRowSecondText.setText("@" + otherUser);
        }

        String body = ""; //the message displayed in the notification
        String predictionTitle; //the events question the activity relates to

        String type = propertiesActivity.getType(); //the type of event

        //the prediction the activity relates to, if available
        predictionTitle = propertiesActivity.getMessage().getPrediction();
        String optQuestion = propertiesActivity.getMessage().getOtpquestion();

        // Each known type builds an HTML body string that is rendered at the end with
        // Html.fromHtml. For example, follower_prediction with the title Who wins? gives a bold
        // "Made a prediction" followed by on "Who wins?". A type not listed here leaves the body
        // empty and the image hidden.
        if ("follower_calledit".equals(type)) {
            body = "<b>Just Called it!</b> on \"" + predictionTitle + "\""; //the body of the message
            // Shows the other user's image and sends a click on the row to the listener as a
            // prediction click.
            iniUserBasedActivityPrediction(type, mListener, holder, propertiesActivity);
        } else if ("follower_calledit_not".equals(type)) {
            body = "<b>Just not Called it!</b> on \"" + predictionTitle + "\""; //the body of the message
            iniUserBasedActivityPrediction(type, mListener, holder, propertiesActivity);
        } else if ("follower_prediction".equals(type)) {
            body = "<b>Made a prediction</b> on \"" + predictionTitle + "\""; //the body of the message
            iniUserBasedActivityPrediction(type, mListener, holder, propertiesActivity);
        } else if ("self_new_comment".equals(type)) {
            body = "<b>Commented</b> on your prediction \"" + predictionTitle + "\""; //the body of the message
            iniUserBasedActivityPrediction(type, mListener, holder, propertiesActivity);
        } else if ("new_follower".equals(type)) {
            // new_follower is the one user-based type whose click goes to onUserClicked rather
            // than onPredictionClicked.
            body = "<b>Is now following you!</b>"; //the body of the message
            iniUserBasedActivityPrediction(type, mListener, holder, propertiesActivity);
        } else if ("level_up".equals(type)) {

            // Level-up rows replace the name with a fixed heading and show a numbered badge in
            // place of the round image. The badge background comes from
            // CalledUtils.getDrawableBadge for the level, so level 5 shows "5" on that level's
            // drawable.
            holder.mFirstRowFirstText.setText("You leveled up!");
            Message message = propertiesActivity.getMessage();
            body = "You're now level " + message.getLevel() + ": " + message.getName(); //the body of the message
            holder.mCircleImage.setVisibility(View.GONE); //no image
            holder.mBadge.setVisibility(View.VISIBLE);

            int level = message.getLevel();

            int drawable = CalledUtils.getDrawableBadge(level);

            holder.mBadge.setBackgroundResource(drawable);
            holder.mBadge.setText(Integer.toString(level));
        } else if ("other_new_comment".equals(type)) {
            body = "<b>Replied to a comment</b> you made on \"" + predictionTitle + "\""; //the body of the message
            iniUserBasedActivityPrediction(type, mListener, holder, propertiesActivity);
        } else if ("autocall".equals(type)) {

            // Poll-result rows use the app icon and a black bold heading instead of the purple
            // name set by resetViews.
            holder.mCircleImage.setVisibility(View.VISIBLE); //the image to be visible

            int blackColor = ContextCompat.getColor(context, R.color.black);

            holder.mFirstRowFirstText.setText(Html.fromHtml("<b>Polls result are in!</b>")); //heading of the message
            holder.mFirstRowFirstText.setTextColor(blackColor);

            // The body names the poll question (optQuestion) rather than the prediction title,
            // with a line break before the closing question.
            body = "Results are in on \"" + optQuestion + "\". <br> Did you Call it?"; //the body of the message

            holder.mCircleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.app_icon));

            // These rows handle clicks here instead of through mListener, opening the results
            // screen for the message's OTP uuid. A null message makes the click do nothing.
            holder.mMainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();

                    Message message = propertiesActivity.getMessage();

                    if (message != null) {
                        String otpUuid = message.getOtpuuid();
                        Intent intent = OneTouchPredictionResultsActivity.newIntent(context, otpUuid);
                        context.startActivity(intent);
                    }
                }
            });

        } else if ("prediction_votes_attained".equals(type)) {
            // Uses the same styling as the poll rows but sets no click action, since the listener
            // was cleared above.
            holder.mCircleImage.setVisibility(View.VISIBLE); //the image to be visible

            int blackColor = ContextCompat.getColor(context, R.color.black);

            holder.mFirstRowFirstText.setText(Html.fromHtml("<b>People are checkin' out your prediction</b>")); //heading of the message
            holder.mFirstRowFirstText.setTextColor(blackColor);

            body = "On \"" + predictionTitle + "\""; //the body of the message
            holder.mCircleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.app_icon));

        }

        try {
            // Any exception while formatting the creation time is logged, and the time text stays
            // blank from the reset.
            holder.mTimeAgo.setText(CalledUtils.getTimeDifference(data.getProperties().getCreated()));
        } catch (Exception e) {
            Log.log(e.toString());
        }

        // Unread activities get the red notification background. Read ones are set back to white
        // explicitly, because a recycled view may still carry red.
        if (propertiesActivity.getUnread()) {

            holder.mView.setBackgroundColor(ContextCompat.getColor(context, R.color.bell_notification_red));
        } else {
            holder.mView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        holder.mBody.setText(Html.fromHtml(body));

    }

    /**
     * Puts every view the bind branches touch back into a neutral state: an empty purple heading,
     * empty texts and no click action. The badge is gone, and the round image is invisible but
     * still takes up its space.
     */
    private void resetViews(Context context, ViewHolder holder) {
        int color = ContextCompat.getColor(context, R.color.purple);

        holder.mMainView.setOnClickListener(null);
        holder.mFirstRowFirstText.setTextColor(color);
        holder.mFirstRowFirstText.setText("");
        holder.mFirstRowSecondText.setText("");
        holder.mTimeAgo.setText("");
        holder.mBadge.setText("");
        holder.mBadge.setText("");
        holder.mBody.setText("");
        holder.mBadge.setVisibility(View.GONE);
        holder.mCircleImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Shared setup for rows about another user: it loads that user's profile image, with a default
     * placeholder while loading, and sets a click that calls the listener. The listener value is
     * captured when the row is bound, so a listener set later applies only to rows bound after
     * that.
     */
    private static void iniUserBasedActivityPrediction(final String type, final OnActivityFeedListener listener, ViewHolder holder, final PropertiesActivity activity) {
        holder.mCircleImage.setVisibility(View.VISIBLE); //the image to be visible
        Injector.get(ImageLoader.class).url(CalledUtils.getProfileImageUrl(activity.getOtheruser())).placeholder(R.drawable.profile_default).in(holder.mCircleImage);

        holder.mMainView.setOnClickListener(v -> {
            if (listener != null) {
                if ("new_follower".equals(type)) {
                    listener.onUserClicked(activity.getOtheruser());
                } else {
                    listener.onPredictionClicked(activity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Implemented by the screen that hosts the feed, so it can react to row taps.
     */
    public interface OnActivityFeedListener {
        void onPredictionClicked(PropertiesActivity activity);

        void onUserClicked(String userId);
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding only has to set their
     * contents.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        public View mMainView;
        public TextView mBadge;
        public CircularImageView mCircleImage;
        public TextView mFirstRowFirstText;
        public TextView mFirstRowSecondText;
        public TextView mBody;
        public TextView mTimeAgo;
        public View mView;

        public ViewHolder(View v) {
            super(v);

            mMainView = v.findViewById(R.id.main_view_activity_feed_row);
            mBadge = ((TextView) v.findViewById(R.id.badgeText));
            mCircleImage = ((CircularImageView) v.findViewById(R.id.imageViewUsername));
            mFirstRowFirstText = (TextView) v.findViewById(R.id.FirstRowFirstText);
            mFirstRowSecondText = (TextView) v.findViewById(R.id.FirstRowSecondText);
            mBody = (TextView) v.findViewById(R.id.BodyText);
            mTimeAgo = (TextView) v.findViewById(R.id.TimeAgo);
            mView = v.findViewById(R.id.notificationView);
        }
    }

}
