/*
 * Launches UsersPickerFragment with its options packed into Navigator arguments, either for a
 * result through selectorSingle or through PickerNavigator. The fragment loads the current user's
 * friends and builds either a tap row per friend or a check box per friend plus a Done row. It
 * returns the chosen users as a parcelable list under "result" and then finishes. The friends
 * request is disposed with the view.
 */
package com.vk.bridges

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.dalsaza.lite.R
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.api.friends.FriendsGet
import com.vk.core.fragments.SimpleScreenFragment
import com.vk.dto.user.UserProfile
import com.vk.navigation.ActivityLauncher
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import io.reactivex.disposables.Disposable

/** The user picker other parts open. */
class UsersBridgeProvider private constructor() {
    /**
     * Opens the friend picker for a result ("result": the picked users). With multi, friends are
     * checked (those in preselectedIds already) and Done returns them; otherwise a tap
     * returns the one tapped, or, with selectIfOne, the only friend at once.
     */
    fun selectorSingle(launcher: ActivityLauncher, multi: Boolean, requestCode: Int, selectIfOne: Boolean, preselectedIds: List<Int>?) {
        val navigator = Navigator(UsersPickerFragment::class.java).apply {
            args.putBoolean(KEY_MULTI, multi)
            args.putBoolean(KEY_SELECT_IF_ONE, selectIfOne)
            // With null preselected ids the key is left out, and the fragment starts with nothing
            // checked.
            preselectedIds?.let { args.putIntArray(KEY_SELECTED, it.toIntArray()) }
        }
        // Started from the application context; the result comes back to the launcher under
        // requestCode.
        launcher.startActivityForResult(navigator.intent(com.vk.core.util.AppContextHolder.context), requestCode)
    }

    /** The multi picker under a title and done text, with friends checked (preselectedIds) and fixed (lockIds). */
    class PickerNavigator(title: String, doneText: String, preselectedIds: List<Int>, lockIds: List<Int>) :
        Navigator(UsersPickerFragment::class.java) {
        /**
         * Always multi, and selectIfOne stays unset, so a single friend is still shown with its
         * box and a Done row.
         */
        init {
            args.putBoolean(KEY_MULTI, true)
            args.putString(NavigatorKeys.TITLE, title)
            args.putString(KEY_DONE, doneText)
            args.putIntArray(KEY_SELECTED, preselectedIds.toIntArray())
            args.putIntArray(KEY_LOCKED, lockIds.toIntArray())
        }
    }

    open class UsersPickerFragment : SimpleScreenFragment() {
        private var disposable: Disposable? = null

        /**
         * Falls back to the default picker title when no title argument was given.
         */
        override fun screenTitle(): CharSequence = requireArguments().getString(NavigatorKeys.TITLE) ?: getString(R.string.users_picker_title)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val args = requireArguments()
            val multi = args.getBoolean(KEY_MULTI)
            // Missing id arrays read as empty sets, so then nobody is checked or locked.
            val selected = args.getIntArray(KEY_SELECTED)?.toSet().orEmpty()
            val locked = args.getIntArray(KEY_LOCKED)?.toSet().orEmpty()
            // The request fetches the friends of the signed-in account. On failure only a
            // network-error row is added, with no tap action.
            disposable = FriendsGet(VKAccountManager.getCurrent().uid, false).toUiObservable().subscribe({ result ->
                val friends = result.friends
                // With selectIfOne and exactly one friend, that friend is returned at once in
                // either mode; with none or several, the normal list is built.
                if (args.getBoolean(KEY_SELECT_IF_ONE) && friends.size == 1) return@subscribe pick(friends)
                if (!multi) {
                    friends.forEach { user -> addRow(user.fullName) { pick(listOf(user)) } }
                    return@subscribe
                }
                // Boxes are made in friend order, so boxes[i] belongs to friends[i]. A locked box
                // keeps its starting state, checked only if it was also preselected.
                val boxes = friends.map { user ->
                    CheckBox(requireContext()).apply {
                        text = user.fullName
                        isChecked = user.uid in selected
                        isEnabled = user.uid !in locked
                        content.addView(this, -1, -2)
                    }
                }
                // Done returns the checked friends in list order: friends A, B, C with boxes
                // checked, unchecked, checked give A, C. With none checked it returns an empty
                // list.
                addRow(args.getString(KEY_DONE) ?: getString(R.string.done)) { pick(friends.filterIndexed { i, _ -> boxes[i].isChecked }) }
            }, { addRow(getString(R.string.vk_common_network_error)) })
        }

        private fun pick(users: List<UserProfile>) {
            // The list is copied into an ArrayList because the extra takes one; RESULT_OK is the
            // only result this screen sets.
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("result", ArrayList(users)))
            finish()
        }

        override fun onDestroyView() {
            disposable?.dispose()
            super.onDestroyView()
        }
    }

    companion object {
        /**
         * Public while the other keys are private, so code outside can set or read the mode
         * argument.
         */
        const val KEY_MULTI = "multi"
        private const val KEY_SELECT_IF_ONE = "select_if_one"
        private const val KEY_SELECTED = "selected"
        private const val KEY_DONE = "done_text"
        private const val KEY_LOCKED = "lock_ids"
        private val instance = UsersBridgeProvider()

        @JvmStatic
        fun get() = instance
    }
}
