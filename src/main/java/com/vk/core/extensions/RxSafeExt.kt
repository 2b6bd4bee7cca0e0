package com.vk.core.extensions

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** Subscribes for the values only; an error ends the subscription quietly. */
fun <T> Observable<T>.subscribeSafe(onNext: (T) -> Unit): Disposable = subscribe(onNext, {})
