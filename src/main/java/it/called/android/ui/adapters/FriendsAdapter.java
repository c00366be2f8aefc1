/*
 * Shows a list of users in a RecyclerView, one row_user row per entry, with name, username, a
 * rotating avatar and an add/remove button. Rows are built in onCreateViewHolder, filled in
 * onBindViewHolder and cleaned up in onViewRecycled. Each holder owns the RxJava subscription that
 * swaps its avatar, and both bind and recycle cancel any earlier one, so only one timer drives an
 * image view. Add/remove clicks go to the single listener given at construction, which receives no
 * user or position.
 */
package it.called.android.ui.adapters;

import android.content.Context;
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
import it.called.android.models.UserResponse;
import it.called.android.ui.views.CheckableImageView;
import it.called.android.utils.ImageLoader;
import it.called.android.utils.Log;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.UserViewHolder> {

    /**
     * Held by reference as passed in; it may be null, which counts as zero rows.
     */
    private List<UserResponse> mContactList;
    private OnAddRemoveUserClickListener mOnAddRemoveUserClickListener;

    public FriendsAdapter(Context context, List<UserResponse> contactList, OnAddRemoveUserClickListener onAddRemoveUserClickListener) {
        this.mContactList = contactList;
        this.mOnAddRemoveUserClickListener = onAddRemoveUserClickListener;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, so the layout_* attributes on the root of
        // row_user are applied.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_user, viewGroup, false);
        return new UserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UserViewHolder viewHolder, int i) {
        final UserResponse contactAvatar = mContactList.get(i);
        viewHolder.mName.setText(contactAvatar.getProperties().getName());
        viewHolder.mUsername.setText(contactAvatar.getProperties().getUsername());
        // Cycles through the user's linked images every 5 seconds, until the row is bound again or
        // recycled
        if (viewHolder.mImageSubscription != null) {
            viewHolder.mImageSubscription.unsubscribe();
        }
        // timer(0, 5, SECONDS) emits 0 at once and then 1, 2, … every 5 seconds. With 3 links, the
        // ticks 0, 1, 2, 3 pick images 0, 1, 2, 0. Links are read again on each tick, so a missing
        // or empty list just skips that tick.
        viewHolder.mImageSubscription = Observable.timer(0, 5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
            if (contactAvatar.getLinks() != null && !contactAvatar.getLinks().isEmpty()) {
                int index = aLong.intValue() % contactAvatar.getLinks().size();
                Injector.get(ImageLoader.class).url(contactAvatar.getLinks().get(index).getHref()).in(viewHolder.mUserImageView);
            }
        }, throwable -> Log.error(throwable));
        // Set on every bind, replacing the listener left on the reused view by its previous row.
        viewHolder.mAddRemoveView.setOnClickListener(v -> mOnAddRemoveUserClickListener.addRemoveUser());
    }

    @Override
    public void onViewRecycled(UserViewHolder viewHolder) {
        if (viewHolder.mImageSubscription != null) {
            viewHolder.mImageSubscription.unsubscribe();
        }
    }

    @Override
    public int getItemCount() {
        return mContactList != null ? mContactList.size() : 0;
    }

    public interface OnAddRemoveUserClickListener {
        void addRemoveUser();
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.text_name) TextView mName;
        @Bind(R.id.text_username) TextView mUsername;
        @Bind(R.id.addRemoveFriend) CheckableImageView mAddRemoveView;
        @Bind(R.id.imageViewUsername) ImageView mUserImageView;
        /**
         * Null until the holder is first bound; package-private so the adapter and the binder can
         * reach it.
         */
        Subscription mImageSubscription;

        public UserViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
