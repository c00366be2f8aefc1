/*
 * Looks up the three chooser option views in the bound source and stores them on the target
 * fragment's fields, then nulls those fields on unbind so the fragment keeps no stale view
 * references.
 */
package it.called.android.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import it.called.android.R;

public class ImageChooserDialogFragment$$ViewBinder<T extends it.called.android.ui.fragments.ImageChooserDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.photo_search, "field 'mPhotoSearch'");
    target.mPhotoSearch = view;
    view = finder.findRequiredView(source, R.id.my_photos, "field 'mMyPhotos'");
    target.mMyPhotos = view;
    view = finder.findRequiredView(source, R.id.snap_photo, "field 'mSnap'");
    target.mSnap = view;
  }

  @Override public void unbind(T target) {
    target.mPhotoSearch = null;
    target.mMyPhotos = null;
    target.mSnap = null;
  }
}
