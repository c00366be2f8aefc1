/*
 * Connects CreatePredictionActivity's six view fields and its footer click handler to views found
 * through the Finder, and clears those fields again on unbind. bind must run after the layout is
 * in place, because every lookup here is required.
 */
package it.called.android.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import it.called.android.R;
import it.called.android.ui.views.KeyBoardAlwaysVisibleEditText;

public class CreatePredictionActivity$$ViewBinder<T extends CreatePredictionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, so a layout missing any of these views fails
    // at bind time instead of leaving a null field. The string names the field in that error.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.<Toolbar>castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.predictionText, "field 'mPredictionEdit'");
    target.mPredictionEdit = finder.<KeyBoardAlwaysVisibleEditText>castView(view, R.id.predictionText, "field 'mPredictionEdit'");
    view = finder.findRequiredView(source, R.id.reminderDate, "field 'mReminderDate'");
    target.mReminderDate = finder.<TextView>castView(view, R.id.reminderDate, "field 'mReminderDate'");
    view = finder.findRequiredView(source, R.id.countDown, "field 'mCountDown'");
    target.mCountDown = finder.<TextView>castView(view, R.id.countDown, "field 'mCountDown'");
    view = finder.findRequiredView(source, R.id.backgroundImage, "field 'mBackgroundImage'");
    target.mBackgroundImage = finder.<ImageView>castView(view, R.id.backgroundImage, "field 'mBackgroundImage'");
    view = finder.findRequiredView(source, R.id.action_box_text, "field 'mActionText'");
    target.mActionText = finder.<TextView>castView(view, R.id.action_box_text, "field 'mActionText'");
    view = finder.findRequiredView(source, R.id.footerActionBox, "method 'onClickChannelBox'");
    // DebouncingOnClickListener drops a click that follows another too closely, so fast repeated
    // taps on the footer give one onClickChannelBox call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChannelBox();
      }
    });
  }

  @Override public void unbind(final T target) {
    // Only the six view fields are cleared; the click listener stays attached to the footer view.
    target.mToolbar = null;
    target.mPredictionEdit = null;
    target.mReminderDate = null;
    target.mCountDown = null;
    target.mBackgroundImage = null;
    target.mActionText = null;
  }
}
