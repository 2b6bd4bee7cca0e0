/*
 * Hosts a chat-settings screen for one dialog and hands most of the work to a
 * ChatSettingsComponent, passing each lifecycle call on to it. The dialog is read from the
 * arguments in onCreate, before onCreateView builds the component and its view. The component
 * reports edits and requests through an inner callback, which toggles the toolbar's save menu,
 * opens dialogs, or launches pickers. Picker results come back through onActivityResult and return
 * to the component as an avatar source or new members. Because the component is lateinit, every
 * method that calls it needs onCreateView to have run first.
 */
package com.dalsaza.lite.fragments.messages.chat_settings

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.user.UserProfile
import com.vk.im.engine.ImEngine
import com.vk.im.engine.ImEngineProvider
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.dialogs.DialogMembersList
import com.vk.im.engine.utils.toMember
import com.vk.im.ui.ImUiModule
import com.vk.im.ui.ImUiModuleProvider
import com.vk.im.ui.bridges.ImUiBridge
import com.vk.im.ui.bridges.ImUiBridgeProvider
import com.vk.im.ui.components.chat_settings.ChatSettingsComponent
import com.vk.im.ui.components.chat_settings.ChatSettingsComponentCallback
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.navigation.ActivityLauncherFactory
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.permission.PermissionHelper
import com.vk.stat.scheme.SchemeStat
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import com.dalsaza.lite.R

class ChatSettingsFragment : FragmentImpl() {
    private val engine: ImEngine = ImEngineProvider.get()
    private val bridge: ImUiBridge = ImUiBridgeProvider.get()
    private val uiModule: ImUiModule = ImUiModuleProvider.get()
    /**
     * Assigned inside the apply block in onCreateView; any call that reaches it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var component: ChatSettingsComponent
    private var toolbar: Toolbar? = null
    /**
     * Tracks whether the save menu is currently inflated, so updateToolbar inflates it and clears
     * it only once each.
     */
    private var menuInflated = false
    /**
     * The latest edited title; the menu listener reads this field at click time, so edits made
     * after the menu was inflated are still the ones saved.
     */
    private var title = ""
    private var popup: PopupVc? = null
    private lateinit var dialog: DialogExt

    override fun getDisplayMode() = 3

    fun setAvatar(source: String) {
        component.updateAvatar(source)
    }

    /**
     * Example: onTitleEdited("A") with no menu inflates it; onTitleEdited("AB") only updates the
     * title; clearTitle then clears the menu and resets the title to "".
     */
    fun updateToolbar(menuInflated: Boolean, title: String) {
        this.title = title
        if (this.menuInflated != menuInflated) {
            this.menuInflated = menuInflated
            if (menuInflated) {
                toolbar?.inflateMenu(R.menu.im_chat_settings)
                toolbar?.setOnMenuItemClickListener {
                    component.saveTitle(this.title)
                    true
                }
            } else {
                toolbar?.menu?.clear()
            }
        }
    }

    /**
     * If the feature is off, the members are added right away with 0. Otherwise a confirmation is
     * shown: Cancel passes 0, and Send passes the same 250 that is formatted into the description
     * text.
     */
    fun requestInviteUsersAndContacts(ids: IntArray) {
        val memberIds = ids.map { it.toMember() }
        with(FeatureManager) {
            if (!isEnabled(Features.Type.FEATURE_SHARE_MSGS_ON_INVITE)) {
                component.addMembers(memberIds, 0)
                return
            }
        }
        // The popup is null between onDestroyView and the next onCreateView, and then no members
        // are added at all.
        popup?.common()?.let { delegate ->
            val text = requireContext().getString(R.string.im_invite_share_msgs_description, 250)
            delegate.showConfirmation(
                R.string.not_enough_invite_rights,
                text = text,
                leftBtnTextRes = R.string.cancel,
                rightBtnTextRes = R.string.vk_send,
                checkBoxChecked = false,
                leftBtnCallbackSync = { component.addMembers(memberIds, 0) },
                rightBtnCallbackSync = { component.addMembers(memberIds, 250) }
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CODE_IMAGE_CAPTURE -> {
                // The picker may return a file path under "file" or a Uri under "output"; a
                // non-empty path wins, and if neither is present the avatar is left unchanged.
                val filePath = data?.getStringExtra("file").orEmpty()
                if (!TextUtils.isEmpty(filePath)) {
                    setAvatar(filePath)
                } else {
                    data?.getParcelableExtra<Uri>("output")?.toString()?.let { path ->
                        setAvatar(path)
                    }
                }
                return
            }
            REQUEST_CODE_INVITE_FRIENDS -> {
                // A non-empty USER_IDS array takes precedence; otherwise the UserProfile list
                // under "result" is mapped to uids; if both are empty, nothing happens.
                data?.getIntArrayExtra(NavigatorKeys.USER_IDS)?.let { ids ->
                    if (ids.isNotEmpty()) {
                        requestInviteUsersAndContacts(ids)
                        return
                    }
                }
                data?.getParcelableArrayListExtra<UserProfile>("result")?.let { users ->
                    if (!users.isEmpty()) {
                        requestInviteUsersAndContacts(users.map { it.uid }.toIntArray())
                    }
                }
                return
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        component.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ChatSettingsNavigator writes this value; a fragment created without it fails here.
        this.dialog = arguments?.getParcelable<DialogExt>(NavigatorKeys.DIALOG)
            ?: throw IllegalArgumentException("dialog is not defined in args")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.im_chat_settings, container, false)
        val ctx = inflater.context

        // The callback and dialog are set and the field is assigned before createView runs. The
        // `!!` on container throws if the fragment has no parent view group.
        val componentView = ChatSettingsComponent(ctx, engine, bridge, uiModule, dialog.info().id, engine.currentMember).apply {
            setCallback(ChatSettingsComponentCallbackImpl())
            setDialog(this@ChatSettingsFragment.dialog)
            this@ChatSettingsFragment.component = this
        }.createView(ctx, container!!, savedInstanceState)

        root.findViewById<FrameLayout>(R.id.container).addView(componentView)
        // Applies the current configuration once, since onConfigurationChanged covers only later
        // changes.
        component.onConfigurationChanged(resources.configuration)

        root.findViewById<Toolbar>(R.id.toolbar).let {
            it.setTitle(if (dialog.info().isChannel()) R.string.im_edit_conversation_title_channel else R.string.im_edit_conversation_title_group)
            it.setNavigationContentDescription(R.string.abc_action_bar_up_description)
            it.setNavigationOnClickListener { finish() }
            toolbar = it
        }

        // A new popup is made for each view and destroyed in onDestroyView.
        popup = PopupVc(requireContext())

        return root
    }

    /**
     * onDestroy runs after onDestroyView, so the component's view is already torn down here; the
     * callback is detached before the final destroy call.
     */
    override fun onDestroy() {
        super.onDestroy()
        component.setCallback(null)
        component.destroy()
    }

    /**
     * Nulling the popup makes requestInviteUsersAndContacts skip any confirmation until a new view
     * exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        component.destroyView()
        popup?.destroy()
        popup = null
    }

    /**
     * Saved state goes wholly through the component and comes back to it in onViewStateRestored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        component.saveState(outState)
    }

    override fun onStart() {
        super.onStart()
        component.start()
    }

    override fun onStop() {
        super.onStop()
        component.stop()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        component.restoreState(savedInstanceState)
    }

    /**
     * The selection returns through onActivityResult under REQUEST_CODE_INVITE_FRIENDS; the given
     * ids are preselected and none are locked.
     */
    fun openFriendsSelector(ids: List<Int>) {
        bridge.users().pickFriends(ActivityLauncherFactory.from(this), true, false,
            REQUEST_CODE_INVITE_FRIENDS, null,
            requireContext().getString(R.string.vk_apps_select_friends),
            requireContext().getString(R.string.vk_done),
            preselectedIds = ids, lockIds = listOf(), from = SchemeStat.EventScreen.IM_CONVERSATION_FRIENDS_ADD)
    }

    private inner class ChatSettingsComponentCallbackImpl : ChatSettingsComponentCallback {
        override fun openCurrentDialog() {
            bridge.dialogs().showDialogScreen(requireActivity(), dialog)
        }

        override fun openDialog(dialog: DialogExt) {
            bridge.dialogs().openDialog(requireActivity(), dialog.id, dialog)
        }

        /**
         * Only PROFILE members are kept as preselected ids. For example, profiles 5 and 9 plus a
         * member of another type give [5, 9].
         */
        override fun onMembersSelected(members: DialogMembersList) {
            val ids = ArrayList<Int>(members.count())
            for (m in members) {
                when (m.memberType()) {
                    MemberType.PROFILE -> {
                        ids += m.memberId()
                    }
                    else -> {
                    }
                }
            }
            openFriendsSelector(ids)
        }

        override fun onTitleEdited(title: String) {
            this@ChatSettingsFragment.updateToolbar(true, title)
        }

        override fun clearTitle() {
            this@ChatSettingsFragment.updateToolbar(false, "")
        }

        /**
         * The photo is taken only inside the callback given to requestPermissions. Camera and
         * gallery share REQUEST_CODE_IMAGE_CAPTURE, so both results go through the same avatar
         * branch.
         */
        override fun selectAvatarByCamera() {
            PermissionHelper.requestPermissions(requireActivity(), PermissionHelper.getCameraPermissions(),
                R.string.vk_access_camera, R.string.vk_access_camera, {
                    bridge.imagePicker().takePhoto(ActivityLauncherFactory.from(this@ChatSettingsFragment), REQUEST_CODE_IMAGE_CAPTURE)
                })
        }

        override fun selectAvatarFromGallery() {
            PermissionHelper.requestPermissions(requireActivity(), PermissionHelper.getStoragePermissions(),
                R.string.vk_access_gallery, R.string.vk_access_gallery, {
                    bridge.imagePicker().pickFromGallery(ActivityLauncherFactory.from(this@ChatSettingsFragment), REQUEST_CODE_IMAGE_CAPTURE)
                })
        }
    }

    /**
     * Puts the dialog under NavigatorKeys.DIALOG, the key that onCreate requires.
     */
    class ChatSettingsNavigator(dialog: DialogExt) : Navigator(ChatSettingsFragment::class.java) {
        init {
            args.putParcelable(NavigatorKeys.DIALOG, dialog)
        }
    }

    companion object {
        private const val REQUEST_CODE_IMAGE_CAPTURE = 38919
        private const val REQUEST_CODE_INVITE_FRIENDS = 38920
    }
}
