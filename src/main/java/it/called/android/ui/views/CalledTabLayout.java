package it.called.android.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tab layout of the main screen. Its tab titles are restyled by refreshFontInTabs: the title of
 * the current page is bold and the others are normal.
 */
public class CalledTabLayout extends TabLayout {

    /**
     * Set only by setupWithViewPager. While null, refreshFontInTabs follows the selected tab.
     */
    private ViewPager mViewPager;

    public CalledTabLayout(Context context) {
        super(context);
    }

    public CalledTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalledTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        mViewPager = viewPager;
    }

    /**
     * Must run again whenever the tabs are rebuilt, since new tab views start in the normal
     * style. The pager's page is preferred to the selected tab because page listeners added
     * before setupWithViewPager run before the tab selection follows the pager.
     */
    public void refreshFontInTabs() {
        final int current = mViewPager != null ? mViewPager.getCurrentItem() : getSelectedTabPosition();
        // The only child of a TabLayout is the strip holding one view per tab.
        final ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            final ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(i);
            for (int j = 0; j < tabView.getChildCount(); j++) {
                final View child = tabView.getChildAt(j);
                if (child instanceof TextView) {
                    ((TextView) child).setTypeface(null, i == current ? Typeface.BOLD : Typeface.NORMAL);
                }
            }
        }
    }
}
