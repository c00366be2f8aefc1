/*
 * Finds each of the seven views a comment row's holder uses in the row's view tree, casts it to
 * the holder field's type and stores it on the holder, while unbind clears those same fields. Each
 * lookup carries a description of its field, and binding is expected to run once per inflated row
 * before any field is read.
 */
package it.called.android.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.called.android.R;
import it.called.android.ui.views.BadgeImageView;
import it.called.android.ui.views.CalledImageView;

public class CommentsAdapter$CommentsViewHolder$$ViewBinder<T extends CommentsAdapter.CommentsViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the inflated row; views are looked up and cast in turn, so the first id missing from
   * the layout, or a view of the wrong type, stops binding with an error naming that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.badgeViewOther, "field 'badgeViewOther'");
    target.badgeViewOther = (BadgeImageView) finder.castView(view, R.id.badgeViewOther, "field 'badgeViewOther'");
    view = (View) finder.findRequiredView(source, R.id.badgeViewMe, "field 'badgeViewMe'");
    target.badgeViewMe = (BadgeImageView) finder.castView(view, R.id.badgeViewMe, "field 'badgeViewMe'");
    view = (View) finder.findRequiredView(source, R.id.userName, "field 'userName'");
    target.userName = (TextView) finder.castView(view, R.id.userName, "field 'userName'");
    view = (View) finder.findRequiredView(source, R.id.userNickname, "field 'userNickname'");
    target.userNickname = (TextView) finder.castView(view, R.id.userNickname, "field 'userNickname'");
    view = (View) finder.findRequiredView(source, R.id.commentDate, "field 'commentDate'");
    target.commentDate = (TextView) finder.castView(view, R.id.commentDate, "field 'commentDate'");
    view = (View) finder.findRequiredView(source, R.id.commentImage, "field 'commentImage'");
    target.commentImage = (CalledImageView) finder.castView(view, R.id.commentImage, "field 'commentImage'");
    view = (View) finder.findRequiredView(source, R.id.commentText, "field 'commentText'");
    target.commentText = (TextView) finder.castView(view, R.id.commentText, "field 'commentText'");
  }

  /**
   * Nulls every field that bind set, so the holder stops referencing the row's views; the order of
   * the assignments does not matter.
   */
  @Override public void unbind(T target) {
    target.badgeViewOther = null;
    target.badgeViewMe = null;
    target.userName = null;
    target.userNickname = null;
    target.commentDate = null;
    target.commentImage = null;
    target.commentText = null;
  }
}
