/*
 * Bottom dialog offering three image sources: a web photo search, the user's own photos, and
 * taking a new photo. onCreateView inflates the layout, binds the views and sends each click to
 * whatever listener was set. The search option calls back only when that listener also implements
 * the extended interface. Search visibility is held in a field, so it can be set before or after
 * the view exists.
 */
package it.called.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.R;

public class ImageChooserDialogFragment extends AbstractBottomDialogFragment {

    @Bind(R.id.my_photos)
    View mMyPhotos;

    @Bind(R.id.photo_search)
    View mPhotoSearch;

    @Bind(R.id.snap_photo)
    View mSnap;

    private OnBaseChooserDialogClickListener mListener;
    /**
     * Defaults to visible and is applied in onCreateView, so a value set before the view is
     * created is not lost.
     */
    private int mPhotoVisibility = View.VISIBLE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_image_chooser, container, false);

        ButterKnife.bind(this, rootView);

        mPhotoSearch.setOnClickListener(v -> {
            if (mListener != null) {

                // A listener of only the base type gets no search callback, and the click does
                // nothing.
                if (  mListener instanceof OnChooserDialogClickListener) {
                    ((OnChooserDialogClickListener) mListener).onSearchPhotoClick();
                }
            }
        });
        mPhotoSearch.setVisibility(mPhotoVisibility);

        mMyPhotos.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onMyPhotosClick();
            }
        });

        mSnap.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSnapPhotoClick();
            }
        });

        return rootView;
    }

    public void setSearchWebVisibility(int visibility) {
        mPhotoVisibility = visibility;
        // The view is null until onCreateView has bound it; in that case the stored value is
        // applied later.
        if (mPhotoSearch != null) {
            mPhotoSearch.setVisibility(visibility);
        }
    }

    public void setOnChooserDialogClickListener(OnBaseChooserDialogClickListener listener) {
        this.mListener = listener;
    }

    public interface OnChooserDialogClickListener extends OnBaseChooserDialogClickListener {
        void onSearchPhotoClick();
    }

    public interface OnBaseChooserDialogClickListener {
        void onMyPhotosClick();
        void onSnapPhotoClick();
    }
}
