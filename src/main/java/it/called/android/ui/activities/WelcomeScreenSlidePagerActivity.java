package it.called.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import it.called.android.R;
import it.called.android.ui.fragments.WelcomeFragment;
import it.called.android.ui.fragments.WelcomePojos;

/**
 * Pages through the welcome cards of WelcomePojos. The log in button leads on to LoginActivity;
 * this screen stays below it, so Back returns here.
 */
public class WelcomeScreenSlidePagerActivity extends CalledBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        final ViewPager pager = (ViewPager) findViewById(R.id.welcome_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                final WelcomePojos.WelcomePage page = WelcomePojos.sWelcomePages[position];
                return WelcomeFragment.newInstance(page.mTitle, page.mMessage, page.mImage);
            }

            @Override
            public int getCount() {
                return WelcomePojos.sWelcomePages.length;
            }
        });

        findViewById(R.id.welcome_login_button).setOnClickListener(
                v -> startActivity(new Intent(this, LoginActivity.class)));
    }
}
