/*
 * Connects the WelcomeFragment's image, message and title fields to views found by id, and clears
 * them again. bind looks up each id in the given source, failing when one is missing, then casts
 * the view to the field's type and stores it. unbind sets the three fields back to null.
 */
package it.called.android.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.called.android.R;

public class WelcomeFragment$$ViewBinder<T extends WelcomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.welcome_card_image, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.welcome_card_image, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.welcome_card_message, "field 'mMessage'");
    target.mMessage = finder.castView(view, R.id.welcome_card_message, "field 'mMessage'");
    view = finder.findRequiredView(source, R.id.welcome_card_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.welcome_card_title, "field 'mTitle'");
  }

  @Override public void unbind(T target) {
    target.mImageView = null;
    target.mMessage = null;
    target.mTitle = null;
  }
}
