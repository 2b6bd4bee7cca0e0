/*
 * Encodes a string as a QR matrix with zxing, paints it into a square black-and-white bitmap, and
 * can stamp a logo resource over its centre. The Builder collects the content, logo and size.
 * build wraps the drawing in an Observable, so each subscription draws again on the computation
 * scheduler and delivers the result on the main thread.
 */
package com.vk.qrcode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Draws QR codes. */
class QRUtils {
    /** A QR code of the content, with the logo in its middle; drawn off the main thread, delivered on it. */
    class Builder(private val context: Context) {
        private var content = ""
        /**
         * A drawable resource id, where 0 means no logo.
         */
        private var logo = 0
        /**
         * The side length in pixels of the square bitmap.
         */
        private var size = 512

        fun content(content: String) = apply { this.content = content }

        fun logo(logo: Int) = apply { this.logo = logo }

        fun size(size: Int) = apply { this.size = size }

        /**
         * Nothing is drawn until subscription, and an exception thrown while encoding reaches the
         * subscriber's error path.
         */
        fun build(): Observable<Bitmap> = Observable.fromCallable { draw() }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())

        private fun draw(): Bitmap {
            // The highest error correction keeps the code readable under the logo.
            val hints = mapOf(EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H, EncodeHintType.MARGIN to 2)
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
            // Pixel i maps to column i % size and row i / size. With size 512, pixel 1030 is
            // column 6, row 2.
            val pixels = IntArray(size * size) { if (matrix.get(it % size, it / size)) Color.BLACK else Color.WHITE }
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size)
            if (logo != 0) {
                // If the resource cannot be decoded, decodeResource gives null and the bitmap
                // keeps no logo.
                BitmapFactory.decodeResource(context.resources, logo)?.let {
                    // The logo fills a centred square one sixth of the side, scaled to fit because
                    // the source rect is null. With size 512, side is 85 and left is 213, so it
                    // spans 213 to 298.
                    val side = size / 6
                    val left = (size - side) / 2
                    Canvas(bitmap).drawBitmap(it, null, Rect(left, left, left + side, left + side), null)
                }
            }
            return bitmap
        }
    }
}
