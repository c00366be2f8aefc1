/*
 * Connects a PredictionCardView to the child views of its inflated layout. bind finds each
 * required child by id in source through the Finder, casts it to the field's type and stores it on
 * the target. For the background picture, user, up-vote, down-vote and comments areas it also
 * installs a click listener that forwards to the matching target method. unbind clears the stored
 * fields again. The target's fields stay null until bind has run against a source that already
 * holds the layout.
 */
package it.called.android.ui.views;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import it.called.android.R;

/**
 * The type bound lets one binder serve PredictionCardView and any subclass, since it only touches
 * fields and methods declared on PredictionCardView.
 */
public class PredictionCardView$$ViewBinder<T extends PredictionCardView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup carries a description naming the field or method it serves, so a missing id or a
   * view of the wrong type fails here with an error quoting that description, not later as a null
   * field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.backgroundPictureCard, "field 'mBackgroundPictureCard' and method 'backgroundPictureClick'");
    target.mBackgroundPictureCard = finder.castView(view, R.id.backgroundPictureCard, "field 'mBackgroundPictureCard'");
    // The same view object feeds both the field and the click method; the debouncing listener
    // filters taps that arrive before the previous one has been handled, so one double tap does
    // not run backgroundPictureClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.backgroundPictureClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.profilePictureCard, "field 'mProfilePictureCard'");
    target.mProfilePictureCard = finder.castView(view, R.id.profilePictureCard, "field 'mProfilePictureCard'");
    view = finder.findRequiredView(source, R.id.userNameCard, "field 'mUserNameCard'");
    target.mUserNameCard = finder.castView(view, R.id.userNameCard, "field 'mUserNameCard'");
    view = finder.findRequiredView(source, R.id.userNicknameCard, "field 'mUserNicknameCard'");
    target.mUserNicknameCard = finder.castView(view, R.id.userNicknameCard, "field 'mUserNicknameCard'");
    view = finder.findRequiredView(source, R.id.predictionTimeCard, "field 'mPredictionTimeCard'");
    target.mPredictionTimeCard = finder.castView(view, R.id.predictionTimeCard, "field 'mPredictionTimeCard'");
    view = finder.findRequiredView(source, R.id.upTextView, "field 'mUpTextView'");
    target.mUpTextView = finder.castView(view, R.id.upTextView, "field 'mUpTextView'");
    view = finder.findRequiredView(source, R.id.predictionTextView, "field 'mPredictionTextView'");
    target.mPredictionTextView = finder.castView(view, R.id.predictionTextView, "field 'mPredictionTextView'");
    view = finder.findRequiredView(source, R.id.fumettoImageView, "field 'mFumettoImageView'");
    target.mFumettoImageView = finder.castView(view, R.id.fumettoImageView, "field 'mFumettoImageView'");
    view = finder.findRequiredView(source, R.id.fumettoTextView, "field 'mFumettoTextView'");
    target.mFumettoTextView = finder.castView(view, R.id.fumettoTextView, "field 'mFumettoTextView'");
    view = finder.findRequiredView(source, R.id.downTextView, "field 'mDownTextView'");
    target.mDownTextView = finder.castView(view, R.id.downTextView, "field 'mDownTextView'");
    view = finder.findRequiredView(source, R.id.mainCardView, "field 'mMainCardView'");
    target.mMainCardView = finder.castView(view, R.id.mainCardView, "field 'mMainCardView'");
    view = finder.findRequiredView(source, R.id.predictionCardUserLayout, "field 'mUserLayout' and method 'predictionUserClick'");
    // This field, the card container, the saving container and both vote layouts are declared as
    // plain View, so they are stored without castView.
    target.mUserLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.predictionUserClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.upVoteImageView, "field 'mUpVoteImageView'");
    target.mUpVoteImageView = finder.castView(view, R.id.upVoteImageView, "field 'mUpVoteImageView'");
    view = finder.findRequiredView(source, R.id.downVoteImageView, "field 'mDownVoteImageView'");
    target.mDownVoteImageView = finder.castView(view, R.id.downVoteImageView, "field 'mDownVoteImageView'");
    view = finder.findRequiredView(source, R.id.calledImageView, "field 'mCalledImageView'");
    target.mCalledImageView = finder.castView(view, R.id.calledImageView, "field 'mCalledImageView'");
    view = finder.findRequiredView(source, R.id.cardBottomImage, "field 'mCardBottomImage'");
    target.mCardBottomImage = finder.castView(view, R.id.cardBottomImage, "field 'mCardBottomImage'");
    view = finder.findRequiredView(source, R.id.cardContainer, "field 'mCardContainer'");
    target.mCardContainer = view;
    view = finder.findRequiredView(source, R.id.savingPredictionContainer, "field 'mSavingContainer'");
    target.mSavingContainer = view;
    view = finder.findRequiredView(source, R.id.savingPredictionDot, "field 'mSavingDot'");
    target.mSavingDot = finder.castView(view, R.id.savingPredictionDot, "field 'mSavingDot'");
    view = finder.findRequiredView(source, R.id.predictionCardUpLayout, "field 'predictionCardUpLayout' and method 'predictionUpClick'");
    target.predictionCardUpLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.predictionUpClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.predictionCardDownLayout, "field 'predictionCardDownLayout' and method 'predictionDownClick'");
    target.predictionCardDownLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.predictionDownClick(p0);
      }
    });
    // The comments area only gets a click listener and no field holds it, which is why unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.predictionCardCommentsLayout, "method 'predictionCommentClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.predictionCommentClick(p0);
      }
    });
  }

  /**
   * Only the fields are set back to null; the click listeners installed in bind stay on their
   * views, and code that reads a field afterwards, such as the delayed restore in
   * startSavingPredictionAnimation, sees null.
   */
  @Override public void unbind(T target) {
    target.mBackgroundPictureCard = null;
    target.mProfilePictureCard = null;
    target.mUserNameCard = null;
    target.mUserNicknameCard = null;
    target.mPredictionTimeCard = null;
    target.mUpTextView = null;
    target.mPredictionTextView = null;
    target.mFumettoImageView = null;
    target.mFumettoTextView = null;
    target.mDownTextView = null;
    target.mMainCardView = null;
    target.mUserLayout = null;
    target.mUpVoteImageView = null;
    target.mDownVoteImageView = null;
    target.mCalledImageView = null;
    target.mCardBottomImage = null;
    target.mCardContainer = null;
    target.mSavingContainer = null;
    target.mSavingDot = null;
    target.predictionCardUpLayout = null;
    target.predictionCardDownLayout = null;
  }
}
