package com.elverel.utils;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CachedValue wraps a {@link java.util.function.Supplier} and caches its value for a configurable
 * amount of time. The source value will be retrieved lazily when the {@link #get source val}
 * method is called. When the cached value has expired, it will be asynchronously updated
 * using a configurable {@link java.util.concurrent.Executor}. The purpose of allowing a user
 * configurable Executor is to decouple the thread that refreshes the value from the thread
 * that gets the source value and allows control over whether the cache is refreshed in a
 * separate thread or transaction. The configurable executor also gives control over the
 * priority of the thread.
 * <p>
 * The cached value will only be updated when a new source value is requested. This typically
 * means that requests against a frequently accessed cache will rarely see expired values.
 * </p>
 * @param <T> the type of value being supplied from the {@link java.util.function.Supplier} cached source
 *
 */
public class CachedValue<T> {
  static final Logger LOGGER = LoggerFactory.getLogger(CachedValue.class);
  private final AtomicReference<T> m_cachedValue;
  private final Supplier<T> m_valueSupplier;
  private final Executor m_executor;
  /**
   * Set by the first caller that finds the entry expired and cleared only by the Updater, so at
   * most one refresh is queued or running at a time.
   */
  private final AtomicBoolean m_isUpdateInProgress = new AtomicBoolean(false);
  /**
   * Starting at EPOCH makes the first get() see an expired entry, so the supplier is called on
   * first access even when an initial value was given. Volatile because the executor thread writes
   * it and callers read it.
   */
  private volatile Instant m_lastUpdateTime = Instant.EPOCH;
  private final Duration m_timeToLive;
  private final Clock m_clock;

  /**
   * Creates an instance of CachedValue that updates the value on the calling thread and
   * uses the system UTC clock.
   *
   * @param valueSupplier The supplier that will be used to update the source value.
   *                      The source value will be retrieved (once) from this Supplier
   *                      during construction.
   * @param timeToLive The period of time for which the supplied value will be cached.
   *                   After the expiration of this Duration, the cached value will
   *                   be refreshed. See {@link #get()} for details.
   */
  public CachedValue(final Supplier<T> valueSupplier, final Duration timeToLive) {
    // The update runs directly on the thread that calls get()
    this(valueSupplier, r -> r.run(), timeToLive, valueSupplier.get());
  }

  /**
   * Creates an instance of CachedValue using the system UTC clock.
   *
   * @param valueSupplier The supplier that will be used to update the source value. See
   * {@link #get()} for details.
   * @param executor An executor used to asynchronously update the cached value. See
   * {@link #get()} for details.
   * @param timeToLive The period of time for which the supplied value will be cached.
   *                   After the expiration of this Duration, the cached value will
   *                   be refreshed. See {@link #get()} for details.
   * @param initialValue The initial value returned by the cache. The underlying
   *                     supplier will not be called on initialization, it will only
   *                     be asynchronously requested on first access to the cache.
   */
  public CachedValue(final Supplier<T> valueSupplier, final Executor executor, final Duration timeToLive, final T initialValue) {
    this(valueSupplier, executor, timeToLive, Clock.systemUTC(), initialValue);
  }

  /**
   * Creates an instance of CachedValue.
   *
   * @param valueSupplier The supplier that will be used to update the source value. See
   * {@link #get()} for details.
   * @param executor An executor used to asynchronously update the cached value. See
   * {@link #get()} for details.
   * @param timeToLive The period of time for which the supplied value will be cached.
   *                   After the expiration of this Duration, the cached value will
   *                   be refreshed. See {@link #get()} for details.
   * @param clock The clock to use internally.
   * @param initialValue The initial value returned by the cache. The underlying
   *                     supplier will not be called on initialization, it will only
   *                     be asynchronously requested on first access to the cache.
   */
  public CachedValue(final Supplier<T> valueSupplier, final Executor executor, final Duration timeToLive, final Clock clock, final T initialValue) {
    m_valueSupplier = valueSupplier;
    m_executor = executor;
    m_timeToLive = timeToLive;
    m_clock = clock;

    // This value is served until the first refresh completes.
    m_cachedValue = new AtomicReference<>(initialValue);
  }

  /**
   * Gets the cached value. If the cache has expired at the time get() is
   * called, the value will be updated and returned by the next call to
   * get.
   * <p>
   * Specifically, when the cache has expired, the current cache value
   * will be returned and the underlying value will be supplied asynchronously
   * using the configured {@link java.util.concurrent.Executor Executor}.
   * All calls to get() that occur while the source value is being updated
   * in a different thread will return the current cache value.
   * <p>
   * The expiration is determined by calling {@link Clock#instant} on the
   * internal clock passed into the constructor and comparing it against <code>lastUpdateTime + timeToLive</code>.
   * If the instant is <em>after</em> the calculated value then the cache is considered
   * expired.
   *
   *
   * @return the current cached value
   */
  public T get() {
    // With the direct executor the refresh finishes inside update(), so this call already returns
    // the new value. With an asynchronous executor it returns the old one.
    if (isExpired()) {
      // This call will possibly update the cached value (if
      // no other thread has started updating it).
      update();
    }
    return m_cachedValue.get();
  }

  public Supplier<T> getSupplier() {
    return m_valueSupplier;
  }

  private boolean isExpired() {
    // The check is strictly after. With a 30 s TTL and an update at time t, a read at t+30 s still
    // counts as fresh and one at t+30.001 s starts a refresh.
    return m_clock.instant().isAfter(m_lastUpdateTime.plus(m_timeToLive));
  }

  private void update() {
    // An atomic boolean enables us to store state (we're updating) and check/update that
    // state. No more than one thread should be updating the values at any one point in time.
    if (m_isUpdateInProgress.compareAndSet(false, true)) {
      LOGGER.debug("Updating value of cached object.");
      // The caller does not wait here; it goes on to read the current value.
      m_executor.execute(new Updater());
    }
  }

  void logError(final String text, final Exception e) {
    LOGGER.error(text, e);
  }

  /**
   * Runs on the configured executor, one instance per refresh.
   */
  private class Updater implements Runnable {
    @Override
    public void run() {
      try {
        // Nothing changes until the supplier returns, so readers keep seeing the previous value
        // during the refresh.
        final T newVal = m_valueSupplier.get();
        m_cachedValue.set(newVal);
        // Stamped after the supplier returns, so the TTL counts from when the refresh finished,
        // not from when it started.
        m_lastUpdateTime = m_clock.instant();
      } catch (Exception e) {
        // On failure the value and time stay as they were. The entry is still expired, so the next
        // get() starts another attempt.
        logError("Failed updating cached value", e);
      } finally {
        // Remember to set this back false!!!!
        m_isUpdateInProgress.set(false);
      }
    }
  }
}
