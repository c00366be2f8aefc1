/*
 * Binds the activity's custom message text view after the superclass binder has set up the
 * inherited sign-in views, and clears that reference again on unbind.
 */
package it.called.android.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.called.android.R;

@SuppressWarnings("all")
public class PasswordResetActivity$$ViewBinder<T extends it.called.android.ui.activities.PasswordResetActivity> extends it.called.android.ui.activities.SignInBaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // The quoted description is used in ButterKnife's error when the layout lacks this id, so
    // binding fails rather than leaving the field null.
    view = finder.findRequiredView(source, R.id.customMessageTextView, "field 'customMessageTextView'");
    target.customMessageTextView = finder.castView(view, R.id.customMessageTextView, "field 'customMessageTextView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.customMessageTextView = null;
  }
}
