/*
 * Backs a list of channels to choose from, mixing section-title rows (plain strings) with rows
 * that each hold two channels. The item's class decides both the view type and which holder is
 * created, and any other class throws an IllegalStateException. The click listener is handed to
 * each channel-row holder when that holder is created.
 */
package it.called.android.adapters;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.called.android.R;
import it.called.android.models.TwoChannels;
import it.called.android.ui.AdapterViewHolder;
import it.called.android.ui.TwoChannelsRowContentViewHolder;
import it.called.android.ui.ViewTypeAdapter;
import it.called.android.ui.interfaces.OnChannelClickListener;

public class ChannelsChooserAdapter extends ViewTypeAdapter {

    /**
     * Passed into each TwoChannelsRowContentViewHolder at creation, so it should be set before
     * rows are built. Holders made earlier keep the listener they were given.
     */
    private OnChannelClickListener mListener;

    public ChannelsChooserAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per RowTypes constant, and each constant's ordinal serves as its
        // type id.
        return RowTypes.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // A String item gives TITLE.ordinal(), which is 0, and a TwoChannels item gives
        // CHANNELS.ordinal(), which is 1.
        Object object = getItem(position);
        if (object instanceof TwoChannels) {
            return RowTypes.CHANNELS.ordinal();
        } else if (object instanceof String) {
            return RowTypes.TITLE.ordinal();
        }

        throw new IllegalStateException("the type " + object.getClass().getName() + " is not supported in " + getClass().getName());
    }

    @Override
    protected AdapterViewHolder getNewViewHolder(Object rowData) {
        // Chooses the holder by the same class test as getItemViewType, so each view type always
        // gets its matching holder.
        if (rowData instanceof TwoChannels) {
            return new TwoChannelsRowContentViewHolder(mListener);
        } else if (rowData instanceof String) {
            return new ChannelsGroupViewHolder();
        }
        throw new IllegalStateException("the type " + rowData.getClass().getName() + " is not supported in " + getClass().getName());
    }

    public void setOnChannelClickListener(OnChannelClickListener itemClickListener) {
        mListener = itemClickListener;
    }

    /**
     * The order of these constants matters because their ordinals are the view type numbers.
     */
    private enum RowTypes {
        TITLE,
        CHANNELS,
    }

    /**
     * Header row that shows a group title above its channels.
     */
    private static class ChannelsGroupViewHolder extends AdapterViewHolder<String>{

        private TextView mGroupTitle;

        @Override
        public int getLayoutResource(Context ctx, String data) {
            return R.layout.row_title_group_channel;
        }

        @Override
        public void onFindViews(Context ctx, View rootView) {
            mGroupTitle = (TextView) findViewByID(rootView, R.id.text_group_title);
        }

        @Override
        public void onSetData(Context ctx, String data, int position, ViewGroup parent) {
            // Titles are shown in upper case. Letter spacing of 0.30 em is added only on versions
            // newer than Lollipop.
            mGroupTitle.setText(data.toUpperCase());
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                mGroupTitle.setLetterSpacing((float) 0.30);
            }
        }
    }
}
