/*
 * Same contract as the lock-based version, but functions run directly on the field, and concurrent
 * calls are not coordinated.
 */
package com.elverel.utils.concurrency;

import java.util.function.Function;

public class NonLockingMaintainableResource<T> implements IMaintainableResource<T> {

    private T m_resource;

    public NonLockingMaintainableResource(T resource) {
        m_resource = resource;
    }

    public NonLockingMaintainableResource() {
    }

    public boolean hasResource() {
        return null != m_resource;
    }

    @Override
    public <R> R useResource(Function<T, R> function) {
        return function.apply(m_resource);
    }

    @Override
    public T updateResource(Function<T, T> function) {
        // A null result clears the value, so hasResource then returns false.
        m_resource = function.apply(m_resource);
        return m_resource;
    }

}
