/*
 * Screen where the user joins channels, hosting a ChannelChooserFragment under a purple toolbar
 * with a close icon. The OnChannelsReadyToUpdate callbacks isReady and notReady enable or disable
 * the Done menu item, and isReady also keeps the latest channel list. Facebook activity results
 * are forwarded to FacebookManager's callback manager. Each time the activity stops, a Mixpanel
 * event records how many channels were last reported.
 */
package it.called.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.R;
import it.called.android.managers.FacebookManager;
import it.called.android.ui.fragments.ChannelChooserFragment;
import it.called.android.ui.interfaces.OnChannelsReadyToUpdate;
import it.called.android.utils.Log;
import it.called.android.utils.MixPanelEvents;

import java.util.ArrayList;
import java.util.List;

public class ChannelChooserActivity extends CalledBaseActivity implements OnChannelsReadyToUpdate {

  @Bind(R.id.toolbar)  Toolbar mToolbar;
  @Bind(R.id.statusBarView)   View mStatusBarView;
  /**
   * Null until onCreateOptionsMenu, so earlier callbacks only store channels.
   */
  private MenuItem mItemDone;
  /**
   * Starts empty, so onStop can read it before isReady has run; isReady replaces the reference
   * with the list it receives.
   */
  private List<String> mChannels = new ArrayList<>();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_channel_chooser);
    Context context = getApplicationContext();
    ButterKnife.bind(this);

    mToolbar.setTitle("Join Channels");
    mToolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));
    mToolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.purple));
    mStatusBarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_purple_status_bar));
    mToolbar.setNavigationIcon(R.drawable.nav_close);

    setSupportActionBar(mToolbar);
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
    }

    // The savedInstanceState check keeps a second fragment from being added after recreation, when
    // the fragment manager restores the earlier one.
    if (findViewById(R.id.content) != null && savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.content,
          ChannelChooserFragment.newInstance("Join channels to discuss predictions on your fave topics", true)).commit();
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.log("onActivityResult");

    // Forwarded so Facebook SDK requests started from this screen get their results.
    FacebookManager.INSTANCE.getCallbackManager().onActivityResult(requestCode, resultCode, data);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_action_done, menu);
    mItemDone = menu.findItem(R.id.action_done);
    // Done starts disabled even if isReady ran before the menu existed; only the next isReady
    // enables it.
    notReady();

    return true;
  }

  @Override public void isReady(List<String> channels) {
    if (mItemDone != null) {
      mItemDone.setEnabled(true);
    }

    mChannels = channels;
  }

  @Override public void notReady() {
    if (mItemDone != null) {
      mItemDone.setEnabled(false);
    }
  }

  @Override protected void onStop() {
    super.onStop();

    // Sent on every stop, so leaving and returning several times sends the count each time; three
    // stored channels send the count "3".
    if (!mChannels.isEmpty()) {
      MixPanelEvents.track(getApplication(), MixPanelEvents.CHANNEL_COUNT,
          MixPanelEvents.buildProperty(MixPanelEvents.COUNT, Integer.toString(mChannels.size())));
    }
  }
}
