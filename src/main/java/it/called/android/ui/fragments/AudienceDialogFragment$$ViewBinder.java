/*
 * Binds the dialog's box text view from the inflated layout and clears it again on unbind.
 */
package it.called.android.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.called.android.R;

public class AudienceDialogFragment$$ViewBinder<T extends AudienceDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.action_box_text, "field 'mBoxText'");
    target.mBoxText = finder.castView(view, R.id.action_box_text, "field 'mBoxText'");
  }

  @Override public void unbind(T target) {
    // Clearing the field drops the view reference once the view is no longer used.
    target.mBoxText = null;
  }
}
