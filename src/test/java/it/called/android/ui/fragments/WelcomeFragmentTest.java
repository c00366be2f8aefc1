package it.called.android.ui.fragments;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.called.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class WelcomeFragmentTest {

    @Test
    public void eachPageShowsItsTitleMessageAndImage() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        for (WelcomePojos.WelcomePage page : WelcomePojos.sWelcomePages) {
            WelcomeFragment fragment = WelcomeFragment.newInstance(page.mTitle, page.mMessage, page.mImage);
            activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
            activity.getSupportFragmentManager().executePendingTransactions();

            TextView title = (TextView) fragment.getView().findViewById(R.id.welcome_card_title);
            TextView message = (TextView) fragment.getView().findViewById(R.id.welcome_card_message);
            ImageView image = (ImageView) fragment.getView().findViewById(R.id.welcome_card_image);
            assertEquals(activity.getString(page.mTitle), title.getText().toString());
            assertEquals(activity.getString(page.mMessage), message.getText().toString());
            assertNotNull(image.getDrawable());
        }
    }
}
