/*
 * Routes each entry of the profile actions menu to the matching ProfileFragment method, while the
 * base builder builds the menu from the anchor, profile and uid. ProfileFragment creates and sets
 * it up in onCreateOptionsMenu and shows it from onActionsMenuClick.
 */
package com.dalsaza.lite.fragments;

import android.view.View;

import com.vk.profile.ui.components.ProfileFragmentActionsMenuBuilder;
import com.dalsaza.lite.api.ExtendedUserProfile;

class ProfileActionsMenu extends ProfileFragmentActionsMenuBuilder {
    final ProfileFragment fragment;

    ProfileActionsMenu(ProfileFragment fragment, View anchor, ExtendedUserProfile profile, int uid) {
        super(anchor, profile, uid);
        this.fragment = fragment;
    }

    @Override
    public void onCopyLinkClick() {
        fragment.copyProfileLink();
    }

    @Override
    public void onShareClick() {
        fragment.shareProfile();
    }

    @Override
    public void onNotificationsClick() {
        fragment.toggleNotifications();
    }

    @Override
    public void onFavoriteClick() {
        fragment.toggleFavorite();
    }

    @Override
    public void onQrClick() {
        fragment.openProfileQr();
    }

    @Override
    public void onFeedHiddenClick() {
        fragment.toggleFeedHidden();
    }

    @Override
    public void onBlockClick() {
        // confirmBanUser asks first only when the user is not yet blacklisted; unblocking runs at
        // once.
        fragment.confirmBanUser();
    }

    @Override
    public void onRemoveFriendClick() {
        // confirmRemoveFriend asks for confirmation only when friendStatus is 3.
        fragment.confirmRemoveFriend();
    }

    @Override
    public void onExpertCardClick() {
        fragment.openExpertCard();
    }

    @Override
    public void onMemoriesClick() {
        fragment.openMemories();
    }

    @Override
    public void onReportClick() {
        fragment.reportUser();
    }

    @Override
    public void onStoriesArchiveClick() {
        fragment.openStoriesArchive();
    }

    @Override
    public void onStatsClick() {
        fragment.openStats();
    }
}
