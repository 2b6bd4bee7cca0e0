package com.dalsaza.lite.fragments.friends

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import com.dalsaza.lite.R
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.api.friends.FriendsGet
import com.vk.core.fragments.SimpleScreenFragment
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import io.reactivex.disposables.Disposable

/** The account's friends with check boxes; the done button gives the checked ones (NavigatorKeys.USER_IDS). */
class FriendsPickerFragment : SimpleScreenFragment() {
    private var disposable: Disposable? = null
    private val checked = LinkedHashSet<Int>()

    override fun screenTitle(): CharSequence = requireArguments().getString(NavigatorKeys.TITLE) ?: getString(R.string.vk_apps_select_friends)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        checked += args.getIntArray(KEY_PRESELECTED)?.toList().orEmpty()
        val locked = args.getIntArray(KEY_LOCKED)?.toSet().orEmpty()
        val done = Button(requireContext()).apply {
            text = args.getString(KEY_DONE) ?: getString(R.string.vk_done)
            setOnClickListener {
                setResult(Activity.RESULT_OK, Intent().putExtra(NavigatorKeys.USER_IDS, checked.toIntArray()))
                finish()
            }
        }
        content.addView(done, -1, -2)
        disposable = FriendsGet(VKAccountManager.getCurrent().uid, false).toUiObservable().subscribe({ result ->
            result.friends.forEach { user ->
                content.addView(CheckBox(requireContext()).apply {
                    text = user.fullName
                    isChecked = user.uid in checked
                    isEnabled = user.uid !in locked
                    setOnCheckedChangeListener { _, on -> if (on) checked += user.uid else checked -= user.uid }
                }, -1, -2)
            }
        }, { addRow(getString(R.string.vk_common_network_error)) })
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    class PickerNavigator(title: String, doneText: String, preselectedIds: List<Int>, lockIds: List<Int>) :
        Navigator(FriendsPickerFragment::class.java) {
        init {
            args.putString(NavigatorKeys.TITLE, title)
            args.putString(KEY_DONE, doneText)
            args.putIntArray(KEY_PRESELECTED, preselectedIds.toIntArray())
            args.putIntArray(KEY_LOCKED, lockIds.toIntArray())
        }
    }

    companion object {
        private const val KEY_DONE = "done_text"
        private const val KEY_PRESELECTED = "preselected_ids"
        private const val KEY_LOCKED = "lock_ids"
    }
}
