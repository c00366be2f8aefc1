/*
 * Wires the splash layout's views into a SplashActivity. bind looks up each view by id in the
 * source and stores it in the target's fields, and unbind nulls those same fields. The full-screen
 * content view is looked up as optional and every other view as required. The auto-login button
 * also gets a click listener that calls launchDummyAutoLogin.
 */
package it.called.android.ui.activities;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import it.called.android.R;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The optional lookup leaves the field null when the layout has no such view, which is why the
    // field is marked Nullable.
    view = finder.findOptionalView(source, R.id.fullscreen_content, null);
    target.mContentView = view;
    view = finder.findRequiredView(source, R.id.fullscreen_content_controls, "field 'mControlsView'");
    target.mControlsView = view;
    view = finder.findRequiredView(source, R.id.dummy_button, "field 'mButton'");
    target.mButton = finder.castView(view, R.id.dummy_button, "field 'mButton'");
    view = finder.findRequiredView(source, R.id.dummy_autologin, "field 'mAutoLoginButton' and method 'launchDummyAutoLogin'");
    target.mAutoLoginButton = finder.castView(view, R.id.dummy_autologin, "field 'mAutoLoginButton'");
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap does
    // not run two session checks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchDummyAutoLogin(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'mCoordinatorLayout'");
    target.mCoordinatorLayout = finder.castView(view, R.id.coordinatorLayout, "field 'mCoordinatorLayout'");
  }

  @Override public void unbind(T target) {
    // Clears exactly the fields bind set, so the activity holds no views once unbound.
    target.mContentView = null;
    target.mControlsView = null;
    target.mButton = null;
    target.mAutoLoginButton = null;
    target.mCoordinatorLayout = null;
  }
}
