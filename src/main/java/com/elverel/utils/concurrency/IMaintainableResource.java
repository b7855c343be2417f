/*
 * Lets callers read a shared value through a function or replace it.
 */
package com.elverel.utils.concurrency;

import java.util.function.Function;

public interface IMaintainableResource<T> {

    <R> R useResource(Function<T, R> function);

    T updateResource(Function<T, T> function);

    boolean hasResource();

}
