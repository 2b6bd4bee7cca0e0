/*
 * Works as a flatMap-style function: each upstream item is replaced by a one-item Observable of
 * the held profile, so the stream emits that profile once per item.
 */
package com.vk.profile.data.d

import com.dalsaza.lite.api.ExtendedCommunityProfile

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/** Ignores the incoming value and emits the profile instead. */
internal class ProfileObservableMapper(private val profile: ExtendedCommunityProfile) : Function<Any, ObservableSource<out ExtendedCommunityProfile>> {
    override fun apply(value: Any): Observable<ExtendedCommunityProfile> {
        return Observable.just(this.profile)
    }
}
