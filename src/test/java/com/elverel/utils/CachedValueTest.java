/*
 * Tests CachedValue against a hand-driven Clock whose instant is the mutable m_now field. One test
 * queues refresh tasks so it can run them by hand; the other runs them inline. Together they check
 * that reads return the current value while a refresh is pending and that a failing supplier keeps
 * the previous value.
 */
package com.elverel.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class CachedValueTest {
  private Instant m_now = Instant.parse("2026-01-01T00:00:00Z");

  /**
   * Reads m_now on every call, so a test moves time by reassigning the field; withZone returns
   * itself because the zone plays no part in these tests.
   */
  private final Clock m_clock = new Clock() {
    @Override
    public ZoneId getZone() {
      return ZoneOffset.UTC;
    }

    @Override
    public Clock withZone(ZoneId zone) {
      return this;
    }

    @Override
    public Instant instant() {
      return m_now;
    }
  };

  @Test
  void servesCachedValueUntilTimeToLivePassesThenRefreshesThroughExecutor() {
    final Queue<Runnable> refreshes = new ArrayDeque<>();
    final AtomicInteger supplied = new AtomicInteger();
    final CachedValue<Integer> value = new CachedValue<>(supplied::incrementAndGet, refreshes::add,
        Duration.ofMinutes(1), m_clock, 0);

    // never updated yet: a refresh is queued and, while it runs, the old value is served
    assertEquals(0, value.get());
    assertEquals(0, value.get());
    // Two reads before the queued task runs leave a single task in the queue, so a refresh that is
    // already pending is not queued again.
    assertEquals(1, refreshes.size());
    refreshes.poll().run();
    assertEquals(1, value.get());

    // Exactly 60 seconds after the update, the value is still fresh and no refresh is queued, so
    // an age equal to the time-to-live does not count as stale.
    m_now = m_now.plusSeconds(60);
    assertEquals(1, value.get());
    assertEquals(0, refreshes.size());

    m_now = m_now.plusSeconds(1);
    assertEquals(1, value.get());
    refreshes.poll().run();
    assertEquals(2, value.get());
  }

  @Test
  void supplierThatThrowsLeavesOldValueAndAllowsNextRefresh() {
    final AtomicInteger attempts = new AtomicInteger();
    final CachedValue<String> value = new CachedValue<>(() -> {
      attempts.incrementAndGet();
      throw new IllegalStateException("source down");
    }, Runnable::run, Duration.ofMinutes(1), m_clock, "old");

    assertEquals("old", value.get());
    assertEquals("old", value.get());
    // With the inline executor, each get calls the supplier once; two attempts show that a failure
    // does not stop the next refresh.
    assertEquals(2, attempts.get());
  }
}
