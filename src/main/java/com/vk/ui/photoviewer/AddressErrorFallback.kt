/*
 * Replaces any Rx stream error with the fixed fallback string, ignoring the throwable.
 */
package com.vk.ui.photoviewer

import io.reactivex.functions.Function

class AddressErrorFallback(private val fallback: String) : Function<Throwable, String> {
    override fun apply(throwable: Throwable): String {
        return fallback
    }
}
