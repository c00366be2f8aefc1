package it.called.android.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base UI class for managing the elements of an AdapterView.
 */

public abstract class AdapterViewHolder<T> {

    /**
     * Set the layout that is going to be used as main view for the adapter item.
     *
     * @param data The data that should be inserted in the view.
     * @return the layout file
     */
    public abstract int getLayoutResource(Context context, T data);

    /**
     * Find all the the views of the layout and saves them in object variables.
     *
     * @param convertView The view in which is present the different views of the layout.
     */
    public abstract void onFindViews(Context context, View convertView);

    /**
     * Set the layout populating all the views.
     *
     * @param data     The data that should be inserted in the view.
     * @param position The position of the item in the list.
     */
    public abstract void onSetData(Context context, T data, int position, ViewGroup parent);

    /**
     * Utility function to re-implement findViewByID in states where you don't have
     * an activity in which call the method.
     *
     * @param convertView The view in which is present the different views of the layout.
     * @param id          The id of the item to find
     * @return The view instance
     */
    protected <T extends View> T findViewByID(View convertView, int id) {
        // Returns null when convertView is null instead of throwing. The cast to T is unchecked,
        // so a type that does not match the view behind the id fails with ClassCastException where
        // the result is assigned, not here.
        return convertView == null ? null : (T) (convertView.findViewById(id));
    }

}
