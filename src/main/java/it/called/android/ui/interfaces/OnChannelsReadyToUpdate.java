/*
 * Reports either a list of channel names ready to update, or not-ready.
 */
package it.called.android.ui.interfaces;

import java.util.List;

public interface OnChannelsReadyToUpdate {

    void isReady(List<String> channels);

    void notReady();
}
