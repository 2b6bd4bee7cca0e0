package com.vk.core.utils

import android.content.Intent
import android.speech.RecognizerIntent
import androidx.fragment.app.Fragment
import com.vk.core.util.AppContextHolder

/** Voice search through the system's speech recognizer; the text comes back to the fragment's onActivityResult. */
object VoiceUtils {
    const val REQUEST_VOICE = 1324

    private fun intent() = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)

    @JvmStatic
    fun isVoiceSearchAvailable() = AppContextHolder.context.packageManager.queryIntentActivities(intent(), 0).isNotEmpty()

    @JvmStatic
    fun startVoiceSearch(fragment: Fragment) = fragment.startActivityForResult(intent(), REQUEST_VOICE)

    /** The recognized text of a voice search result. */
    @JvmStatic
    fun result(data: Intent?): String? = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
}
