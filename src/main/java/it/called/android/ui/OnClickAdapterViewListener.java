package it.called.android.ui;

import android.view.View;

/**
 * Interface of the listener to use in order to get the click on the adapter.
 */
public interface OnClickAdapterViewListener {

    /**
     * The data arrives as Object, so each receiver has to cast it itself.
     */
    void onAdapterClick(View v, Object data);

}
