/*
 * Supplies the four pages of a friend-finding pager, which list Facebook friends, Twitter friends,
 * contacts and user search results in that order. FragmentStatePagerAdapter asks getItem for a
 * page whenever it needs one, and a new fragment is built each time, while getCount fixes the
 * number of pages at four.
 */
package it.called.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import it.called.android.ui.fragments.BaseUsersListFragment;
import it.called.android.ui.fragments.ContactsFriendsFragment;
import it.called.android.ui.fragments.FacebookFriendsFragment;
import it.called.android.ui.fragments.SearchUsersFragment;
import it.called.android.ui.fragments.TwitterFriendsFragment;

public class FindFriendsTabAdapter extends FragmentStatePagerAdapter {

    public FindFriendsTabAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Positions 0 to 3 map to the pages in order; any other position yields null, which a getCount
     * of 4 keeps the pager from asking for.
     */
    @Override
    public Fragment getItem(int position) {
        BaseUsersListFragment fragment;
        switch (position) {
            case 0:
                fragment = new FacebookFriendsFragment();
                break;
            case 1:
                fragment = new TwitterFriendsFragment();
                break;
            case 2:
                fragment = new ContactsFriendsFragment();
                break;
            case 3:
                fragment = new SearchUsersFragment();
                break;
            default:
                fragment = null;
                break;
        }

        return fragment;
    }

    /**
     * Must match the number of cases in getItem.
     */
    @Override
    public int getCount() {
        return 4;
    }
}
