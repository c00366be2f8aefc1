/*
 * Bottom sheet of actions on one prediction: report abuse, copy its link, share it, and delete it
 * when the signed-in user owns it. newInstance stores the prediction in the arguments bundle.
 * onCreateView injects services, binds views, reads the prediction back and sets the delete row's
 * visibility. The report and delete actions call mAPIService, and each outcome is shown as a
 * toast. A successful delete is passed to the hosting context if it implements
 * PredictionOverflowListener.
 */
package it.called.android.ui.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.api.APIService;
import it.called.android.api.BaseCallback;
import it.called.android.managers.SessionManager;
import it.called.android.models.ErrorResponse;
import it.called.android.models.PredictionsResponse;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PredictionOverflowFragment extends AbstractBottomDialogFragment {
    private static final String ARGUMENT_PREDICTION_PROPERTIES = "ARGUMENT_PREDICTION_PROPERTIES";

    @Inject
    protected APIService mAPIService;

    @Bind(R.id.deletePredictionView)
	LinearLayout mDeletePredictionView;
    
    /**
     * Application context taken in onCreateView. The toasts in the network callbacks use it, so
     * they do not need the fragment to still be attached.
     */
    private Context mContext;
    
    private PredictionsResponse.PredictionProperties mPredictionProperties;
    private PredictionOverflowListener mListener;


    /**
     * The fragment needs the arguments set here, because onCreateView reads the bundle and the
     * prediction from it without a null check.
     */
    public static DialogFragment newInstance(PredictionsResponse.PredictionProperties predictionProperties) {
        DialogFragment dialogFragment = new PredictionOverflowFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGUMENT_PREDICTION_PROPERTIES, predictionProperties);

        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.prediction_overflow_menu, container, false);

        // Injection has to happen before any click, because the report and delete handlers call
        // mAPIService directly.
        Injector.inject(this);
        ButterKnife.bind(this, rootView);
        
        mContext = inflater.getContext().getApplicationContext();

        Bundle bundle = getArguments();
        mPredictionProperties = (PredictionsResponse.PredictionProperties) bundle
                .getSerializable(ARGUMENT_PREDICTION_PROPERTIES);

        // show delete view only if user owns this prediction
        if (mPredictionProperties.getUser().equals(SessionManager
                .getInstance()
                .getUserResponse()
                .getProperties()
                .getUuid())) {
        	mDeletePredictionView.setVisibility(View.VISIBLE);
        } else 
        	mDeletePredictionView.setVisibility(View.GONE);

		return rootView;
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, and a delete then
        // only shows its toast.
        if (context instanceof PredictionOverflowListener) {
            mListener = (PredictionOverflowListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a delete callback arriving after detach does not reach the old host.
        mListener = null;
    }

    @OnClick(R.id.reportAbuseView)
    public void reportAbuseViewClick(View v) {
    	// Sends an empty reason string, and the result is shown only as a toast.
    	mAPIService.reportAbusePrediction(mPredictionProperties.getUuid(), "", new BaseCallback() {

			@Override
			public void failure(ErrorResponse errorResponse) {
				Toast.makeText(PredictionOverflowFragment.this.mContext, "An error occurred, please try again", 
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(Object object, Response response) {
				Toast.makeText(PredictionOverflowFragment.this.mContext, "Abuse reported successfully", 
						Toast.LENGTH_LONG).show();
			}
		});

	}

    @OnClick(R.id.copyLinkView)
    public void copyLinkViewClick(View v) {
	    ClipboardManager clipboard = (ClipboardManager) 
	    		mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
		// The clip's label and text are both the prediction link built from its id, the same link
		// that shareTextUrl sends.
		ClipData clip = ClipData.newPlainText("https://predictions.example/p/" + mPredictionProperties.getId(), 
				"https://predictions.example/p/" + mPredictionProperties.getId()); 
		clipboard.setPrimaryClip(clip);
		
		Toast.makeText(mContext, "Prediction link copied to clipboard", 
				Toast.LENGTH_LONG).show();
	}

	@OnClick(R.id.shareView)
	public void shareViewClick(View v) {
    	shareTextUrl();
	}

	@OnClick(R.id.deletePredictionView)
	public void deletePredictionViewClick(View v) {
		// Uses the prediction's uuid, as report abuse does, while the copied and shared links use
		// its id.
		mAPIService.deletePrediction(mPredictionProperties.getUuid(), new Callback<Object>() {
			
			@Override
			public void success(Object result, Response response) {
				Toast.makeText(PredictionOverflowFragment.this.mContext, "Prediction deleted successfully", 
						Toast.LENGTH_LONG).show();
				// The host is told only on success; a failure leaves it unaware.
				if (mListener != null)
					mListener.onPredictionDeleted();
			}
			
			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(PredictionOverflowFragment.this.mContext, "Cannot delete prediction right now, try again", 
						Toast.LENGTH_LONG).show();
			}
		});


	}

    private void shareTextUrl() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, mPredictionProperties.getName());
        share.putExtra(Intent.EXTRA_TEXT, "https://predictions.example/p/" + mPredictionProperties.getId());

        // Wrapping the intent in a chooser shows the app picker every time instead of using a
        // saved default app.
        startActivity(Intent.createChooser(share, "Share Link!"));
    }

    public interface PredictionOverflowListener {
        void onPredictionDeleted();
    }
}
