package it.called.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import it.called.android.R;

/**
 * Binds the views of {@link ImageSearchWebActivity}.
 */
public class ImageSearchWebActivity$$ViewBinder<T extends ImageSearchWebActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required, so binding fails at once if a layout lacks one of these ids. The status
   * bar view is kept as a plain View.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.searchEditText, "field 'mSearchText'");
    target.mSearchText = finder.castView(view, R.id.searchEditText, "field 'mSearchText'");
    view = finder.findRequiredView(source, R.id.images_grid, "field 'mGrid'");
    target.mGrid = finder.castView(view, R.id.images_grid, "field 'mGrid'");
    view = finder.findRequiredView(source, R.id.statusBarView, "field 'mStatusBarView'");
    target.mStatusBarView = view;
  }

  /**
   * Clears every bound field so the activity no longer holds the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mSearchText = null;
    target.mGrid = null;
    target.mStatusBarView = null;
  }
}
