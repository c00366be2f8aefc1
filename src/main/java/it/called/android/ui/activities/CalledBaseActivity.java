/*
 * Base activity that injects the APIService in onCreate and wraps the context for Calligraphy.
 * After creation it grows the app bar or status bar strip by the system status bar height on
 * releases newer than KitKat. It also shares a progress dialog found by its fragment tag, and a
 * logout helper that clears session, Facebook and file state. Subclasses call super.onCreate first
 * so mAPIService is set before they use it. setupBars runs in onPostCreate, after the subclass has
 * set its layout.
 */
package it.called.android.ui.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.api.APIService;
import it.called.android.managers.FacebookManager;
import it.called.android.managers.SessionManager;
import it.called.android.ui.fragments.ProgressDialogFragment;
import it.called.android.utils.FileUtil;

import javax.inject.Inject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CalledBaseActivity extends AppCompatActivity {

  protected final static String INTENT_EXTRA_PREDICTION = "INTENT_EXTRA_PREDICTION";

  /**
   * Null until Injector.inject runs in onCreate.
   */
  @Inject protected APIService mAPIService;

  /**
   * Assigned in setupBars, so getRootView and setMainBackground see null before onPostCreate.
   */
  private View mRootView;

  protected View getRootView() {
    return mRootView;
  }

  /**
   * Always applies the layered background. The padding is added to the existing top padding, so
   * each call adds the height again.
   */
  protected void setStatusBarHeight() {
    final int result = getStatusBarHeight();
    getRootView().setBackgroundResource(R.drawable.background_layered);
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
      mRootView.setPadding(mRootView.getPaddingLeft(), mRootView.getPaddingTop() + result, mRootView.getPaddingRight(), mRootView.getPaddingBottom());
    }
  }

  protected int getStatusBarHeight() {
    int result = 0;
    // Looks the platform dimen up by name; an id of 0 means it was not found and 0 is returned, so
    // callers add nothing. For example, a 24dp dimen on a 3x density screen gives 72 pixels.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Injector.inject(this);
  }

  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    setupBars();
  }

  protected void setupBars() {
    mRootView = getWindow().findViewById(android.R.id.content);
    final View appBarLayout = findViewById(R.id.appBarLayout);
    final View statusBarView = findViewById(R.id.statusBarView);
    // The else branch runs when there is no appBarLayout or on KitKat and older; on older releases
    // setStatusBarHeight then only sets the background, since its padding step needs a newer
    // release.
    if (appBarLayout != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
      ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
      // The height is changed in place, so another call to setupBars grows the bar again.
      layoutParams.height += getStatusBarHeight();
      appBarLayout.setLayoutParams(layoutParams);
    } else {
      setStatusBarHeight();
    }
    if (statusBarView != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
      ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
      layoutParams.height += getStatusBarHeight();
      statusBarView.setLayoutParams(layoutParams);
    }
  }

  protected void setMainBackground(Drawable backgroundDrawable) {
    // Sets the layered background only when the argument is null and the root has no background;
    // in every other case nothing changes.
    if (backgroundDrawable == null && mRootView.getBackground() == null) {
      mRootView.setBackgroundResource(R.drawable.background_layered);
    }
  }

  @Override protected void attachBaseContext(Context newBase) {
    // Wrapping the base context here lets Calligraphy apply its fonts to views inflated for this
    // activity.
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  protected void logout() {
    SessionManager.getInstance().setLoginResponse(null);
    SessionManager.getInstance().setUserResponse(null);
    FacebookManager.INSTANCE.logOut();
    FileUtil.getInstance().cleanFiles();
  }

  public void showProgressDialog() {
    // The tag lookup keeps a second dialog from stacking when this is called while one is visible.
    if (!isProgressDialogShowing()) {
      final ProgressDialogFragment newFragment = new ProgressDialogFragment();
      newFragment.show(getSupportFragmentManager(), ProgressDialogFragment.class.getSimpleName());
    }
  }

  public void dismissProgressDialog() {
    FragmentManager manager = getSupportFragmentManager();
    Fragment frag = manager.findFragmentByTag(ProgressDialogFragment.class.getSimpleName());
    // Only a fragment that is found and visible is dismissed; otherwise the call does nothing.
    if (frag != null && frag.isVisible()) {
      DialogFragment f = (DialogFragment) frag;
      f.dismiss();
    }
  }

  public boolean isProgressDialogShowing() {
    FragmentManager manager = getSupportFragmentManager();
    Fragment frag = manager.findFragmentByTag(ProgressDialogFragment.class.getSimpleName());
    return frag != null && frag.isVisible();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Closes the shared dialog as the activity is destroyed.
    dismissProgressDialog();
  }
}
