/*
 * Turns plain text into clickable spans for Java and Kotlin callers; a null text yields an empty
 * spannable with no links.
 */
package com.vk.common.links

import android.text.SpannableString
import android.text.util.Linkify

object LinkParser {
    /** The text with its web addresses, e-mails and phone numbers made into links. */
    @JvmStatic
    fun parse(text: CharSequence?): CharSequence {
        val spannable = SpannableString(text ?: "")
        Linkify.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
        return spannable
    }
}
