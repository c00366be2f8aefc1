package it.called.android.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list of items of mixed types. Each row is built and filled by the
 * AdapterViewHolder that getNewViewHolder gives for its item; subclasses also report the view
 * types, so a recycled row always comes back to a holder of the same kind.
 */
public abstract class ViewTypeAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Object> mDataList = new ArrayList<>();

    public ViewTypeAdapter(@NonNull Context context) {
        mContext = context;
    }

    /**
     * The list is kept, not copied, and the adapter view is refreshed.
     */
    public void setDataList(@NonNull List<Object> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new row is inflated from the holder's layout and keeps the holder as its tag; a recycled
     * row reuses the holder it carries. Either way the holder then fills the row.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object rowData = getItem(position);
        final AdapterViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = getNewViewHolder(rowData);
            convertView = LayoutInflater.from(mContext)
                    .inflate(viewHolder.getLayoutResource(mContext, rowData), parent, false);
            viewHolder.onFindViews(mContext, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AdapterViewHolder) convertView.getTag();
        }
        viewHolder.onSetData(mContext, rowData, position, parent);
        return convertView;
    }

    /**
     * @param rowData the item the row shows
     * @return a new holder able to build and fill a row for that item
     */
    protected abstract AdapterViewHolder getNewViewHolder(Object rowData);
}
