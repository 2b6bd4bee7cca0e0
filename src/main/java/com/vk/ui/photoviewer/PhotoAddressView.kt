/*
 * Shows a photo's location as text. A photo without a location hides the view. A stored address is
 * shown directly. Otherwise a background lookup runs, and its result or the fallback text reaches
 * the view on the main thread. Each bind cancels the previous lookup, and detaching cancels the
 * current one.
 */
package com.vk.ui.photoviewer

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.dto.photo.Photo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers

/** The viewer's line telling where the shown photo was taken, resolved on the device. */
class PhotoAddressView(context: Context) : TextView(context) {
    /**
     * Starts disposed, so the first bind's dispose is a no-op.
     */
    private var lookup: Disposable = Disposables.disposed()

    init {
        setTextColor(Color.WHITE)
        // These padding values are in pixels.
        setPadding(24, 24, 24, 24)
    }

    fun bind(photo: Photo?) {
        // Cancels the lookup for the previously bound photo, so its late result can't overwrite
        // this photo's text.
        lookup.dispose()
        if (photo == null || !photo.hasLocation()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        val address = photo.address
        if (address != null) {
            text = address
            return
        }
        val fallback = context.getString(R.string.photo_address_unknown)
        // onErrorReturn comes before observeOn, so a failed lookup still shows the fallback text
        // on the main thread instead of reaching subscribe as an error.
        lookup = Observable.fromCallable(AddressLookupTask(context, photo, fallback))
            .subscribeOn(Schedulers.io())
            .onErrorReturn(AddressErrorFallback(fallback))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(LoadingStarter(photo))
            .doOnSubscribe { setText(R.string.photo_address_loading) }
            .doFinally(LoadingStopper(photo))
            .doOnNext(PhotoAddressSetter(photo))
            .subscribe { text = it }
    }

    override fun onDetachedFromWindow() {
        lookup.dispose()
        super.onDetachedFromWindow()
    }
}
