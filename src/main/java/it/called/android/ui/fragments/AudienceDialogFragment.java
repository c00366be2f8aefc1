/*
 * Bottom dialog that inflates its audience layout, binds the text view, and shows a fixed prompt.
 */
package it.called.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.R;

public class AudienceDialogFragment extends AbstractBottomDialogFragment {

    @Bind(R.id.action_box_text) TextView mBoxText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_fragment_audience, container, false);
        // Binding has to happen before the text view is used, because the field stays null until
        // then.
        ButterKnife.bind(this, rootView);

        mBoxText.setText("Choose Audience");

        return rootView;
    }
}
