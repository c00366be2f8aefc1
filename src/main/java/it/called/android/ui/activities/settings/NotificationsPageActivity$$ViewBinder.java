/*
 * Connects the notification settings screen to its views: bind looks up the toolbar, the status
 * bar view and eight switches by resource id in the given source and stores them in the activity's
 * fields, and unbind sets all ten back to null so the activity keeps no view references after
 * teardown.
 */
package it.called.android.ui.activities.settings;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import it.called.android.R;

public class NotificationsPageActivity$$ViewBinder<T extends NotificationsPageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is missing;
    // castView converts the found view to the field's declared type.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.statusBarView, "field 'mStatusBarView'");
    // No cast is needed because the field is declared as a plain View.
    target.mStatusBarView = view;
    view = finder.findRequiredView(source, R.id.one_day_prior, "field 'mOneDayPrior'");
    target.mOneDayPrior = finder.castView(view, R.id.one_day_prior, "field 'mOneDayPrior'");
    view = finder.findRequiredView(source, R.id.one_due_date, "field 'mOneDueDate'");
    target.mOneDueDate = finder.castView(view, R.id.one_due_date, "field 'mOneDueDate'");
    view = finder.findRequiredView(source, R.id.one_my_predictions, "field 'mOneMyPredictions'");
    target.mOneMyPredictions = finder.castView(view, R.id.one_my_predictions, "field 'mOneMyPredictions'");
    // The id and the field name differ here; the id decides which view is found, while the quoted
    // name only appears in error messages.
    view = finder.findRequiredView(source, R.id.in_reply_to_my_comments, "field 'mReplyToMyComments'");
    target.mReplyToMyComments = finder.castView(view, R.id.in_reply_to_my_comments, "field 'mReplyToMyComments'");
    view = finder.findRequiredView(source, R.id.make_predictions, "field 'mMakePredictions'");
    target.mMakePredictions = finder.castView(view, R.id.make_predictions, "field 'mMakePredictions'");
    view = finder.findRequiredView(source, R.id.call_it, "field 'mCallIt'");
    target.mCallIt = finder.castView(view, R.id.call_it, "field 'mCallIt'");
    view = finder.findRequiredView(source, R.id.follow_me, "field 'mFollowMe'");
    target.mFollowMe = finder.castView(view, R.id.follow_me, "field 'mFollowMe'");
    view = finder.findRequiredView(source, R.id.join_called_it, "field 'mJoinCalled'");
    target.mJoinCalled = finder.castView(view, R.id.join_called_it, "field 'mJoinCalled'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mStatusBarView = null;
    target.mOneDayPrior = null;
    target.mOneDueDate = null;
    target.mOneMyPredictions = null;
    target.mReplyToMyComments = null;
    target.mMakePredictions = null;
    target.mCallIt = null;
    target.mFollowMe = null;
    target.mJoinCalled = null;
  }
}
