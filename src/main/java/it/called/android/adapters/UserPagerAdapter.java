/*
 * Supplies the three pages of a user's profile, predictions, followers and following, to a view
 * pager, each built for the same user id. Every page gets a listener that pushes its item count
 * into the matching tab title, both when getItem makes a new page and when instantiateItem returns
 * one restored from saved state. The tab layout is optional and can be attached later, because
 * each listener reads the field only when it fires. The last predictions page seen is kept so
 * callers can reach it.
 */
package it.called.android.adapters;

import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import it.called.android.ui.fragments.FollowingFragment;
import it.called.android.ui.fragments.PredictionsFragment;
import it.called.android.ui.views.CalledTabLayoutForUser;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UserPagerAdapter extends FragmentStatePagerAdapter {

  /**
   * These positions match the tab order and the switch cases in getItem, instantiateItem and
   * getPageTitle.
   */
  public static final int POSITION_PREDICTIONS = 0;
  public static final int POSITION_FOLLOWERS = 1;
  public static final int POSITION_FOLLOWING = 2;

  @IntDef({POSITION_PREDICTIONS, POSITION_FOLLOWERS, POSITION_FOLLOWING})
  @Retention(RetentionPolicy.SOURCE)
  public @interface UserPages {}

  /**
   * The user id that every page is built for; it is set only in the constructor.
   */
  private String userId;

  private PredictionsFragment mPredictionsFragment;
  private CalledTabLayoutForUser mTabLayoutForUser;

  public UserPagerAdapter(FragmentManager fm, String id) {
    super(fm);
    userId = id;
  }

  public void setTabLayoutForUser(CalledTabLayoutForUser tabLayoutForUser) {
    mTabLayoutForUser = tabLayoutForUser;
  }

  @Override
  public Fragment getItem(int i) {
    Fragment fragment;
    switch (i) {
      case POSITION_PREDICTIONS:
      // Any index outside the three known positions also builds a predictions page.
      default:
        // This holds only the most recently created predictions page and stays null until getItem
        // has built one or instantiateItem has brought one back.
        mPredictionsFragment = PredictionsFragment.newInstance(i, userId);
        // The lambda captures i, so the count goes to the tab at the requested position, for
        // example tab 0 for predictions.
        mPredictionsFragment.setCountChangeListener(count -> {
          if (mTabLayoutForUser != null) {
            mTabLayoutForUser.setTitle(i, count, "Predictions");
          }
        });
        fragment = mPredictionsFragment;
        break;
      case POSITION_FOLLOWERS:
        FollowingFragment followersFragment = FollowingFragment.newInstance(i, userId);
        followersFragment.setCountChangeListener(count -> {
          if (mTabLayoutForUser != null) {
            mTabLayoutForUser.setTitle(i, count, "Followers");
          }
        });
        fragment = followersFragment;
        break;
      case POSITION_FOLLOWING:
        FollowingFragment followingFragment = FollowingFragment.newInstance(i, userId);
        followingFragment.setCountChangeListener(count -> {
          if (mTabLayoutForUser != null) {
            mTabLayoutForUser.setTitle(i, count, "Following");
          }
        });
        fragment = followingFragment;
        break;
    }

    return fragment;
  }

  /**
   * A page the pager brings back from saved state is not made by getItem, so it gets its count
   * listener here; the predictions page is also kept for getPredictionsFragment.
   */
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The superclass returns a fragment it already holds or otherwise calls getItem, so a freshly
    // built page has its count listener set twice, the second time with an equivalent one.
    Object page = super.instantiateItem(container, position);
    if (page instanceof PredictionsFragment) {
      mPredictionsFragment = (PredictionsFragment) page;
      mPredictionsFragment.setCountChangeListener(count -> {
        if (mTabLayoutForUser != null) {
          mTabLayoutForUser.setTitle(position, count, "Predictions");
        }
      });
    } else if (page instanceof FollowingFragment) {
      // Followers and following share one fragment class, so the position picks the title: 1 gives
      // Followers and any other position gives Following.
      String title = position == POSITION_FOLLOWERS ? "Followers" : "Following";
      ((FollowingFragment) page).setCountChangeListener(count -> {
        if (mTabLayoutForUser != null) {
          mTabLayoutForUser.setTitle(position, count, title);
        }
      });
    }
    return page;
  }

  public PredictionsFragment getPredictionsFragment() {
    return mPredictionsFragment;
  }

  @Override
  public int getItemPosition(Object object) {
    // notifyDataSetChanged makes every page again, so each reports its count to its new tab.
    return POSITION_NONE;
  }

  @Override
  public int getCount() {
    // Fixed at three to match the position constants, so the pager itself never reaches the
    // default case in getItem.
    return 3;
  }

  @Override
  public CharSequence getPageTitle(@UserPages int position) {
    String result;
    switch (position) {
      case POSITION_PREDICTIONS:
        result = "";
        break;
      case POSITION_FOLLOWERS:
        result = "";
        break;
      case POSITION_FOLLOWING:
        result = "";
        break;
      default:
        result = "no title";
        break;
    }
    return result;
  }
}
