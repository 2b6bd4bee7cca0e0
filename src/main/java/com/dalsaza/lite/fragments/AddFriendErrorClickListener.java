/*
 * Handles the unblock button of the add-friend error dialog. It sends AccountBan with false for
 * the owner's uid, shows progress on the owner's activity, and passes the result to
 * UnbanRetryCallback, which retries the friend request.
 */
package com.dalsaza.lite.fragments;

import android.content.DialogInterface;

import com.vk.api.account.AccountBan;
import com.vk.api.base.ApiCallbackDisposable;

class AddFriendErrorClickListener implements DialogInterface.OnClickListener {
    final AddFriendCallback callback;

    AddFriendErrorClickListener(AddFriendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApiCallbackDisposable disposable = new AccountBan(callback.owner.uid, false).withCallback(new UnbanRetryCallback(this, callback.owner));
        disposable.withProgress(callback.owner.getActivity());
        disposable.execute();
    }
}
