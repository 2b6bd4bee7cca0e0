package com.vk.core.util

/** One of two values: Left (here an offset) or Right (a cursor). */
sealed class Either<out L, out R> {
    class Left<L>(val value: L) : Either<L, Nothing>()
    class Right<R>(val value: R) : Either<Nothing, R>()
}
