/*
 * Sends one catalog gift to a set of users. show builds the arguments and opens the screen.
 * onCreateView reads the arguments back and wires the views. onActivityResult replaces the
 * recipients with those picked in the users picker. send posts GiftsSend with the message and
 * privacy flag. On success it broadcasts the gift and the sorted recipient ids and closes the
 * screen; on failure it turns the send button back on.
 */
package com.dalsaza.lite.fragments.gifts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dalsaza.lite.R
import com.dalsaza.lite.TabletDialogActivity
import com.vk.api.base.ApiCallback
import com.vk.api.gifts.GiftsSend
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.bridges.UsersBridgeProvider
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.ToastUtils
import com.vk.dto.gift.CatalogedGift
import com.vk.dto.user.UserProfile
import com.vk.extensions.applyConfigurator
import com.vk.extensions.setBackNavigation
import com.vk.imageloader.view.VKImageView
import com.vk.navigation.Navigator
import io.reactivex.disposables.CompositeDisposable

/**
 * Sends a gift to the given users, or to friends chosen here when none are given, with a message
 * and privacy. The gift's price for each recipient comes off the gift balance; once sent, the
 * screen tells the catalog screens (ACTION_GIFT_SENT) and closes.
 */
class GiftSendFragment : BaseFragment() {
    private lateinit var gift: CatalogedGift
    /**
     * Holds the recipient ids, taken from the arguments when given or filled by the picker
     * otherwise. An empty list keeps the send button disabled.
     */
    private var userIds = ArrayList<Int>()
    /**
     * The gift balance from the arguments, shown beside the price. A missing value reads as 0.
     */
    private var balance = 0
    /**
     * Holds the send request so onDestroyView can dispose of it.
     */
    private val disposables = CompositeDisposable()
    private lateinit var recipients: TextView
    private lateinit var send: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        // The gift argument is required. Without it, the !! throws a NullPointerException while
        // the view is created.
        gift = args.getParcelable("gift")!!
        // A null uids argument, as passed by show(null), becomes an empty list, which turns on
        // choosing recipients here.
        userIds = args.getIntegerArrayList("uids") ?: ArrayList()
        balance = args.getInt("balance")
        val view = inflater.inflate(R.layout.gift_send, container, false)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.gift_send_title)
            setBackNavigation(this@GiftSendFragment) { close() }
        }
        view.findViewById<VKImageView>(R.id.gift).load(gift.gift.imageUrl)
        view.findViewById<TextView>(R.id.title).text = gift.title
        view.findViewById<TextView>(R.id.price).text = getString(R.string.gift_send_price, gift.price, balance)
        recipients = view.findViewById(R.id.recipients)
        // Recipients can be chosen only when none came with the arguments. Users that were given
        // stay fixed, because the row gets no click listener.
        if (userIds.isEmpty()) recipients.setOnClickListener {
            // The picked users come back in onActivityResult under REQUEST_RECIPIENTS.
            UsersBridgeProvider.PickerNavigator(getString(R.string.vk_apps_select_friends), getString(R.string.vk_done), userIds, listOf())
                .startForResult(this, REQUEST_RECIPIENTS)
        }
        val message = view.findViewById<EditText>(R.id.message)
        val private = view.findViewById<CheckBox>(R.id.private_gift)
        send = view.findViewById(R.id.send)
        // Privacy is sent as 1 when the box is checked and as 0 otherwise. The message text is
        // read at tap time.
        send.setOnClickListener { send(message.text.toString(), if (private.isChecked) 1 else 0) }
        // Must run after send and recipients are assigned, since it uses both.
        showRecipients()
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result is read before the request code is checked. A cancelled pick, or data with no
        // "result" list, leaves the recipients unchanged.
        val users = data?.getParcelableArrayListExtra<UserProfile>("result")
        if (requestCode == REQUEST_RECIPIENTS && resultCode == Activity.RESULT_OK && users != null) {
            // Replaces the whole selection with the picked profiles' uids. An empty pick empties
            // the list and disables send.
            userIds = ArrayList(users.map { it.uid })
            showRecipients()
        }
    }

    private fun showRecipients() {
        // Send is enabled only with at least one recipient. For example, 3 ids show the plural
        // text for 3.
        send.isEnabled = userIds.isNotEmpty()
        if (userIds.isEmpty()) {
            recipients.setText(R.string.gift_send_choose_recipients)
            return
        }
        // The count is both the plural selector and the format argument.
        recipients.text = resources.getQuantityString(R.plurals.gift_send_recipients, userIds.size, userIds.size)
    }

    private fun send(message: String, privacy: Int) {
        // Disabled at once, so a second tap can't start another request while this one runs.
        // Failure turns it back on, and success closes the screen.
        send.isEnabled = false
        // exec returns a disposable that goes into disposables, so the request can be dropped when
        // the view is destroyed.
        GiftsSend(userIds, gift.gift.id, message, privacy).setCallback(object : ApiCallback<Int> {
            override fun success(result: Int) {
                // If the fragment has no activity when the result arrives, nothing is broadcast,
                // shown or closed.
                val activity = activity ?: return
                // The broadcast is limited to this package and to receivers holding PERMISSION.
                // The ids are sorted, so [42, 7] goes out as [7, 42].
                activity.sendBroadcast(Intent(ACTION_GIFT_SENT).setPackage(activity.packageName)
                    .putExtra("gift", gift).putExtra("user_ids", userIds.sorted().toIntArray()), PERMISSION)
                ToastUtils.showToast(R.string.gift_sent)
                close()
            }

            override fun failure(error: VKApiExecutionException) {
                send.isEnabled = true
                ToastUtils.showMessage(error.errorMsg)
            }
        }).withProgress(activity).exec().let { disposables.add(it) }
    }

    private fun close() {
        val activity = activity
        // Inside a tablet dialog activity only the fragment closes. Otherwise finish is called.
        if (activity is TabletDialogActivity) activity.closeFragment() else finish()
    }

    override fun onDestroyView() {
        // Disposes of a pending send, so its callbacks don't run against views that are going
        // away.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        /**
         * The action broadcast after a successful send. Its extras are "gift" and an int array
         * "user_ids".
         */
        const val ACTION_GIFT_SENT = "com.dalsaza.lite.ACTION_GIFT_SENT"
        private const val PERMISSION = "com.dalsaza.lite.permission.ACCESS_DATA"
        /**
         * The request code for the recipients picker, checked in onActivityResult.
         */
        private const val REQUEST_RECIPIENTS = 1

        @JvmStatic
        @JvmOverloads
        fun show(activity: Activity, uids: ArrayList<Int>?, gift: CatalogedGift, balance: Int, ref: String, fromSearch: Boolean = false) {
            // Puts the arguments under the keys onCreateView reads. A null uids lets the user pick
            // friends on the screen.
            val args = Bundle().apply {
                putIntegerArrayList("uids", uids)
                putParcelable("gift", gift)
                putInt("balance", balance)
                putString("ref", ref)
                putBoolean("from_search", fromSearch)
            }
            // An activity that is already a tablet dialog hosts the fragment directly. Any other
            // activity opens it through Navigator with the tablet dialog configurator.
            if (activity is TabletDialogActivity) {
                activity.openFragment(GiftSendFragment::class.java, args)
            } else {
                Navigator(GiftSendFragment::class.java, args).apply { applyConfigurator(TabletDialogActivity.Configurator()) }.open(activity)
            }
        }
    }
}
