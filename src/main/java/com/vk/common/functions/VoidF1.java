/*
 * A one-argument callback that returns nothing, usable from Java and Kotlin.
 */
package com.vk.common.functions;

public interface VoidF1<T> {
    void accept(T t);
}
