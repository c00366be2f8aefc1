/*
 * ButterKnife binder that links the activity's view fields to the views in its inflated layout.
 * bind looks up each view by resource id with findRequiredView, which fails with the quoted field
 * description if the id is absent. It then casts typed fields to their declared widget type and
 * stores plain View fields as they are. unbind sets the same eleven fields back to null so the
 * views can be released. bind must run after the layout is set, because it only looks up views
 * that already exist.
 */
package it.called.android.ui.activities;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.called.android.R;

public class PredictionPickAudienceActivity$$ViewBinder<T extends PredictionPickAudienceActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the finder searches for views, and target is the activity whose fields
   * receive them. Each pair of lines first finds the view and then assigns it, and the description
   * string names the field in any error raised for that view.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.predictionText, "field 'mPredictionText'");
    target.mPredictionText = finder.castView(view, R.id.predictionText, "field 'mPredictionText'");
    view = finder.findRequiredView(source, R.id.backgroundImage, "field 'mBackgroundImage'");
    target.mBackgroundImage = finder.castView(view, R.id.backgroundImage, "field 'mBackgroundImage'");
    view = finder.findRequiredView(source, R.id.footerActionBox, "field 'mFooterBox'");
    // mFooterBox is declared as a plain View, so it is stored without a cast, just like the two
    // switch-row roots below.
    target.mFooterBox = view;
    view = finder.findRequiredView(source, R.id.action_box_text, "field 'mActionText'");
    target.mActionText = finder.castView(view, R.id.action_box_text, "field 'mActionText'");
    view = finder.findRequiredView(source, R.id.chevron, "field 'mChevron'");
    target.mChevron = finder.castView(view, R.id.chevron, "field 'mChevron'");
    view = finder.findRequiredView(source, R.id.switchCalledIt, "field 'mSwitchCalledIt'");
    target.mSwitchCalledIt = finder.castView(view, R.id.switchCalledIt, "field 'mSwitchCalledIt'");
    view = finder.findRequiredView(source, R.id.switchFacebook, "field 'mSwitchFacebook'");
    target.mSwitchFacebook = finder.castView(view, R.id.switchFacebook, "field 'mSwitchFacebook'");
    view = finder.findRequiredView(source, R.id.switchTwitter, "field 'mSwitchTwitter'");
    target.mSwitchTwitter = finder.castView(view, R.id.switchTwitter, "field 'mSwitchTwitter'");
    view = finder.findRequiredView(source, R.id.FacebookSwitchRoot, "field 'mFacebookRow'");
    target.mFacebookRow = view;
    view = finder.findRequiredView(source, R.id.TwitterSwitchRoot, "field 'mTwitterRow'");
    target.mTwitterRow = view;
  }
  /**
   * Clears exactly the fields that bind set, so after unbinding none of them still refers to a
   * view.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mPredictionText = null;
    target.mBackgroundImage = null;
    target.mFooterBox = null;
    target.mActionText = null;
    target.mChevron = null;
    target.mSwitchCalledIt = null;
    target.mSwitchFacebook = null;
    target.mSwitchTwitter = null;
    target.mFacebookRow = null;
    target.mTwitterRow = null;
  }
}
