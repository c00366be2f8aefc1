/*
 * Shows one welcome card made of a title, a message and an image, each given as an Android
 * resource id. newInstance puts the three ids into the fragment's arguments, so they are still
 * there when the system re-creates the fragment. onCreateView inflates the card layout, binds the
 * fields and then fills them from those arguments.
 */
package it.called.android.ui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.R;

public class WelcomeFragment extends Fragment {

    private static final String TITLE_STRING_RESOURCE_ID            = "TITLE_RESOURCE_ID";
    private static final String MESSAGE_STRING_RESOURCE_ID          = "MESSAGE_STRING_RESOURCE_ID";
    private static final String IMAGE_DRAWABLE_RESOURCE_ID          = "IMAGE_DRAWABLE_RESOURCE_ID";

    @Bind(R.id.welcome_card_image)                      ImageView mImageView;
    @Bind(R.id.welcome_card_message)                    TextView mMessage;
    @Bind(R.id.welcome_card_title)                      TextView mTitle;

    /**
     * The arguments go in the order title string, message string, image drawable. Pass 0 for any
     * part to leave that view as the layout defines it.
     */
    public static WelcomeFragment newInstance(int title, int message, int image) {
        WelcomeFragment f = new WelcomeFragment();
        Bundle args = new Bundle();

        args.putInt(TITLE_STRING_RESOURCE_ID, title);
        args.putInt(MESSAGE_STRING_RESOURCE_ID, message);
        args.putInt(IMAGE_DRAWABLE_RESOURCE_ID, image);
        f.setArguments(args);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        // Binding must come before populateViews, because populateViews writes to the bound
        // fields.
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            populateViews(bundle);
        }

        return view;
    }

    /**
     * A zero id counts as absent: getInt returns 0 for a missing key, and 0 is never a valid
     * resource id. Only the non-zero parts are applied.
     */
    private void populateViews(Bundle bundle) {
        Resources resource = getResources();

        int resourceTitle = bundle.getInt(TITLE_STRING_RESOURCE_ID);
        if (resourceTitle != 0) {
            mTitle.setText(resource.getString(resourceTitle));
        }

        int resourceMessage = bundle.getInt(MESSAGE_STRING_RESOURCE_ID);
        if (resourceMessage != 0) {
            mMessage.setText(resource.getString(resourceMessage));
        }

        int resourceDrawable = bundle.getInt(IMAGE_DRAWABLE_RESOURCE_ID);
        if (resourceDrawable != 0) {
            mImageView.setImageResource(resourceDrawable);
        }
    }
}
