package com.dalsaza.lite

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable

/** Base activity: work bound to it with bindTo is disposed when it is destroyed. */
open class VKActivity : AppCompatActivity() {
    val disposables = CompositeDisposable()

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
