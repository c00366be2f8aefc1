/*
 * Holds the fixed sequence of five welcome cards, each stored as a title string id, a message
 * string id and an image drawable id. The fields follow the same title, message, image order that
 * WelcomeFragment.newInstance takes.
 */
package it.called.android.ui.fragments;

import it.called.android.R;

public class WelcomePojos {

    public static WelcomePage[] sWelcomePages = {

            new WelcomePage(R.string.welcome_card_1_title,
                    R.string.welcome_card_1_message, R.drawable.welcome_bubble),
            new WelcomePage(R.string.welcome_card_2_title,
                    R.string.welcome_card_2_message, R.drawable.welcome_predictions),
            new WelcomePage(R.string.welcome_card_3_title,
                    R.string.welcome_card_3_message, R.drawable.welcome_polls),
            new WelcomePage(R.string.welcome_card_4_title,
                    R.string.welcome_card_4_message, R.drawable.welcome_discuss),
            new WelcomePage(R.string.welcome_card_5_title,
                    R.string.welcome_card_5_message, R.drawable.welcome_calledit)
    };


    /**
     * A plain holder of three Android resource ids. None of them is checked, and callers read the
     * values straight from the public fields.
     */
    public static class WelcomePage {

        public int mTitle;
        public int mMessage;
        public int mImage;

        public WelcomePage(int mTitle, int mMessage, int mImage) {
            this.mTitle = mTitle;
            this.mMessage = mMessage;
            this.mImage = mImage;
        }
    }
}
