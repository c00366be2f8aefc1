/*
 * Binds the overflow menu of the target fragment. The delete row is found, cast to its field type
 * and stored in mDeletePredictionView. The delete, report, copy-link and share rows each get a
 * click listener that calls the matching fragment method. Only the delete row is kept in a field,
 * so unbind clears just that one.
 */
package it.called.android.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import it.called.android.R;

public class PredictionOverflowFragment$$ViewBinder<T extends it.called.android.ui.fragments.PredictionOverflowFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.deletePredictionView, "field 'mDeletePredictionView' and method 'deletePredictionViewClick'");
    target.mDeletePredictionView = finder.castView(view, R.id.deletePredictionView, "field 'mDeletePredictionView'");
    // DebouncingOnClickListener ignores further clicks until the next frame after one is handled,
    // so a quick double tap calls the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.deletePredictionViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.reportAbuseView, "method 'reportAbuseViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.reportAbuseViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.copyLinkView, "method 'copyLinkViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.copyLinkViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.shareView, "method 'shareViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.shareViewClick(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.mDeletePredictionView = null;
  }
}
