/*
 * Binds the toolbar and status bar strip of ChannelChooserActivity into its fields, and unbind
 * sets both back to null.
 */
package it.called.android.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import it.called.android.R;

public class ChannelChooserActivity$$ViewBinder<T extends ChannelChooserActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A layout lacking this id makes bind fail, naming the quoted field.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.<Toolbar>castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.statusBarView, "field 'mStatusBarView'");
    target.mStatusBarView = view;
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mStatusBarView = null;
  }
}
