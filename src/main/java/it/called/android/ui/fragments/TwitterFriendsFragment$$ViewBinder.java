/*
 * Links the inflated layout to the fragment after the base binder has bound its own views: the box
 * view is stored in mDefaultBox, and button clicks call twitterButtonLoginClick through a
 * debouncing listener.
 */
package it.called.android.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import it.called.android.R;

public class TwitterFriendsFragment$$ViewBinder<T extends TwitterFriendsFragment> extends BaseUsersListFragment$$ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.defaultFacebookBox, "field 'mDefaultBox'");
        target.mDefaultBox = view;
        view = finder.findRequiredView(source, R.id.defaultFacebookButton, "method 'twitterButtonLoginClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.twitterButtonLoginClick(p0);
            }
        });
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        // Only the field reference is cleared here; the click listener set in bind stays on the
        // button view.
        target.mDefaultBox = null;
    }
}
