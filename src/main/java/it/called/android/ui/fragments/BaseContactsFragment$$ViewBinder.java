/*
 * Binds the coordinator layout from the inflated view into a BaseContactsFragment after the parent
 * binder has bound the inherited views, and clears it again on unbind in the same order.
 */
package it.called.android.ui.fragments;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import butterknife.ButterKnife;

import it.called.android.R;

public class BaseContactsFragment$$ViewBinder<T extends BaseContactsFragment>
    extends BaseUsersListFragment$$ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // A required lookup: a layout without this id makes binding fail instead of leaving the field
    // null.
    view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'mCoordinatorLayout'");
    target.mCoordinatorLayout = finder.castView(view, R.id.coordinatorLayout, "field 'mCoordinatorLayout'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mCoordinatorLayout = null;
  }
}
