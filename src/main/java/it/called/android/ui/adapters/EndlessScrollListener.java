/*
 * Callback that asks for more rows once a list nears its end.
 */
package it.called.android.ui.adapters;

public interface EndlessScrollListener {
    boolean onLoadMore(int position);
}
