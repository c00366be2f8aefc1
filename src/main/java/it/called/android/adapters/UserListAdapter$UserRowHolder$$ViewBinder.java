/*
 * Looks up each of the five row views by id in the given source, casts it to the holder field's
 * type and stores it on the target, while unbind sets the same five fields back to null.
 * findRequiredView fails with the quoted field description when an id is absent, so bind only
 * succeeds on a row layout that contains all five ids.
 */
package it.called.android.adapters;

import android.view.View;

import butterknife.ButterKnife;

import it.called.android.R;

public class UserListAdapter$UserRowHolder$$ViewBinder<T extends it.called.android.adapters.UserListAdapter.UserRowHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.text_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.text_username, "field 'mUsername'");
    target.mUsername = finder.castView(view, R.id.text_username, "field 'mUsername'");
    view = finder.findRequiredView(source, R.id.addRemoveFriend, "field 'mAddRemoveView'");
    target.mAddRemoveView = finder.castView(view, R.id.addRemoveFriend, "field 'mAddRemoveView'");
    view = finder.findRequiredView(source, R.id.imageViewUsername, "field 'mImageViewUser'");
    target.mImageViewUser = finder.castView(view, R.id.imageViewUsername, "field 'mImageViewUser'");
    // The container field is a plain View, so it is stored without a cast.
    view = finder.findRequiredView(source, R.id.user_container, "field 'mUserContainer'");
    target.mUserContainer = view;
  }

  @Override
  public void unbind(T target) {
    target.mName = null;
    target.mUsername = null;
    target.mAddRemoveView = null;
    target.mImageViewUser = null;
    target.mUserContainer = null;
  }
}
