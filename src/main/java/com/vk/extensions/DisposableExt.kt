package com.vk.extensions

import com.dalsaza.lite.VKActivity
import io.reactivex.disposables.Disposable

/** Disposes this when the activity is destroyed. */
fun Disposable.bindTo(activity: VKActivity): Disposable = apply { activity.disposables.add(this) }
