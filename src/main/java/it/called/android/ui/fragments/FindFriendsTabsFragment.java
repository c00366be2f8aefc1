/*
 * Builds the find-friends screen as a tab strip over a ViewPager. Selecting a tab moves the pager
 * and brightens that tab's icon. Swiping the pager selects the matching tab through
 * TabLayoutOnPageChangeListener, which in turn runs the same selection listener. createTabs must
 * create the tabs before the listener and the opacity pass use them.
 */
package it.called.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.called.android.R;
import it.called.android.adapters.FindFriendsTabAdapter;
import it.called.android.ui.views.FindFriendsTabLayout;

public class FindFriendsTabsFragment extends Fragment {

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_find_friends_tabs, container, false);

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

        FindFriendsTabLayout tabLayout = (FindFriendsTabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.createTabs();

        setupViewPager(tabLayout, viewPager);

        return rootView;
    }

    private void setupViewPager(final TabLayout tabLayout, final ViewPager viewPager) {
        // The child fragment manager scopes the tab pages to this fragment rather than to the
        // activity.
        final FindFriendsTabAdapter adapter = new FindFriendsTabAdapter(getChildFragmentManager());
        viewPager.setOffscreenPageLimit(4); /* 4 is the number of tabs that should be kept always in memory */
        viewPager.setAdapter(adapter);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabSelected = tab.getPosition();
                viewPager.setCurrentItem(tab.getPosition());
                setTabsOpacity(tabSelected, adapter.getCount(), tabLayout);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



        // Sets the starting opacity for position 0, matching the page the pager shows first.
        setTabsOpacity(0, adapter.getCount(), tabLayout);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }


    /**
     * Changes opacity of the tab icons
     * @param selected current tab
     * @param count total number of tabs
     * @param tabLayout current TabLayout
     */
    private void setTabsOpacity(int selected, int count, TabLayout tabLayout) {
        // Every icon is dimmed to 0.7 and then the selected one is raised to 1. With 4 tabs and
        // selected 2, tabs 0, 1 and 3 end at 0.7 and tab 2 at 1. Each index below count needs a
        // custom view holding tab_image.
        for (int i = 0; i < count; i++) {
            tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tab_image).setAlpha(0.7f);
        }

        tabLayout.getTabAt(selected).getCustomView().findViewById(R.id.tab_image).setAlpha(1);
    }

}
