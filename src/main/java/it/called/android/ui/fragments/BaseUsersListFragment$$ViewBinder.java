/*
 * Wires the list and empty-text views of a BaseUsersListFragment layout into its fields, and
 * clears them again. bind requires each id to be present in the source and casts the view to the
 * field's type. unbind nulls both fields so views that have been released are not kept.
 */
package it.called.android.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.called.android.R;

/**
 * Binds and unbinds the views annotated in {@link BaseUsersListFragment}.
 */
public class BaseUsersListFragment$$ViewBinder<T extends it.called.android.ui.fragments.BaseUsersListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listSearchUsers, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listSearchUsers, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.emptyView, "field 'mEmptyView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.mEmptyView = null;
  }
}
