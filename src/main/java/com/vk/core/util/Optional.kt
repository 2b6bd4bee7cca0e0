package com.vk.core.util

/** A value that may be missing (RxJava streams take no nulls). */
class Optional<T> private constructor(private val value: T?) {
    fun get(): T? = value

    companion object {
        @JvmStatic
        fun <T> of(value: T?) = Optional(value)

        @JvmStatic
        fun <T> empty() = Optional<T>(null)
    }
}
