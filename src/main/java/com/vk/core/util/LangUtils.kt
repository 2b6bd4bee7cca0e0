package com.vk.core.util

import java.util.Locale

/** The interface language code the web pages are asked for. */
object LangUtils {
    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language.ifEmpty { "en" }

    @JvmStatic
    fun currentLanguage() = getLanguage()
}
