package it.called.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.called.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers of a one-touch poll, one row each, drawn like the results rows. Tapping a row
 * selects it, fills its bar in the poll's colour and reports the answer.
 */
public class AnswersListAdapter extends RecyclerView.Adapter<AnswersListAdapter.ViewHolder> {
    private final int mChannelColor;
    private List<String> mDataset = new ArrayList<>();
    private int mSelectedPosition = RecyclerView.NO_POSITION;
    private OnAnswerClickListener mListener;

    public AnswersListAdapter(int channelColor) {
        mChannelColor = channelColor;
    }

    /**
     * A new dataset clears the selection.
     */
    public void setDataset(List<String> dataset) {
        mDataset = dataset;
        mSelectedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    public void setOnAnswerClickListener(OnAnswerClickListener listener) {
        mListener = listener;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar mProgressBar;
        public TextView mScore;
        public TextView mAnswer;

        public ViewHolder(View v) {
            super(v);
            mScore = (TextView) v.findViewById(R.id.score_text);
            mAnswer = (TextView) v.findViewById(R.id.answer_text);
            mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar_result);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_answer_result, parent, false);
        return new ViewHolder(v);
    }

    /**
     * There is no score before answering, so the score text is hidden and the bar is full for the
     * selected answer and empty for the others.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String answer = mDataset.get(position);
        holder.mAnswer.setText(answer);
        holder.mScore.setVisibility(View.GONE);

        AnswersResultsListAdapter.setCustomShape(holder.mProgressBar.getContext(), mChannelColor, holder.mProgressBar, 15);
        holder.mProgressBar.setProgress(position == mSelectedPosition ? holder.mProgressBar.getMax() : 0);

        holder.itemView.setOnClickListener(v -> {
            final int previous = mSelectedPosition;
            mSelectedPosition = holder.getAdapterPosition();
            if (previous != RecyclerView.NO_POSITION) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(mSelectedPosition);
            if (mListener != null) {
                mListener.onAnswerClick(answer);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface OnAnswerClickListener {
        void onAnswerClick(String answer);
    }
}
