/*
 * Handles the answer to a friend-add request started by ProfileFragment.addFriendWithTrack. On
 * success it maps the returned status onto the owner's profile.friendStatus and shows a toast. It
 * also stores any new recommendations, then redraws, broadcasts the status and asks the presenter
 * to reload. On failure it picks a dialog or a toast by error code. For code 176 the dialog's
 * unblock button starts AddFriendErrorClickListener, and its UnbanRetryCallback resends the
 * request with the message kept here.
 */
package com.dalsaza.lite.fragments;

import android.app.Activity;
import android.content.res.Resources;

import com.vk.api.base.ApiCallback;
import com.vk.api.base.ThrowableExt;
import com.vk.api.friends.FriendsAddWithRecommendations;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.common.AppStateTracker;
import com.vk.core.dialogs.alert.VkAlertDialog;
import com.vk.core.util.ToastUtils;
import com.vk.dto.newsfeed.entries.ProfilesRecommendations;
import com.vk.profile.presenter.UserPresenter;
import com.dalsaza.lite.R;
import com.dalsaza.lite.data.Friends;

class AddFriendCallback implements ApiCallback<FriendsAddWithRecommendations.Result> {
    /**
     * Request text kept so that a retry after unblocking resends the same message; it may be null
     * or empty.
     */
    final String message;
    final ProfileFragment owner;

    AddFriendCallback(ProfileFragment owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void success(FriendsAddWithRecommendations.Result result) {
        // Statuses 1 and 4 set friendStatus to 1, and status 2 sets it to 3 and adds the user to
        // Friends. Any other status changes nothing and shows no toast, but the views are still
        // refreshed below.
        int status = result.getStatus();
        String text = null;
        if (status == 1) {
            // The "request sent" toast appears only when the profile allows a request message;
            // friendStatus is set to 1 either way.
            if (owner.profile.canSendRequestMessage) {
                int messageId;
                Resources resources = owner.getResources();
                if (owner.profile.user.female) {
                    messageId = R.string.friend_request_sent_f;
                } else {
                    messageId = R.string.friend_request_sent_m;
                }
                text = resources.getString(messageId, owner.profile.firstNameGen);
            }
            owner.profile.friendStatus = 1;
        }
        if (status == 2) {
            text = owner.getResources().getString(R.string.friend_request_accepted);
            owner.profile.friendStatus = 3;
            Friends.addFriend(owner.profile.user);
            Friends.notifyRequestsDecreased();
        }
        if (status == 4) {
            text = owner.getResources().getString(R.string.friend_request_resent);
            owner.profile.friendStatus = 1;
        }
        if (text != null) {
            ToastUtils.show(text);
        }
        ProfilesRecommendations recommendations = result.getRecommendations();
        // A null result keeps the earlier recommendations instead of clearing them.
        if (recommendations != null) {
            owner.profile.recommendations = recommendations;
        }
        // Redraw first, then tell other screens the new status, then reload the profile through
        // the presenter.
        owner.updateViews();
        Friends.broadcastFriendStatus(owner.uid, owner.profile.friendStatus);
        ((UserPresenter) owner.getPresenter()).refreshProfile();
    }

    @Override
    public void failure(VKApiExecutionException vKApiExecutionException) {
        int messageId;
        Activity activity;
        // Code 175 shows an information-only dialog naming the user in genitive form. Code 176
        // uses the accusative names and adds an unblock button.
        if (vKApiExecutionException.hasCode(175)) {
            VkAlertDialog.Builder builder = new VkAlertDialog.Builder(owner.getActivity());
            builder.setTitle(R.string.profile_error);
            Resources resources = owner.getResources();
            if (owner.profile.user.female) {
                messageId = R.string.friend_add_denied_f;
            } else {
                messageId = R.string.friend_add_denied_m;
            }
            builder.setMessage(resources.getString(messageId, owner.profile.firstNameGen + " " + owner.profile.lastNameGen));
            builder.setPositiveButton(R.string.profile_ok, null);
            builder.show();
        } else if (vKApiExecutionException.hasCode(176)) {
            VkAlertDialog.Builder builder = new VkAlertDialog.Builder(owner.getActivity());
            builder.setTitle(R.string.profile_error);
            Resources resources = owner.getResources();
            if (owner.profile.user.female) {
                messageId = R.string.friend_add_blocked_f;
            } else {
                messageId = R.string.friend_add_blocked_m;
            }
            builder.setMessage(resources.getString(messageId, owner.profile.firstNameAcc + " " + owner.profile.lastNameAcc));
            // Unblock sends AccountBan with false and, on success, retries this same request
            // through UnbanRetryCallback.
            builder.setPositiveButton(R.string.profile_unblock, new AddFriendErrorClickListener(this));
            builder.setNegativeButton(R.string.profile_cancel, null);
            builder.show();
        } else if (vKApiExecutionException.isNetworkError()) {
            // A detached fragment has no activity, so the dialog falls back to the topmost tracked
            // activity.
            if (owner.getActivity() == null) {
                activity = AppStateTracker.INSTANCE.getTopActivity();
            } else {
                activity = owner.getActivity();
            }
            VkAlertDialog.Builder builder = new VkAlertDialog.Builder(activity);
            builder.setTitle(R.string.profile_error);
            builder.setMessage(R.string.profile_error_generic);
            builder.setPositiveButton(R.string.profile_ok, null);
            builder.show();
        } else {
            // Every other error ends up as a toast.
            ThrowableExt.toast(vKApiExecutionException);
        }
    }
}
