/*
 * Connects the change-password screen's toolbar and three password fields to their views: bind
 * looks each one up by resource id in the given source and stores it in the activity, and unbind
 * clears the same four references.
 */
package it.called.android.ui.activities.settings;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import it.called.android.R;

public class ChangePasswordPageActivity$$ViewBinder<T extends ChangePasswordPageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field if the id is absent from the
    // layout, and castView then converts the found view to the field's declared type.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.old_password, "field 'mOldPassword'");
    target.mOldPassword = finder.castView(view, R.id.old_password, "field 'mOldPassword'");
    view = finder.findRequiredView(source, R.id.new_password, "field 'mNewPassword'");
    target.mNewPassword = finder.castView(view, R.id.new_password, "field 'mNewPassword'");
    view = finder.findRequiredView(source, R.id.confirm_password, "field 'mConfirmPassword'");
    target.mConfirmPassword = finder.castView(view, R.id.confirm_password, "field 'mConfirmPassword'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mOldPassword = null;
    target.mNewPassword = null;
    target.mConfirmPassword = null;
  }
}
