/*
 * Supplies a poll's photo bitmap. It returns the bitmap already held on the PhotoPoll, or else
 * loads the image URL at sizeIndex through VKImageLoader and blocks on get() until it arrives.
 */
package com.vk.stories.editor.multi

import android.graphics.Bitmap
import android.net.Uri

import com.vk.dto.polls.PhotoPoll
import com.vk.dto.polls.PollBackground
import com.vk.imageloader.VKImageLoader

import java.util.concurrent.Callable

internal class PollBitmapCallable(private val background: PollBackground, private val sizeIndex: Int) :
    Callable<Bitmap?> {

    override fun call(): Bitmap = if ((background as PhotoPoll).bitmap == null) {
        VKImageLoader.load(Uri.parse(background.image.findSize(sizeIndex, true)?.url)).get()
    } else {
        background.bitmap!!
    }
}
