package com.vk.core.util

import java.text.NumberFormat
import java.util.Currency

/** A price in whole units of its currency, as the user's locale writes it (30 and "USD" -> "$30"). */
class PriceFormatter {
    fun format(price: Long, currency: String): String = try {
        NumberFormat.getCurrencyInstance().apply {
            this.currency = Currency.getInstance(currency)
            minimumFractionDigits = 0
            maximumFractionDigits = 0
        }.format(price)
    } catch (e: IllegalArgumentException) {
        "$price $currency"
    }
}
