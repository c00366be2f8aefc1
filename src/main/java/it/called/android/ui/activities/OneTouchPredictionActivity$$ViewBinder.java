/*
 * Binds the activity's view fields to the views of its inflated layout. bind looks up each id with
 * findRequiredView, which fails with the quoted field description when the id is missing. It then
 * casts the view to the field's type. unbind clears the same fields. ButterKnife.bind in the
 * activity's onCreate drives bind, so it has to run after setContentView, when the ids exist.
 */
package it.called.android.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.called.android.R;

public class OneTouchPredictionActivity$$ViewBinder<T extends OneTouchPredictionActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each found view is assigned straight to its field,
    // so a missing id stops binding at that field.
    View view;
    view = finder.findRequiredView(source, R.id.backgroundImage, "field 'mBackgroundImage'");
    target.mBackgroundImage = finder.castView(view, R.id.backgroundImage, "field 'mBackgroundImage'");
    // The action box, camera and close views are stored in plain View fields, so they skip
    // castView; the activity only attaches click listeners to them.
    view = finder.findRequiredView(source, R.id.action_box, "field 'mActionText'");
    target.mActionText = view;
    view = finder.findRequiredView(source, R.id.appBarLayout, "field 'mAppLayout'");
    target.mAppLayout = finder.castView(view, R.id.appBarLayout, "field 'mAppLayout'");
    view = finder.findRequiredView(source, R.id.toolbarTextHeader, "field 'mToolbarTextHeader'");
    target.mToolbarTextHeader = finder.castView(view, R.id.toolbarTextHeader, "field 'mToolbarTextHeader'");
    view = finder.findRequiredView(source, R.id.toolbarText, "field 'mToolbarText'");
    target.mToolbarText = finder.castView(view, R.id.toolbarText, "field 'mToolbarText'");
    view = finder.findRequiredView(source, R.id.cameraImageView, "field 'mCameraActionView'");
    target.mCameraActionView = view;
    view = finder.findRequiredView(source, R.id.closeImageView, "field 'mCloseActionView'");
    target.mCloseActionView = view;
    view = finder.findRequiredView(source, R.id.answers, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.answers, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.facebookButton, "field 'mFacebookButton'");
    target.mFacebookButton = finder.castView(view, R.id.facebookButton, "field 'mFacebookButton'");
    view = finder.findRequiredView(source, R.id.twitterButton, "field 'mTwitterButton'");
    target.mTwitterButton = finder.castView(view, R.id.twitterButton, "field 'mTwitterButton'");
  }

  @Override
  public void unbind(T target) {
    // Clears all eleven fields that bind sets, so any field added to bind needs a matching line
    // here.
    target.mBackgroundImage = null;
    target.mActionText = null;
    target.mAppLayout = null;
    target.mToolbarTextHeader = null;
    target.mToolbarText = null;
    target.mCameraActionView = null;
    target.mCloseActionView = null;
    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.mFacebookButton = null;
    target.mTwitterButton = null;
  }
}
