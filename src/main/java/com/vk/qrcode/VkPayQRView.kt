/*
 * Shows a VK Pay QR code and lets a switch pick between two variants for the same merchant and
 * item, one flagged for big amounts. prepareQrCodes builds both payloads and starts an
 * asynchronous bitmap build for each. Each result is cached in its own field, then the image is
 * redrawn from whichever cache the switch selects, so toggling only swaps cached bitmaps and never
 * regenerates a code.
 */
package com.vk.qrcode

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.vk.core.util.toActivity
import com.vk.extensions.bindTo
import com.dalsaza.lite.R
import com.dalsaza.lite.VKActivity

class VkPayQRView(context: Context) : LinearLayout(context) {

    private val qrImageView: ImageView
    private val bigAmountSwitch: SwitchCompat
    /**
     * Both stay null until their build delivers; applyQrImage passes null straight through, so the
     * image is cleared while the selected variant is not ready yet.
     */
    private var regularBitmap: Bitmap? = null
    private var bigAmountBitmap: Bitmap? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.vkpay_qr_view, this)
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        gravity = Gravity.CENTER_HORIZONTAL

        qrImageView = findViewById(R.id.iv_qr)
        bigAmountSwitch = findViewById(R.id.switch_big_amount)
        bigAmountSwitch.setOnCheckedChangeListener(VkPayQRCheckedListener())
    }

    private fun generateQrCode(input: String, bigAmount: Boolean, callback: (Bitmap) -> Unit) {
        val logo = if (bigAmount) {
            R.drawable.vkpay_plus
        } else {
            R.drawable.vkpay
        }
        // The subscription is tied to the activity only when the context resolves to a VKActivity;
        // otherwise nothing in this class disposes it.
        val disposable = QRUtils.Builder(context)
            .apply {
                content(input)
                logo(logo)
            }
            .build()
            .subscribe(callback)

        (context?.toActivity() as? VKActivity)?.let { activity ->
            disposable.bindTo(activity)
        }
    }

    private fun applyQrImage(bigAmount: Boolean) {
        val bitmap: Bitmap? = if (bigAmount) bigAmountBitmap else regularBitmap
        qrImageView.setImageBitmap(bitmap)
    }

    fun prepareQrCodes(merchantId: Long, itemId: String, itemTitle: String) {
        val regularInput =
            VkPayQRCodeFactory.build(itemId, itemTitle, merchantId, false)
        val bigAmountInput =
            VkPayQRCodeFactory.build(itemId, itemTitle, merchantId, true)

        // Each callback redraws from the switch state at delivery time rather than from its own
        // variant, so results arriving in either order still show the selected one.
        generateQrCode(regularInput, false) { bitmap ->
            regularBitmap = bitmap
            applyQrImage(bigAmountSwitch.isChecked)
        }
        generateQrCode(bigAmountInput, true) { bitmap ->
            bigAmountBitmap = bitmap
            applyQrImage(bigAmountSwitch.isChecked)
        }
    }

    private inner class VkPayQRCheckedListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            applyQrImage(isChecked)
        }
    }
}
