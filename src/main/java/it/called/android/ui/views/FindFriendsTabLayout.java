/*
 * Fills a tab strip with four icon-only tabs, each built from the same indicator layout with a
 * different drawable.
 */
package it.called.android.ui.views;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import it.called.android.R;

public class FindFriendsTabLayout extends TabLayout {

    public FindFriendsTabLayout(Context context) {
        super(context);
    }

    public FindFriendsTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindFriendsTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call appends to the existing tabs, so calling it twice gives eight tabs.
     */
    public void createTabs() {
        addTab(R.drawable.friends_facebook);
        addTab(R.drawable.friends_twitter);
        addTab(R.drawable.friends_contacts);
        addTab(R.drawable.friends_search);
    }

    /**
     * The icon is set on the layout's tab_image view before the tab is created.
     */
    private void addTab(@DrawableRes int iconId) {
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.tab_find_friend_indicator, null);
        ImageView imageView = (ImageView) tabView.findViewById(R.id.tab_image);
        imageView.setImageResource(iconId);

        Tab tab = newTab();
        tab.setCustomView(tabView);

        // Resolves to TabLayout's addTab(Tab) because the argument is a Tab, not an int, so this
        // is not a recursive call.
        addTab(tab);
    }

}
