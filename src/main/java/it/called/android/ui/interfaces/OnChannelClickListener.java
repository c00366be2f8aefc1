/*
 * Receives a channel name together with its enabled flag on click.
 */
package it.called.android.ui.interfaces;

public interface OnChannelClickListener {
    void onChannelClick(String channel, boolean enabled);
}
