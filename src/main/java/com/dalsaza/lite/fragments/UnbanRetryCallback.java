/*
 * Ends the unblock-then-retry path. Once AccountBan succeeds, it clears the owner's blacklisted
 * flag, rebuilds the menu and resends the friend request with the original message through
 * addFriendWithTrack.
 */
package com.dalsaza.lite.fragments;

import com.vk.core.fragments.FragmentImpl;
import com.dalsaza.lite.api.ResultlessCallback;

class UnbanRetryCallback extends ResultlessCallback {
    final AddFriendErrorClickListener listener;

    UnbanRetryCallback(AddFriendErrorClickListener listener, FragmentImpl fragment) {
        super(fragment);
        this.listener = listener;
    }

    @Override
    public void success() {
        listener.callback.owner.profile.blacklisted = false;
        listener.callback.owner.invalidateMenu();
        AddFriendCallback callback = listener.callback;
        callback.owner.addFriendWithTrack(callback.message);
    }
}
