/*
 * Shows Bing image results as a grid of thumbnails: each cell loads its result's thumbnail URL
 * through the injected ImageLoader and passes a tap to the registered OnGridImageClickListener.
 * The constructor injects dependencies through Injector, so the adapter is usable when created
 * with new. When binding reaches the row VISIBLE_THRESHOLD from the end, the EndlessScrollListener
 * is asked for more, and appendDataset adds the next page to the end.
 */
package it.called.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.models.bing.BingResult;
import it.called.android.ui.adapters.EndlessScrollListener;
import it.called.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
    /**
     * With 20 items, binding position 15 triggers the request for more.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    /**
     * Starts empty so that add and appendDataset work before setDataset; setDataset then keeps the
     * caller's list by reference, and later appends modify that list.
     */
    private List<BingResult> mDataset = new ArrayList<>();
    private OnGridImageClickListener mListener;
    private EndlessScrollListener mEndlessScrollListener;
    @Inject
    public ImageLoader mImageLoader;

    public interface OnGridImageClickListener {
        void onImageClick(BingResult item);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImage;

        public ViewHolder(View v) {
            super(v);

            mImage = (ImageView)v.findViewById(R.id.grid_cell_image);
        }
    }

    public GridAdapter() {
        Injector.inject(this);
    }

    public void setOnGridImageClickListener(OnGridImageClickListener listener) {
        mListener = listener;
    }

    public void setDataset(List<BingResult> dataset) {
        mDataset = dataset;
        notifyDataSetChanged();
    }

    public void appendDataset(List<BingResult> dataset) {
        mDataset.addAll(dataset);
        notifyDataSetChanged();
    }

    public void add(int position, BingResult item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * The position comes from equals, so the first equal item is the one removed.
     */
    public void remove(BingResult item) {
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public GridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_grid, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BingResult data = mDataset.get(position);

        // Ask for the next page once the list gets close to its end
        if(position == getItemCount() - VISIBLE_THRESHOLD && mEndlessScrollListener != null) {
            // The test is for equality, so it fires when that exact row binds, and again whenever
            // that row is rebound.
            mEndlessScrollListener.onLoadMore(position);
        }

        // Clears the recycled cell so the previous thumbnail does not show while the new one
        // loads.
        holder.mImage.setImageBitmap(null);

        mImageLoader.url(data.getThumbnail().getMediaUrl()).in(holder.mImage);
        // mListener must be set before any tap, since the lambda calls it without a null check.
        holder.mImage.setOnClickListener((v -> mListener.onImageClick(data)));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Unless this is set, reaching the threshold requests no further pages.
     */
    public void setEndlessScrollListener(EndlessScrollListener endlessScrollListener) {
        this.mEndlessScrollListener = endlessScrollListener;
    }
}
