/*
 * Builds the layout in code as a vertical list of an amount field and a button. Each press with a
 * non-empty amount puts a new QR view in third place, replacing the one from the previous press.
 */
package com.vk.qrcode

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.dalsaza.lite.R
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/** Shows the signed-in user's Pay QR code for the amount they enter. */
class VkPayQRFragment : FragmentImpl() {
    /**
     * Lets navigation open this fragment by its class.
     */
    class QRNavigator : Navigator(VkPayQRFragment::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val amount = EditText(context).apply {
            setHint(R.string.pay_qr_amount)
            // Requests a numeric keyboard for the amount.
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        val show = Button(context).apply { setText(R.string.pay_qr_show) }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(amount)
            addView(show)
        }
        show.setOnClickListener {
            val value = amount.text.toString()
            // An empty amount does nothing, and any code already shown stays on screen.
            if (value.isNotEmpty()) {
                // Index 2 holds the QR view from the previous press, so at most one is shown at a
                // time.
                if (root.childCount > 2) root.removeViewAt(2)
                root.addView(VkPayQRView(requireActivity()).apply {
                    prepareQrCodes(VKAccountManager.getCurrent().uid.toLong(), value, value)
                })
            }
        }
        return root
    }
}
