/*
 * A tab strip whose tabs each show a number and a title in a custom view, with the selected tab's
 * text in white and the others in the white_overlay color. A single selection listener, installed
 * by every constructor and again by setTitle, recolors tabs and moves the attached ViewPager.
 * setupWithViewPager must run before setTitle for tab clicks and selections to change pages,
 * because both read the stored pager. setTitle inflates a fresh custom view for one position and
 * then re-applies the selected color.
 */
package it.called.android.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.called.android.R;

public class CalledTabLayoutForUser extends TabLayout {

    /**
     * Null until setupWithViewPager runs; the selection listener and the tab click handlers skip
     * paging while it is null.
     */
    ViewPager mViewPager;

    public CalledTabLayoutForUser(Context context) {
        super(context);
        setListener();
    }

    public CalledTabLayoutForUser(Context context, AttributeSet attrs) {
        super(context, attrs);
        setListener();
    }

    public CalledTabLayoutForUser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setListener();
    }

    private void setListener() {
        // Both colors are applied only to tabs that have a custom view, so tabs without one are
        // left as they are.
        setOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView numberTextView = (TextView) tabView.findViewById(R.id.numberTextView);
                    TextView titleTextView = (TextView) tabView.findViewById(R.id.titleTextView);
                    numberTextView.setTextColor(Color.WHITE);
                    titleTextView.setTextColor(Color.WHITE);
                }

                if (mViewPager != null) {
                    mViewPager.setCurrentItem(tab.getPosition(), true);
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView numberTextView = (TextView) tabView.findViewById(R.id.numberTextView);
                    TextView titleTextView = (TextView) tabView.findViewById(R.id.titleTextView);
                    // Unselected text uses the resource color, while selected text is hard-coded
                    // white in three places.
                    numberTextView.setTextColor(getResources().getColor(R.color.white_overlay));
                    titleTextView.setTextColor(getResources().getColor(R.color.white_overlay));
                }
            }

            @Override
            public void onTabReselected(Tab tab) {

            }
        });
    }

    @Override
    public void addTab(final Tab tab) {
        super.addTab(tab);
    }

    @Override
    public Tab getTabAt(int index) {
        return super.getTabAt(index);
    }

    public void setTitle(final int position, int number, String title) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View tabView = inflater.inflate(R.layout.tab_user, null, false);
        Tab tab = getTabAt(position);
        // The tab's earlier custom view is dropped before the newly inflated one is attached.
        tab.setCustomView(null);
        tab.setCustomView(tabView);
        if (mViewPager != null) {
            // The click handler captures the position given here, so tapping the view always jumps
            // to that index even if tabs are later reordered.
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position, true);
                }
            });
        }
        TextView numberTextView = (TextView) tabView.findViewById(R.id.numberTextView);
        TextView titleTextView = (TextView) tabView.findViewById(R.id.titleTextView);

        numberTextView.setText(String.valueOf(number));
        titleTextView.setText(title);

        // Installs the selection listener again after the custom view has been swapped.
        setListener();

        // A freshly inflated view has its layout's default colors and gets no selection callback,
        // so the currently selected tab is painted white here by hand.
        Tab tabSel = getTabAt(getSelectedTabPosition());
        final View tabViewSel = tabSel.getCustomView();
        if (tabViewSel != null) {
            TextView numberTextViewSel = (TextView) tabViewSel.findViewById(R.id.numberTextView);
            TextView titleTextViewSel = (TextView) tabViewSel.findViewById(R.id.titleTextView);
            numberTextViewSel.setTextColor(Color.WHITE);
            titleTextViewSel.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        // Stored after the super call so later selections and clicks can drive this pager.
        mViewPager = viewPager;
    }

}
