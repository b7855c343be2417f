/*
 * Exercises both IMaintainableResource implementations through the shared interface, then checks
 * that the lockable one makes a reader wait while an update runs. Two latches order the threads:
 * updating tells the test that the update function has started, and release lets that function
 * finish.
 */
package com.elverel.utils.concurrency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class MaintainableResourceTest {

    @Test
    void usesAndUpdatesResourceInBothKinds() {
        // The array is created raw because generic arrays cannot be created. Each resource starts
        // empty, so the update function receives null and stores v1.
        for (IMaintainableResource<String> resource : new IMaintainableResource[] {
            new MaintainableLockableResource<String>(), new NonLockingMaintainableResource<String>() }) {
            assertFalse(resource.hasResource());
            assertEquals("v1", resource.updateResource(old -> old == null ? "v1" : old + "!"));
            assertTrue(resource.hasResource());
            // useResource applies the function to the current value, and v1 has length 2.
            assertEquals(2, (int) resource.useResource(String::length));
        }
    }

    @Test
    void readerWaitsWhileUpdateHoldsWriteLock() throws Exception {
        final MaintainableLockableResource<String> resource = new MaintainableLockableResource<>("old");
        final CountDownLatch updating = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final Thread updater = new Thread(() -> resource.updateResource(old -> {
            updating.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return "new";
        }));
        updater.start();
        updating.await();
        assertTrue(resource.isUnderMaintenance());

        final AtomicReference<String> read = new AtomicReference<>();
        final Thread reader = new Thread(() -> read.set(resource.useResource(value -> value)));
        reader.start();
        // Polls every 10 ms, at most 500 times, for the reader to reach WAITING; if it never does,
        // the loop ends and the assertion below reports the state it actually had.
        for (int i = 0; i < 500 && reader.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(10);
        }
        assertEquals(Thread.State.WAITING, reader.getState());
        // Still null, because the reader cannot return while the update holds the resource.
        assertNull(read.get());

        release.countDown();
        updater.join(10000);
        reader.join(10000);
        // The reader sees the new value, so its read completed only after the update finished.
        assertEquals("new", read.get());
    }
}
