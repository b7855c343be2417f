/*
 * Checks that LazySupplier defers the wrapped supplier until the first get and then returns the
 * cached result.
 */
package com.elverel.utils.concurrency;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class LazySupplierTest {

    @Test
    void supplierRunsOnce() {
        final AtomicInteger calls = new AtomicInteger();
        final LazySupplier<Integer> lazy = new LazySupplier<>(calls::incrementAndGet);
        // Constructing the LazySupplier does not call the supplier; only the first get does, and
        // the second get reuses its result.
        assertEquals(0, calls.get());
        assertEquals(1, lazy.get());
        assertEquals(1, lazy.get());
        assertEquals(1, calls.get());
    }
}
