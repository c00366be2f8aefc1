/*
 * Connects the settings screen's toolbar and status bar view by resource id in bind, failing with
 * the quoted field name if either is missing, and clears both references in unbind.
 */
package it.called.android.ui.activities.settings;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import it.called.android.R;

public class SettingsPageActivity$$ViewBinder<T extends SettingsPageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.statusBarView, "field 'mStatusBarView'");
    target.mStatusBarView = view;
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mStatusBarView = null;
  }
}
