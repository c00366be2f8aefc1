/*
 * Receives the application Context by injection in onCreate and can find a CoordinatorLayout
 * inside the hosting activity's content view. getCoordinatorLayout fetches the content view only
 * when the activity exists and is not finishing, then searches it; either step can yield null.
 */
package it.called.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import it.called.android.Injection.ForApplication;
import it.called.android.Injection.Injector;

import javax.inject.Inject;

public abstract class BaseFragment extends Fragment {

    @Inject @ForApplication
    Context mApplicationContext;

    protected boolean isActivityValid() {
        return (getActivity() != null && !getActivity().isFinishing());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.inject(this);
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    protected CoordinatorLayout getCoordinatorLayout() {
        CoordinatorLayout coordinatorLayout = null;
        if (getActivityRootView() != null) {
            coordinatorLayout = coordinatorLayoutLookup(getActivityRootView());
        }
        return coordinatorLayout;
    }

    private CoordinatorLayout coordinatorLayoutLookup(ViewGroup vg) {
        CoordinatorLayout coordinatorLayout = null;
        // Depth-first in child order: a direct child that is a CoordinatorLayout wins before
        // deeper ones are searched, and the first match found in a subtree stops the loop. The
        // group passed in is never itself tested.
        for (int i = 0; i < vg.getChildCount(); i++) {
            if (vg.getChildAt(i) instanceof CoordinatorLayout) {
                coordinatorLayout = (CoordinatorLayout) vg.getChildAt(i);
                break;
            } else if (vg.getChildAt(i) instanceof ViewGroup) {
                CoordinatorLayout nested = coordinatorLayoutLookup((ViewGroup) vg.getChildAt(i));
                if (nested != null) {
                    coordinatorLayout = nested;
                    break;
                }
            }
        }
        return coordinatorLayout;
    }

    protected ViewGroup getActivityRootView() {
        ViewGroup viewGroup = null;
        if (isActivityValid()) {
            // android.R.id.content is the container holding the activity's own layout, so the
            // search starts below the window decor.
            viewGroup = (ViewGroup) getActivity().getWindow().findViewById(android.R.id.content);
        }
        return viewGroup;
    }
}
