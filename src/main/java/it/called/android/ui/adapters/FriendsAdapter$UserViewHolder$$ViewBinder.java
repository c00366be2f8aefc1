/*
 * Wires a FriendsAdapter row holder to its layout. bind looks up each of the four row views by id
 * in the source and casts it into the matching holder field. unbind clears those same fields
 * again.
 */
package it.called.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.called.android.R;
import it.called.android.ui.views.CheckableImageView;

public class FriendsAdapter$UserViewHolder$$ViewBinder<T extends FriendsAdapter.UserViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the layout lacks the id, so a
    // missing view id surfaces at bind time rather than later as a null field.
    view = finder.findRequiredView(source, R.id.text_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.text_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.text_username, "field 'mUsername'");
    target.mUsername = finder.castView(view, R.id.text_username, "field 'mUsername'");
    view = finder.findRequiredView(source, R.id.addRemoveFriend, "field 'mAddRemoveView'");
    target.mAddRemoveView = finder.castView(view, R.id.addRemoveFriend, "field 'mAddRemoveView'");
    view = finder.findRequiredView(source, R.id.imageViewUsername, "field 'mUserImageView'");
    target.mUserImageView = finder.castView(view, R.id.imageViewUsername, "field 'mUserImageView'");
  }

  @Override public void unbind(T target) {
    target.mName = null;
    target.mUsername = null;
    target.mAddRemoveView = null;
    target.mUserImageView = null;
  }
}
