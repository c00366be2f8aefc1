/*
 * Binds MainActivity's seven view fields by finding each view id in the source and casting it to
 * the field's type, and unbind clears the same seven fields to null. Each lookup is required, so
 * the field name passed with each id labels any failure for that view.
 */
package it.called.android.ui.activities;

import android.view.View;

import it.called.android.R;

public class MainActivity$$ViewBinder<T extends it.called.android.ui.activities.MainActivity> implements butterknife.ButterKnife.ViewBinder<T> { @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) { View view; view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'"); view = finder.findRequiredView(source, R.id.fab, "field 'mFab'");
    target.mFab = finder.castView(view, R.id.fab, "field 'mFab'"); view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'mCoordinator'");
    target.mCoordinator = finder.castView(view, R.id.coordinatorLayout, "field 'mCoordinator'"); view = finder.findRequiredView(source, R.id.toolbarBadgeView, "field 'mToolbarBadgeView'");
    target.mToolbarBadgeView = finder.castView(view, R.id.toolbarBadgeView, "field 'mToolbarBadgeView'"); view = finder.findRequiredView(source, R.id.tablayout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tablayout, "field 'mTabLayout'"); view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'"); view = finder.findRequiredView(source, R.id.mainLinearLayout, "field 'mMainLinearLayout'");
    // mMainLinearLayout is declared as a plain View, so the found view is assigned directly with
    // no castView step.
    target.mMainLinearLayout = view; }

  /**
   * Nulling every bound field drops the activity's references to its views after teardown; bind
   * must run again before those fields are used.
   */
  @Override public void unbind(T target) { target.mToolbar = null;
    target.mFab = null;
    target.mCoordinator = null;
    target.mToolbarBadgeView = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mMainLinearLayout = null; } }
