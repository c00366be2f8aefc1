/*
 * Callback pair for following or unfollowing a user, given the user's id.
 */
package it.called.android.ui.interfaces;

public interface OnFollowUserListener {
    void follow(String userId);

    void unFollow(String userId);
}
