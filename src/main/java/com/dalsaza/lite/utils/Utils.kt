/*
 * isEmpty is true for both null and zero-length text; text of only spaces counts as not empty.
 */
package com.dalsaza.lite.utils

object Utils {
    @JvmStatic
    fun isEmpty(text: CharSequence?) = text.isNullOrEmpty()
}
