/*
 * Binds the testing layout's version text and badge image into a TestingActivity. bind requires
 * both views to exist and casts each one to its field type, and unbind clears both fields.
 */
package it.called.android.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.called.android.R;
import it.called.android.ui.views.BadgeImageView;

public class TestingActivity$$ViewBinder<T extends TestingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails with the given field description if the id is not in the layout.
    view = finder.findRequiredView(source, R.id.versionTextView, "field 'mVersionTextView'");
    target.mVersionTextView = finder.castView(view, R.id.versionTextView, "field 'mVersionTextView'");
    view = finder.findRequiredView(source, R.id.badgeView, "field 'mBadgeImageView'");
    target.mBadgeImageView = finder.castView(view, R.id.badgeView, "field 'mBadgeImageView'");
  }

  @Override public void unbind(T target) {
    target.mVersionTextView = null;
    target.mBadgeImageView = null;
  }
}
