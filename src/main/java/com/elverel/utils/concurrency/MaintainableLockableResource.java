/*
 * Guards one shared value with a read-write lock. Any number of useResource calls may run their
 * functions at the same time under the read lock. updateResource takes the write lock, waits for
 * those readers to finish, and then stores the function's result as the new value. The value may
 * start out null.
 */
package com.elverel.utils.concurrency;

import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

public class MaintainableLockableResource<T> implements IMaintainableResource<T> {

    private T m_resource;

    /**
     * ReentrantReadWriteLock cannot upgrade a read lock to a write lock, so calling updateResource
     * from inside a useResource function makes the thread wait on itself.
     */
    private final ReentrantReadWriteLock m_readWriteLock = new ReentrantReadWriteLock();
    private final Lock m_readLock = m_readWriteLock.readLock();
    private final Lock m_writeLock = m_readWriteLock.writeLock();

    public MaintainableLockableResource(T resource) {
        m_resource = resource;
    }

    public MaintainableLockableResource() {
    }

    public boolean hasResource() {
        return null != m_resource;
    }

    @Override
    public <R> R useResource(Function<T, R> function) {
        // An interrupt while waiting for the lock is rethrown unchecked.
        try {
            m_readLock.lockInterruptibly();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        try {
            return function.apply(m_resource);
        } finally {
            m_readLock.unlock();
        }
    }

    @Override
    public T updateResource(Function<T, T> function) {
        // An interrupt while waiting for the lock is rethrown unchecked.
        try {
            m_writeLock.lockInterruptibly();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        try {
            // The function receives the current value, which may be null, and whatever it returns,
            // including null, replaces that value.
            m_resource = function.apply(m_resource);
            return m_resource;
        } finally {
            m_writeLock.unlock();
        }
    }



    /**
     * True while an updateResource call holds the write lock.
     */
    @VisibleForTesting
    boolean isUnderMaintenance() {
        return m_readWriteLock.isWriteLocked();
    }

    @VisibleForTesting
    int usingResourceCount() {
        // Counts read-lock holds, so a nested use on one thread is counted twice.
        return m_readWriteLock.getReadLockCount();
    }

}
