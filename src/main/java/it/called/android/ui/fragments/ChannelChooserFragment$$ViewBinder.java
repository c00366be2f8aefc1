/*
 * Wires the channel list, coordinator layout and title view of a ChannelChooserFragment layout
 * into the fragment's fields. Each lookup is required, so a layout missing any of the three ids
 * makes bind fail. castView converts each found view to the field's declared type.
 */
package it.called.android.ui.fragments;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.called.android.R;

/**
 * Binds and unbinds the views annotated in {@link ChannelChooserFragment}.
 */
public class ChannelChooserFragment$$ViewBinder<T extends it.called.android.ui.fragments.ChannelChooserFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listViewChooser, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listViewChooser, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'mCoordinatorLayout'");
    target.mCoordinatorLayout = finder.castView(view, R.id.coordinatorLayout, "field 'mCoordinatorLayout'");
    view = finder.findRequiredView(source, R.id.viewTitleChooser, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.viewTitleChooser, "field 'mTitleView'");
  }

  /**
   * Clears the same three fields that bind sets, so the fragment holds no views after they are
   * released.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.mCoordinatorLayout = null;
    target.mTitleView = null;
  }
}
