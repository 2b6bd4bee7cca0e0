/*
 * Reads bitmaps through Fresco's pipeline, either from its bitmap memory cache alone or by a full
 * fetch, and blocks the calling thread until the result is final. Both paths go through take,
 * which waits for the data source, closes it and returns a copy of the bitmap. The copy stays
 * valid after the pipeline's reference is closed.
 */
package com.vk.imageloader

import android.graphics.Bitmap
import android.net.Uri
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.datasource.DataSources
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import io.reactivex.Observable
import java.io.IOException

/** Bitmaps by url through the app's image pipeline: from its memory cache, or loaded. */
object VKImageLoader {
    /** A load that gives its bitmap when asked (blocking). */
    class BitmapLoad(private val uri: Uri) {
        /**
         * take returns null for a failed or non-bitmap result, and that null becomes an
         * IOException here.
         */
        fun get(): Bitmap = take(Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(uri), null))
            ?: throw IOException("no image at $uri")
    }

    @JvmStatic
    fun isInCache(url: String?): Boolean = !url.isNullOrEmpty() && Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(url))

    @JvmStatic
    fun getFromCache(url: String?): Bitmap? = if (url.isNullOrEmpty()) null
        else take(Fresco.getImagePipeline().fetchImageFromBitmapCache(ImageRequest.fromUri(url), null))

    @JvmStatic
    fun getBitmapFromCache(url: String?) = getFromCache(url)

    @JvmStatic
    fun load(uri: Uri) = BitmapLoad(uri)

    /**
     * The fetch runs on subscription and blocks whichever thread subscribes; an IOException
     * arrives as onError.
     */
    @JvmStatic
    fun loadBitmap(uri: Uri): Observable<Bitmap> = Observable.fromCallable { load(uri).get() }

    private fun take(source: DataSource<CloseableReference<CloseableImage>>): Bitmap? {
        val ref = try {
            // An error while waiting leaves ref null, so the method returns null.
            DataSources.waitForFinalResult(source)
        } catch (e: Throwable) {
            null
        } finally {
            source.close()
        }
        return try {
            (ref?.get() as? CloseableBitmap)?.underlyingBitmap?.let { it.copy(it.config ?: Bitmap.Config.ARGB_8888, false) }
        } finally {
            CloseableReference.closeSafely(ref)
        }
    }
}
