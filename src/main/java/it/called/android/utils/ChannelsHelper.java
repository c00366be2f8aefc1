package it.called.android.utils;

import it.called.android.models.EntityResponse;
import it.called.android.models.TwoChannels;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Channel lists for the channel chooser.
 */
public final class ChannelsHelper {

    private ChannelsHelper() {
    }

    /**
     * The names (hashtags) of the selected channels, in list order.
     */
    public static List<String> getSelectedChannels(List<EntityResponse> channels) {
        List<String> selected = new ArrayList<>();
        for (EntityResponse channel : channels) {
            if (channel.getProperties().getSelected()) {
                selected.add(channel.getProperties().getHashtag());
            }
        }
        return selected;
    }

    /**
     * The rows in the order of groups (by the group of each row's first channel), keeping the
     * order within a group. Rows of a group not in groups come last, in their order.
     */
    public static List<TwoChannels> orderChannelsByGroups(List<TwoChannels> twoChannelsList, List<String> groups) {
        List<TwoChannels> remaining = new ArrayList<>(twoChannelsList);
        List<TwoChannels> ordered = new ArrayList<>();
        for (String group : groups) {
            for (Iterator<TwoChannels> iterator = remaining.iterator(); iterator.hasNext(); ) {
                TwoChannels twoChannels = iterator.next();
                if (group.equals(twoChannels.mChannel1.getProperties().getGroup())) {
                    ordered.add(twoChannels);
                    iterator.remove();
                }
            }
        }
        ordered.addAll(remaining);
        return ordered;
    }

    /**
     * Whether the channel before nextChannel is the last of currentGroup, that is whether
     * nextChannel belongs to another group.
     */
    public static boolean isLastChannelInGroup(String currentGroup, EntityResponse nextChannel) {
        return !currentGroup.equals(nextChannel.getProperties().getGroup());
    }
}
