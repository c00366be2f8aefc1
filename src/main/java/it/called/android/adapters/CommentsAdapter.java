/*
 * Shows comments in a RecyclerView, one row per comment with the author's avatar, name, @username,
 * relative creation time and text; tapping the avatar or either name opens that author's profile.
 * Each bind sets every view again so that recycled rows hold no stale data. Avatars alternate
 * between two badge views by row parity, and the signed-in user's id from SessionManager decides
 * whether the picture comes from the session's user or from a profile URL built from the author
 * id. The list is held by reference and swapped without notification, so the caller has to request
 * a refresh.
 */
package it.called.android.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.R;
import it.called.android.managers.SessionManager;
import it.called.android.models.CommentsResponse;
import it.called.android.ui.activities.UserActivity;
import it.called.android.ui.views.BadgeImageView;
import it.called.android.ui.views.CalledImageView;
import it.called.android.utils.CalledUtils;
import it.called.android.utils.Log;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentsViewHolder> {
    /**
     * Read directly by getItemCount and onBindViewHolder, so it must not be null.
     */
    private List<CommentsResponse.CommentEntity> mCommentEntities;

    public CommentsAdapter(List<CommentsResponse.CommentEntity> commentEntities) {
        mCommentEntities = commentEntities;
    }

    @Override
    public int getItemCount() {
        return mCommentEntities.size();
    }

    /**
     * Only swaps the reference and notifies no observers, so the caller must trigger the redraw
     * itself.
     */
    public void setCommentsEntities(List<CommentsResponse.CommentEntity> commentEntities) {
        mCommentEntities = commentEntities;
    }

    private void orderUserImageLogicCurrentUserLeftOtherRight(CommentsViewHolder holder, String userId) {
        if (userId.equals(SessionManager.getInstance().getUserResponse().getProperties().getUuid())) {
            holder.badgeViewMe.setVisibility(View.VISIBLE);
            holder.badgeViewOther.setVisibility(View.GONE);

            holder.badgeViewMe.setImage(SessionManager.getInstance().getUserResponse().getUserImage());
            holder.badgeViewMe.setUser(SessionManager.getInstance().getUserResponse());
        } else {
            holder.badgeViewMe.setVisibility(View.GONE);
            holder.badgeViewOther.setVisibility(View.VISIBLE);
            holder.badgeViewOther.setImage(CalledUtils.getProfileImageUrl(userId)) ;
            holder.badgeViewOther.setVerifiedBadgeVisibility(false);
        }
    }

    /**
     * Even positions show badgeViewMe and odd ones badgeViewOther (row 3 uses badgeViewOther);
     * both visibilities are set every time because a recycled holder may come from a row of the
     * other parity.
     */
    private void alternateUserImageByPosition(CommentsViewHolder holder, int position, String userId) {
        BadgeImageView currentBadgeImageView;
        if (position % 2 == 0) {
            holder.badgeViewMe.setVisibility(View.VISIBLE);
            holder.badgeViewOther.setVisibility(View.GONE);
            currentBadgeImageView = holder.badgeViewMe;
        } else {
            holder.badgeViewMe.setVisibility(View.GONE);
            holder.badgeViewOther.setVisibility(View.VISIBLE);
            currentBadgeImageView = holder.badgeViewOther;
        }

        // Requires a signed-in session, since getUserResponse() is dereferenced here; the verified
        // mark is hidden only for other users, while the signed-in user's badge gets the full user
        // object instead.
        if (userId.equals(SessionManager.getInstance().getUserResponse().getProperties().getUuid())) {
            currentBadgeImageView.setImage(SessionManager.getInstance().getUserResponse().getUserImage());
            currentBadgeImageView.setUser(SessionManager.getInstance().getUserResponse());
        } else {
            currentBadgeImageView.setImage(CalledUtils.getProfileImageUrl(userId));
            currentBadgeImageView.setVerifiedBadgeVisibility(false);
        }
    }

    @Override
    public void onBindViewHolder(CommentsViewHolder holder, int position) {
        // position indexes the backing list directly.
        CommentsResponse.CommentProperties commentProperties = mCommentEntities.get(position).getProperties();

        String userId = commentProperties.getUser();
        alternateUserImageByPosition(holder, position, userId);

        holder.userName.setText(commentProperties.getName());
        holder.userNickname.setText("@" + commentProperties.getUsername());

        // If the date cannot be formatted, the exception is printed, commentDate is emptied so it
        // does not keep a recycled row's date, and binding continues.
        try {
            holder.commentDate.setText(CalledUtils.getTimeDifference(commentProperties.getCreated()));
        } catch(Exception e) {
            e.printStackTrace();
            holder.commentDate.setText("");
        }

        holder.commentText.setText(commentProperties.getComment());

        // Tagging each clickable view with the author id lets goToProfile work from the view
        // alone, and retagging on every bind keeps recycled rows pointing at the current author.
        holder.userName.setTag(userId);
        holder.userNickname.setTag(userId);
        holder.badgeViewMe.setTag(userId);
        holder.badgeViewOther.setTag(userId);

        holder.userName.setOnClickListener(view -> goToProfile(view));
        holder.userNickname.setOnClickListener(view -> goToProfile(view));
        holder.badgeViewMe.setOnClickListener(view -> goToProfile(view));
        holder.badgeViewOther.setOnClickListener(view -> goToProfile(view));
    }

    /**
     * Does nothing for an untagged view or a non-String tag; instanceof alone would already reject
     * null.
     */
    final void goToProfile(View view) {
        if (view.getTag() != null && view.getTag() instanceof String) {
            UserActivity.startUserActivity(view.getContext(), (String) view.getTag());
        }
    }

    @Override
    public CommentsAdapter.CommentsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent supplies layout params but the view is not attached, since RecyclerView
        // attaches rows itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_comment, viewGroup, false);
        Log.log("blublu onCreateViewHolder");
        return new CommentsViewHolder(itemView);
    }

    /**
     * Its fields are filled by ButterKnife.bind in the constructor and must not be read before
     * that.
     */
    public static class CommentsViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.badgeViewOther)
        BadgeImageView badgeViewOther;
        @Bind(R.id.badgeViewMe)
        BadgeImageView badgeViewMe;
        @Bind(R.id.userName)
        TextView userName;
        @Bind(R.id.userNickname)
        TextView userNickname;
        @Bind(R.id.commentDate)
        TextView commentDate;
        @Bind(R.id.commentImage)
        CalledImageView commentImage;
        @Bind(R.id.commentText)
        TextView commentText;

        public CommentsViewHolder(View v) {
            super(v);

            ButterKnife.bind(this, v);

            // Badges start with the verified mark hidden; binding for other users hides it again
            // each time.
            badgeViewMe.setVerifiedBadgeVisibility(false);
            badgeViewOther.setVerifiedBadgeVisibility(false);

            // Date styling is set once when the holder is created rather than on each bind: 10
            // dip, italic.
            commentDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            commentDate.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
        }
    }
}
