package com.vk.common.functions;

public interface VoidF1<T> {
    void f(T t);
}
