/*
 * Copies the toolbar, feed list and status bar strip from the layout into the activity's fields in
 * bind, so the activity can use them after ButterKnife.bind, and sets all three back to null in
 * unbind.
 */
package it.called.android.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import it.called.android.R;

public class ActivityFeedActivity$$ViewBinder<T extends ActivityFeedActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the id is absent, so the layout must
    // contain every id used here.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.<Toolbar>castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.activity_feed_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.<RecyclerView>castView(view, R.id.activity_feed_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.statusBarView, "field 'mStatusBarView'");
    // Kept as a plain View, so no cast step is needed.
    target.mStatusBarView = view;
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mRecyclerView = null;
    target.mStatusBarView = null;
  }
}
