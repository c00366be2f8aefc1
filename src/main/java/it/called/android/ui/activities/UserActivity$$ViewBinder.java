/*
 * Binds the nine view fields of a UserActivity to views found in its layout by resource id, and
 * clears them again on unbind. For each field, bind first asks the finder for a required view and
 * then casts it to the field's declared type. A layout that lacks any of these ids, or holds a
 * view of another type, therefore fails while binding, not later when the field is first used.
 */
package it.called.android.ui.activities;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.called.android.R;
import it.called.android.ui.views.CalledImageView;
import it.called.android.ui.views.CalledTabLayoutForUser;

public class UserActivity$$ViewBinder<T extends UserActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each string passed with an id names the field it fills, so a failed lookup or cast can say
   * which field it was.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.userImageView, "field 'mUserImageView'");
    target.mUserImageView = finder.castView(view, R.id.userImageView, "field 'mUserImageView'");
    view = finder.findRequiredView(source, R.id.badgeImage, "field 'mBadgeImageView'");
    target.mBadgeImageView = finder.castView(view, R.id.badgeImage, "field 'mBadgeImageView'");
    view = finder.findRequiredView(source, R.id.nameTextView, "field 'mNameTextView'");
    target.mNameTextView = finder.castView(view, R.id.nameTextView, "field 'mNameTextView'");
    view = finder.findRequiredView(source, R.id.userTextView, "field 'mUserTextView'");
    target.mUserTextView = finder.castView(view, R.id.userTextView, "field 'mUserTextView'");
    view = finder.findRequiredView(source, R.id.badgeNumber, "field 'mBadgeTextView'");
    target.mBadgeTextView = finder.castView(view, R.id.badgeNumber, "field 'mBadgeTextView'");
    view = finder.findRequiredView(source, R.id.tablayout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tablayout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.levelProgress, "field 'mLevelProgress'");
    target.mLevelProgress = finder.castView(view, R.id.levelProgress, "field 'mLevelProgress'");
  }

  /**
   * Nulls every field set in bind so the activity no longer refers to its views; the views
   * themselves are not changed.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mUserImageView = null;
    target.mBadgeImageView = null;
    target.mNameTextView = null;
    target.mUserTextView = null;
    target.mBadgeTextView = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mLevelProgress = null;
  }
}
