/*
 * Builds the payment URL a QR code holds by appending a qr path segment and the merchant, item and
 * amount-size parameters to the pay URL from the auth settings. Uri.Builder encodes each value.
 */
package com.vk.qrcode

import android.net.Uri
import com.vk.bridges.AuthBridge

/** What a Pay QR code holds: the payment page of a merchant's item, for a regular or a big amount. */
object VkPayQRCodeFactory {
    /**
     * big_amount is sent as "1" or "0".
     */
    fun build(itemId: String, itemTitle: String, merchantId: Long, bigAmount: Boolean): String =
        Uri.parse(AuthBridge.get().getSettings().getVkPayUrl()).buildUpon()
            .appendPath("qr")
            .appendQueryParameter("merchant_id", merchantId.toString())
            .appendQueryParameter("item_id", itemId)
            .appendQueryParameter("item_title", itemTitle)
            .appendQueryParameter("big_amount", if (bigAmount) "1" else "0")
            .build().toString()
}
