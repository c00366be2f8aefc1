/*
 * Binds the Facebook fragment's two views to its fields after the base list views are bound, and
 * clears them again on unbind after the base clears its own.
 */
package it.called.android.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.called.android.R;

/**
 * Initializes views on startup.
 */
public class FacebookFriendsFragment$$ViewBinder<T extends it.called.android.ui.fragments.FacebookFriendsFragment> extends BaseUsersListFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with an error naming the field when the id is absent from the layout,
    // and castView then checks that the view is a TextView.
    view = (View) finder.findRequiredView(source, R.id.defaultFacebookButton, "field 'mDefaultFacebookButton'");
    target.mDefaultFacebookButton = (TextView) finder.castView(view, R.id.defaultFacebookButton, "field 'mDefaultFacebookButton'");
    view = (View) finder.findRequiredView(source, R.id.defaultFacebookBox, "field 'mDefaultBox'");
    target.mDefaultBox = view;
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mDefaultFacebookButton = null;
    target.mDefaultBox = null;
  }
}
