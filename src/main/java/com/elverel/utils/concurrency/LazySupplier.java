/*
 * Wraps a Supplier in commons-lang3's LazyInitializer so the supplier's first returned value is
 * cached and returned by later get calls.
 */
package com.elverel.utils.concurrency;

import java.util.function.Supplier;

import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.apache.commons.lang3.concurrent.LazyInitializer;

/**
 * Subclass of {@link LazyInitializer} primarily so we can implement Supplier<T> and convert ConcurrentExceptions to RuntimeExceptions
 */
public class LazySupplier<T>
        extends LazyInitializer<T>
        implements Supplier<T> {

    private final Supplier<T> m_getValue;

    public LazySupplier(Supplier<T> getValue) {
        m_getValue = getValue;
    }

    @Override
    public T get() {
        try {
            return super.get();
        } catch (ConcurrentException ex) {
            // ConcurrentException is checked, so it is rethrown unchecked to keep get within the
            // Supplier contract.
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected T initialize() {
        // LazyInitializer calls this on first access and caches the result.
        return m_getValue.get();
    }

}
