/*
 * Shows a list of user records as rows, each with an avatar, name, username and a follow toggle,
 * and asks for the next page as scrolling nears the end. onCreateViewHolder inflates a row and
 * gives it the follow and click listeners current at that moment, and onBindViewHolder fills the
 * row from the list entry and may call the endless-scroll listener. Holders keep their own
 * listener references, so listeners should be set before rows are created. The list reference is
 * shared with callers, and a row's follow toggle writes its new state straight back into that
 * row's record.
 */
package it.called.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.models.UserProperties;
import it.called.android.ui.adapters.EndlessScrollListener;
import it.called.android.ui.interfaces.OnFollowUserListener;
import it.called.android.ui.views.CheckableImageView;
import it.called.android.utils.ImageLoader;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserRowHolder> {

  /**
   * Distance from the end at which a bind asks for more: with 20 items, binding position 17 calls
   * onLoadMore(17).
   */
  private static final int VISIBLE_THRESHOLD = 3;

  private List<UserProperties> mContactList;
  private OnFollowUserListener mListener;
  private OnUserClickListener mOnUserClickListener;
  private EndlessScrollListener mEndlessScrollListener;

  public UserListAdapter(List<UserProperties> contactList) {
    mContactList = contactList;
  }

  public void setOnUserClickListener(OnUserClickListener onUserClickListener) {
    mOnUserClickListener = onUserClickListener;
  }

  public void setEndlessScrollListener(EndlessScrollListener endlessScrollListener) {
    mEndlessScrollListener = endlessScrollListener;
  }

  public boolean isEndlessListenerSet() {
    return mEndlessScrollListener != null;
  }

  public interface OnUserClickListener {
    void onUserClick(View view, UserProperties contact);
  }

  public List<UserProperties> getContactList() {
    return mContactList;
  }

  @Override
  public UserRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View view = LayoutInflater
        .from(viewGroup.getContext())
        .inflate(R.layout.row_user, viewGroup, false);

    return new UserRowHolder(view, mListener, mOnUserClickListener);
  }

  @Override
  public void onBindViewHolder(UserRowHolder viewHolder, int position) {
    UserProperties contactAvatar = mContactList.get(position);

    viewHolder.onSetData(contactAvatar);

    // request the next page when nearing the end of the list
    if (position == getItemCount() - VISIBLE_THRESHOLD && mEndlessScrollListener != null) {
      // Because the test is equality rather than a range, only the row exactly that far from the
      // end triggers loading, though binding that row again calls the listener again.
      mEndlessScrollListener.onLoadMore(position);
    }
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so the adapter can be attached before any data is set.
    return mContactList != null ? mContactList.size() : 0;
  }

  public void setOnFollowUserListener(OnFollowUserListener listener) {
    mListener = listener;
  }

  public static class UserRowHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.text_name)
    TextView mName;

    @Bind(R.id.text_username)
    TextView mUsername;

    @Bind(R.id.addRemoveFriend)
    CheckableImageView mAddRemoveView;

    @Bind(R.id.imageViewUsername)
    ImageView mImageViewUser;

    @Bind(R.id.user_container)
    View mUserContainer;

    private OnFollowUserListener mListener;
    private OnUserClickListener mOnUserClickListener;

    public UserRowHolder(
      View rootView,
      OnFollowUserListener listener,
      OnUserClickListener onUserClickListener) {
      super(rootView);
      ButterKnife.bind(this, rootView);
      mListener = listener;
      mOnUserClickListener = onUserClickListener;
    }

    /**
     * A recycled holder is bound again for each new record, so every click listener here is
     * replaced with one that captures the current record.
     */
    public void onSetData(UserProperties data) {
      Injector.get(ImageLoader.class)
        .url(getProfileImage(data.getUuid()))
        .placeholder(R.drawable.profile_default)
        .in(mImageViewUser);

      mName.setText(data.getName());
      mUsername.setText(data.getUsername());
      if (data.isFollowee()) {
        mAddRemoveView.setChecked(true);
      } else {
        mAddRemoveView.setChecked(false);
      }

      mUserContainer.setOnClickListener(v -> {
        onUserPressed(v, data);
      });

      mImageViewUser.setOnClickListener(v -> {
        onUserPressed(v, data);
      });

      if (data.isFollowee()) {
        mAddRemoveView.setImageResource(R.drawable.friends_following);
      } else {
        mAddRemoveView.setImageResource(R.drawable.friends_follow);
      }

      // The toggle flips the checked state first and then stores it on the record, so a later bind
      // shows the same state; the follow listener is told only when it is set and the uuid is
      // non-empty, but the record changes in every case.
      mAddRemoveView.setOnClickListener(v -> {
        mAddRemoveView.toggle();
        boolean isChecked = mAddRemoveView.isChecked();
        data.setFollowee(isChecked);
        String uuid = data.getUuid();
        if (mListener != null && !StringUtils.isEmpty(uuid)) {
          if (isChecked) {
            mListener.follow(uuid);
          } else {
            mListener.unFollow(uuid);
          }
        }
      });
    }

    private void onUserPressed(View view, UserProperties data) {
      if (mOnUserClickListener != null) {
        mOnUserClickListener.onUserClick(view, data);
      }
    }

    private static String getProfileImage(String uuid) {
      return "http://images.userapp.example/user/" + uuid;
    }
  }

  /**
   * Unlike addContactList this sends no change notification, so the caller has to notify the
   * adapter itself.
   */
  public void setContactList(List<UserProperties> contactList) {
    mContactList = contactList;
  }

  public void addContactList(List<UserProperties> contactList) {
    // Only the appended range is announced: with 10 existing rows and 5 new ones, positions 10 to
    // 14 are reported as inserted.
    int endOld = mContactList.size();
    mContactList.addAll(contactList);
    notifyItemRangeInserted(endOld, contactList.size());
  }
}
