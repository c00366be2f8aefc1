/*
 * Shows a feed of predictions in a RecyclerView, rendering each entry either as a coloured
 * one-touch question or as a full prediction card with up and down votes. onBindViewHolder picks
 * the form and wires clicks. It also calls the endless-scroll listener when the row five from the
 * end is bound, so the host can append a page through addPredictionEntities. A successful vote
 * triggers updateCurrentPrediction, which fetches the entry again, swaps it into the shared list
 * and redraws the card. Clicks and refreshed entries are passed out through the optional
 * OnPredictionChangeListener.
 */
package it.called.android.ui.adapters;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.api.APIService;
import it.called.android.api.BaseCallback;
import it.called.android.models.ErrorResponse;
import it.called.android.models.OneTouchProperties;
import it.called.android.models.PredictionsResponse;
import it.called.android.models.PredictionsResponse.PredictionEntity;
import it.called.android.models.PredictionsResponse.PredictionProperties;
import it.called.android.models.pojos.OneTouchPOJO;
import it.called.android.ui.views.PredictionCardView;
import it.called.android.utils.CalledUtils;
import it.called.android.utils.RecentCreatedPrediction;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class PredictionsAdapter extends RecyclerView.Adapter<PredictionsAdapter.PredictionViewHolder> {

    /**
     * Optional; while it is null, no further pages are requested.
     */
    private EndlessScrollListener mEndlessScrollListener;
    /**
     * The caller's list is kept and changed in place by remove, add and refresh; null counts as
     * empty.
     */
    private List<PredictionEntity> mPredictionEntities;
    private OnPredictionChangeListener mOnPredictionChangeListener;
    /**
     * Distance from the end, in rows, at which the next page is requested.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    public PredictionsAdapter(List<PredictionEntity> predictionEntities) {
        mPredictionEntities = predictionEntities;
    }

    /**
     * A missing list or an out-of-range position is ignored. notifyDataSetChanged redraws all rows
     * instead of animating one removal, and each later row's index drops by one.
     */
    public void removePositionInList(int adapterPosition) {
        if (mPredictionEntities != null && adapterPosition >= 0 && adapterPosition < mPredictionEntities.size()) {
            mPredictionEntities.remove(adapterPosition);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mPredictionEntities == null ? 0 : mPredictionEntities.size();
    }

    public void setOnPredictionChangeListener(OnPredictionChangeListener onPredictionChangeListener) {
        this.mOnPredictionChangeListener = onPredictionChangeListener;
    }

    public void setEndlessScrollListener(EndlessScrollListener endlessScrollListener) {
        this.mEndlessScrollListener = endlessScrollListener;
    }

    /**
     * Appends the given entities (the next page) to the held list.
     */
    public void addPredictionEntities(List<PredictionsResponse.PredictionEntity> predictionEntities) {
        if (mPredictionEntities == null) {
            mPredictionEntities = new ArrayList<>();
        }
        mPredictionEntities.addAll(predictionEntities);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final PredictionViewHolder holder, int i) {
        final PredictionEntity prediction = mPredictionEntities.get(i);
        // Captured for the one-touch click lambda; it is the index at bind time and does not
        // follow later removals above it.
        final int position = i;
        if (prediction.isOneTouch()) {
            // Holders are reused for both kinds of entry, so each branch sets the visibility of
            // the views it hides as well as those it shows.
            holder.mPredictionCardView.setVisibility(View.GONE);
            TextView oneTouchPredictionView = holder.mOneTouchPrediction;
            View oneTouchPredictionContainerView = holder.mOneTouchPredictionContainer;
            oneTouchPredictionContainerView.setVisibility(View.VISIBLE);
            oneTouchPredictionView.setVisibility(View.VISIBLE);
            final OneTouchProperties oneTouchProperties = prediction.getOneTouchProperties();
            oneTouchPredictionView.setText(oneTouchProperties.getQuestion());
            // The cast below holds only while this resource is a shape drawable; otherwise it
            // throws ClassCastException. mutate() keeps the colour to this row: drawables from one
            // resource share their state.
            oneTouchPredictionContainerView.setBackgroundResource(R.drawable.one_touch_rounded_background);
            GradientDrawable drawable = (GradientDrawable) oneTouchPredictionContainerView.getBackground().mutate();
            // Each one-touch entry carries its own hex colour, applied only to this row's copy of
            // the background.
            int color = CalledUtils.getColorFromHexString(oneTouchProperties.getColour());
            drawable.setColor(color);

            // Does nothing until a change listener is set; the POJO bundles the one-touch
            // properties with the entry's links.
            oneTouchPredictionView.setOnClickListener(v -> {
                if (mOnPredictionChangeListener != null) {
                    OneTouchPOJO oneTouchPOJO = new OneTouchPOJO(oneTouchProperties, prediction.getLinks());
                    mOnPredictionChangeListener.onOnePredictionClicked(oneTouchPOJO, position);
                }
            });
        } else {
            holder.mOneTouchPrediction.setVisibility(View.GONE);
            holder.mOneTouchPredictionContainer.setVisibility(View.GONE);
            holder.mPredictionCardView.setVisibility(View.VISIBLE);
            final PredictionProperties predictionProperties = prediction.getProperties();
            // Plays the saving animation for a prediction the logged-in user just made, then
            // records its id as shown.
            if (RecentCreatedPrediction.INSTANCE.isNewPredictionFromTheLoggedUser(predictionProperties)) {
                holder.mPredictionCardView.startSavingPredictionAnimation();
                RecentCreatedPrediction.INSTANCE.addRecentPredictionShown(predictionProperties.getId());
            }
            PredictionCardView predictionCardView = holder.mPredictionCardView;
            predictionCardView.setPredictionEntity(prediction);
            // Votes are sent by uuid. On success the entry is fetched again and this card redrawn;
            // a failure leaves the card unchanged.
            predictionCardView.setUpVoteClickListener(() -> {
                Injector.get(APIService.class).putGoodCallPrediction(predictionProperties.getUuid(), "", new BaseCallback() {
                    @Override
                    public void failure(ErrorResponse errorResponse) {
                    }

                    @Override
                    public void success(Object predictionEntity, Response response) {
                        updateCurrentPrediction(predictionProperties, predictionCardView);
                    }
                });
            });

            // Forwards the entity the card reports, only when a change listener is set.
            predictionCardView.setPredictionClickListener(predictionEntity -> {
                if(mOnPredictionChangeListener != null) {
                    mOnPredictionChangeListener.onPredictionClicked(predictionEntity);
                }
            });

            predictionCardView.setDownVoteClickListener(() -> {
                Injector.get(APIService.class).putBadCallPrediction(predictionProperties.getUuid(), "", new BaseCallback() {
                    @Override
                    public void failure(ErrorResponse errorResponse) {
                    }

                    @Override
                    public void success(Object predictionEntity, Response response) {
                        updateCurrentPrediction(predictionProperties, predictionCardView);
                    }
                });
            });
        }
        // This is an equality test, so only one position triggers: with 20 rows, binding row 15
        // calls onLoadMore(15). A list shorter than five rows never triggers it, and binding row
        // 15 again calls it again. The returned boolean is not used here.
        if (position == getItemCount() - VISIBLE_THRESHOLD && mEndlessScrollListener != null) {
            mEndlessScrollListener.onLoadMore(position);
        }
    }

    /**
     * Fetches the current copy by uuid, puts it in the list in place of the old one, redraws the
     * given card with it and hands it to the change listener; failures are ignored.
     */
    private void updateCurrentPrediction(PredictionProperties predictionProperties, PredictionCardView predictionCardView) {
        Injector.get(APIService.class).getPredictionById(predictionProperties.getUuid(), new BaseCallback<PredictionEntity>() {
            @Override
            public void failure(ErrorResponse errorResponse) {
            }

            @Override
            public void success(PredictionEntity predictionEntity, Response response) {
                // The fetched copy replaces the listed one, so the row shows it when bound again.
                for (int i = 0; i < mPredictionEntities.size(); i++) {
                    // Every entry with the same uuid is replaced, so duplicate rows stay in step.
                    if (predictionProperties.getUuid().equals(mPredictionEntities.get(i).getProperties().getUuid())) {
                        mPredictionEntities.set(i, predictionEntity);
                    }
                }
                // Redraws the card that was voted on directly, without notifying the adapter.
                predictionCardView.setPredictionEntity(predictionEntity, true);
                if (mOnPredictionChangeListener != null) {
                    mOnPredictionChangeListener.onPredictionChange(predictionEntity);
                }
            }
        });
    }

    @Override
    public PredictionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_predictions, viewGroup, false);
        return new PredictionViewHolder(itemView);
    }

    public static class PredictionViewHolder extends RecyclerView.ViewHolder {
        protected PredictionCardView mPredictionCardView;
        protected PredictionCardView mNewPrediction;
        protected TextView mOneTouchPrediction;
        protected View mOneTouchPredictionContainer;

        public PredictionViewHolder(View v) {
            super(v);
            // Views are looked up once per holder and reused across binds; each cast fails if its
            // id in row_predictions names another view type.
            mPredictionCardView = (PredictionCardView) v.findViewById(R.id.predictionCardView);
            mNewPrediction = (PredictionCardView) v.findViewById(R.id.newPredictionCardView);
            mOneTouchPredictionContainer = v.findViewById(R.id.oneTouchPredictionContainer);
            mOneTouchPrediction = (TextView) v.findViewById(R.id.oneTouchPredictionText);
        }
    }

    /**
     * onPredictionChange receives entries refreshed after a vote. The two click methods report
     * taps on one-touch questions, with their bind-time position, and on full cards.
     */
    public interface OnPredictionChangeListener {
        void onPredictionChange(PredictionsResponse.PredictionEntity entity);

        void onOnePredictionClicked(OneTouchPOJO oneTouchPOJO, int position);

        void onPredictionClicked(PredictionEntity predictionEntity);
    }
}
