/*
 * Connects the six view fields of BadgeImageView to child views found by id, and clears them
 * again. For each field, bind looks up the id in the source and fails with the quoted field name
 * when the view is absent. It then casts the view to the field's declared type. unbind nulls every
 * field that bind set.
 */
package it.called.android.ui.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.called.android.R;

public class BadgeImageView$$ViewBinder<T extends BadgeImageView> implements ButterKnife.ViewBinder<T> {
  /**
   * BadgeImageView runs this during inflation, so all six views exist before it hides the badge or
   * sets the fallback image.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mainImage, "field 'mMainImageView'");
    target.mMainImageView = finder.castView(view, R.id.mainImage, "field 'mMainImageView'");
    view = finder.findRequiredView(source, R.id.mainImageSecondary, "field 'mMainImageBackView'");
    target.mMainImageBackView = finder.castView(view, R.id.mainImageSecondary, "field 'mMainImageBackView'");
    view = finder.findRequiredView(source, R.id.badgeImage, "field 'mBadgeImageView'");
    target.mBadgeImageView = finder.castView(view, R.id.badgeImage, "field 'mBadgeImageView'");
    view = finder.findRequiredView(source, R.id.badgeDownImage, "field 'mBadgeDownImageView'");
    target.mBadgeDownImageView = finder.castView(view, R.id.badgeDownImage, "field 'mBadgeDownImageView'");
    view = finder.findRequiredView(source, R.id.badgeNumber, "field 'mBadgeNumberTextView'");
    target.mBadgeNumberTextView = finder.castView(view, R.id.badgeNumber, "field 'mBadgeNumberTextView'");
    view = finder.findRequiredView(source, R.id.badgeImageContainer, "field 'mBadgeContainer'");
    target.mBadgeContainer = finder.castView(view, R.id.badgeImageContainer, "field 'mBadgeContainer'");
  }

  /**
   * After unbind the target's view fields are null, so no method that touches them may run until
   * bind is called again.
   */
  @Override public void unbind(T target) {
    target.mMainImageView = null;
    target.mMainImageBackView = null;
    target.mBadgeImageView = null;
    target.mBadgeDownImageView = null;
    target.mBadgeNumberTextView = null;
    target.mBadgeContainer = null;
  }
}
