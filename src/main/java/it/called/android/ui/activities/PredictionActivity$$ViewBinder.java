/*
 * Connects a PredictionActivity to its layout: bind looks up each view by id in source, casts it
 * to the type of the target field and assigns it, and attaches click handlers that call the
 * activity's methods. unbind clears the same fields afterwards. Every lookup is required, so a
 * missing id makes the bind fail, with the quoted field or method name in its message.
 */
package it.called.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import it.called.android.R;

public class PredictionActivity$$ViewBinder<T extends PredictionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.predictionCard, "field 'mPredictionCardView'");
    target.mPredictionCardView = finder.castView(view, R.id.predictionCard, "field 'mPredictionCardView'");
    view = finder.findRequiredView(source, R.id.commentsRecycleView, "field 'mCommentsRecycleView'");
    target.mCommentsRecycleView = finder.castView(view, R.id.commentsRecycleView, "field 'mCommentsRecycleView'");
    view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'mCoordinator'");
    target.mCoordinator = finder.castView(view, R.id.coordinatorLayout, "field 'mCoordinator'");
    view = finder.findRequiredView(source, R.id.callItButton, "field 'mCallItButton' and method 'callItButtonClick'");
    target.mCallItButton = finder.castView(view, R.id.callItButton, "field 'mCallItButton'");
    // DebouncingOnClickListener drops a click that arrives right after another, so a quick double
    // tap runs callItButtonClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.callItButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.addCommentEdit, "field 'mAddCommentEditText'");
    target.mAddCommentEditText = finder.castView(view, R.id.addCommentEdit, "field 'mAddCommentEditText'");
    // The send button is both stored in a field and wired to sendCommentButtonClick, so one lookup
    // serves both.
    view = finder.findRequiredView(source, R.id.sendCommentButton, "field 'sendCommentButton' and method 'sendCommentButtonClick'");
    target.sendCommentButton = finder.castView(view, R.id.sendCommentButton, "field 'sendCommentButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendCommentButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.channelImage, "field 'mChannelImage'");
    target.mChannelImage = finder.castView(view, R.id.channelImage, "field 'mChannelImage'");
    view = finder.findRequiredView(source, R.id.see_metrics, "field 'mSeeMetrics' and method 'seeMetrics'");
    // mSeeMetrics is declared as a plain View, so the found view is assigned without castView.
    target.mSeeMetrics = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.seeMetrics(p0);
      }
    });
    // The menu button has only a click handler and no field, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.predictionMenuButton, "method 'predictionMenuButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.predictionMenuButtonClick(p0);
      }
    });
  }

  /**
   * Only the fields are nulled here; the click listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mPredictionCardView = null;
    target.mCommentsRecycleView = null;
    target.mCoordinator = null;
    target.mCallItButton = null;
    target.mAddCommentEditText = null;
    target.sendCommentButton = null;
    target.mChannelImage = null;
    target.mSeeMetrics = null;
  }
}
