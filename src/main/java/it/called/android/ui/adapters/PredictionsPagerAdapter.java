/*
 * Supplies the pages of a swipeable tab pager, with one fixed polls page first and then one
 * predictions page for each entity in the current tabs response. Each created fragment is recorded
 * by its page position, so that refreshAll can later tell every live page to refresh. Page indexes
 * after zero are shifted down by one to reach the matching entity.
 */
package it.called.android.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import it.called.android.models.TabsResponse;
import it.called.android.ui.fragments.PoolsFragment;
import it.called.android.ui.fragments.PredictionsFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PredictionsPagerAdapter extends FragmentStatePagerAdapter {

    private TabsResponse mTabsResponse;

    /**
     * Weak references let pages that the state adapter has destroyed be garbage-collected. A page
     * that is recreated replaces its earlier entry under the same position key.
     */
    protected final Hashtable<Integer, WeakReference<PredictionsFragment>> fragmentReferences = new Hashtable<>();

    public PredictionsPagerAdapter(FragmentManager fm, TabsResponse tabsResponse) {
        super(fm);
        mTabsResponse = tabsResponse;
    }

    public void setTabsResponse(TabsResponse tabsResponse) {
        mTabsResponse = tabsResponse;
    }

    private TabsResponse.TabsProperties getProperty(int position) {
        return mTabsResponse.getEntities().get(position).getProperties();
    }

    @Override
    public Fragment getItem(int position) {

        PredictionsFragment predictionsFragment;

        // Position 0 is the polls page, so for example position 3 reads entity index 2.
        if (position == 0)
            predictionsFragment = new PoolsFragment();
        else
            predictionsFragment = PredictionsFragment.newInstance(position, getProperty(position - 1));

        fragmentReferences.put(position, new WeakReference<>(predictionsFragment));

        return predictionsFragment;
    }

    @Override
    public int getCount() {
        // The extra page is the polls page, so four entities give five pages.
        return mTabsResponse.getEntities().size() + 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // This title is returned if the entity lookup throws, for example on an out-of-range
        // position.
        String title = "!!ERROR!!";

        try {
            title =  (position == 0) ? "#" + "POLLS" : "#" + getProperty(position - 1).getName();
        } catch (Exception ignored) {
            // keep the fallback title
        }

        return title;
    }

    public void refreshAll(Integer... positionsToExclude) {

        List<Integer> positionsToExcludeList;

        // A varargs parameter is null only when a caller passes an explicit null array. A call
        // with no arguments gives an empty array.
        if(positionsToExclude != null)
            positionsToExcludeList = Arrays.asList(positionsToExclude);
        else
            positionsToExcludeList = new ArrayList<>();

        for (Map.Entry<Integer, WeakReference<PredictionsFragment>> entry : fragmentReferences.entrySet()) {

            Integer position = entry.getKey();
            WeakReference<PredictionsFragment> weakFragment = entry.getValue();

            // Cleared references and excluded positions are skipped.
            if (weakFragment.get() != null && !positionsToExcludeList.contains(position))
                weakFragment.get().refresh();
        }
    }
}
