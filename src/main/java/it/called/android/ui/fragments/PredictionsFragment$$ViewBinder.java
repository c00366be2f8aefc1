/*
 * Binds the six view fields of a PredictionsFragment to views in an inflated layout, and clears
 * them again. bind looks up each id in source through the Finder; the description string names the
 * field in the failure if the view is missing. castView then converts the view to the field's
 * type. mPredictionEmptyState is declared as a plain View, so it is assigned without a cast.
 * unbind sets the same six fields back to null, so the fragment no longer holds views from a
 * layout it has released.
 */
package it.called.android.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.called.android.R;

public class PredictionsFragment$$ViewBinder<T extends PredictionsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup is followed by a cast, so a view of the wrong type in the layout fails
    // at bind time, not later when the field is used.
    view = finder.findRequiredView(source, R.id.predictionList, "field 'mPredictionList'");
    target.mPredictionList = finder.castView(view, R.id.predictionList, "field 'mPredictionList'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.predictionEmptyState, "field 'mPredictionEmptyState'");
    target.mPredictionEmptyState = view;
    view = finder.findRequiredView(source, R.id.predictionEmptyStateImage, "field 'mPredictionEmptyStateImage'");
    target.mPredictionEmptyStateImage = finder.castView(view, R.id.predictionEmptyStateImage, "field 'mPredictionEmptyStateImage'");
    view = finder.findRequiredView(source, R.id.predictionEmptyStateText, "field 'mPredictionEmptyStateText'");
    target.mPredictionEmptyStateText = finder.castView(view, R.id.predictionEmptyStateText, "field 'mPredictionEmptyStateText'");
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeLayout'");
    target.mSwipeLayout = finder.castView(view, R.id.swipe_container, "field 'mSwipeLayout'");
  }

  /**
   * After this, any field access such as showProgress would throw until bind runs again for a new
   * view.
   */
  @Override public void unbind(T target) {
    target.mPredictionList = null;
    target.mProgressBar = null;
    target.mPredictionEmptyState = null;
    target.mPredictionEmptyStateImage = null;
    target.mPredictionEmptyStateText = null;
    target.mSwipeLayout = null;
  }
}
