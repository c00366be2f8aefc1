/*
 * Binds and releases the search field of a SearchUsersFragment: bind runs the parent binding, then
 * finds the required view R.id.searchEditText, casts it and stores it in mEditText; unbind runs
 * the parent unbind, then clears that field.
 */
package it.called.android.ui.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import it.called.android.R;

public class SearchUsersFragment$$ViewBinder<T extends SearchUsersFragment> extends BaseUsersListFragment$$ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.searchEditText, "field 'mEditText'");
        target.mEditText = finder.castView(view, R.id.searchEditText, "field 'mEditText'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.mEditText = null;
    }
}
