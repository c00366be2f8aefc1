/*
 * Shows answer results in a RecyclerView list, each row with the answer text, a percentage and a
 * horizontal bar in the channel colour. The bar's fill is built in code as a rounded shape clipped
 * to the progress level. On binding, its progress is animated from zero to the row's percentage.
 * The list methods change the backing list and notify the RecyclerView of the exact change.
 */
package it.called.android.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.called.android.R;
import it.called.android.models.AnswerResult;

import java.util.ArrayList;
import java.util.List;

public class AnswersResultsListAdapter extends RecyclerView.Adapter<AnswersResultsListAdapter.ViewHolder> {
    /**
     * Colour of the bar fill for every row, fixed when the adapter is built.
     */
    private int mChannelColor;
    private List<AnswerResult> mDataset = new ArrayList<>();

    public void setDataset(List<AnswerResult> dataset) {
        // The caller's list object is kept as it is, so add and remove change that same list.
        mDataset = dataset;
        notifyDataSetChanged();
    }

    public void add(int position, AnswerResult item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(AnswerResult item) {
        // indexOf finds the first equal entry, so only that entry is removed.
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        public View mContainer;
        public ProgressBar mProgressBar;
        public TextView mScore;
        public TextView mAnswer;

        public ViewHolder(View v) {
            super(v);
            mContainer = v.findViewById(R.id.answer_container);
            mScore = (TextView) v.findViewById(R.id.score_text);
            mAnswer = (TextView) v.findViewById(R.id.answer_text);
            mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar_result);
        }
    }

    public AnswersResultsListAdapter(int channelColor) {
        mChannelColor = channelColor;
    }

    /**
     * Builds the bar drawable: a rounded rectangle filled with color, wrapped in a ClipDrawable
     * anchored left. The ClipDrawable shows only the part that matches the bar's level, so the
     * fill grows from left to right. The bar's background comes from the custom_progress_bar
     * resource.
     */
    public static void setCustomShape(Context context, int color, ProgressBar pg, int cornerRadius) {
        // Eight values are needed because RoundRectShape takes an x and a y radius for each of the
        // four corners.
        float[] roundedCorners = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(roundedCorners, null,null));
        pgDrawable.getPaint().setColor(color);
        ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        pg.setProgressDrawable(progress);
        pg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_progress_bar));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_answer_result, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AnswerResult data = mDataset.get(position);

        holder.mAnswer.setText(data.answer);

        // score is taken as a fraction and turned into a whole percent: 0.456 becomes 45.6, which
        // rounds to 46.
        final int score = Math.round(data.score * 100);

        // The drawable is rebuilt on each bind, so a recycled bar gets a fresh one in this
        // adapter's colour with a 15-pixel corner radius.
        setCustomShape(holder.mProgressBar.getContext(), mChannelColor, holder.mProgressBar, 15);

        // animation code
        holder.mProgressBar.setProgress(0);
        // Progress is reset to 0 just above so the animation starts from an empty bar, even in a
        // recycled row. ObjectAnimator exists only from Honeycomb on, so older versions set the
        // value directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Animates the bar's progress property linearly up to score over 500 ms.
            ObjectAnimator animation = ObjectAnimator.ofInt(holder.mProgressBar, "progress", score);
            animation.setDuration(500);
            animation.setInterpolator(new LinearInterpolator());
            animation.start();
        } else {
            holder.mProgressBar.setProgress(score);
        }

        TextView scoreText = holder.mScore;
        holder.mProgressBar.setProgress(score);
        // The label shows the same rounded percent, for example "46%".
        scoreText.setText(score + "%");
        scoreText.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
