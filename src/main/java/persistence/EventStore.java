/*
 * Contract for persisting transport events per TransportContext. Events can be loaded per context
 * or all together, counted, deleted or marked sent in batches, and each context keeps a next-call
 * time in milliseconds. Being Closeable, the store is released through close.
 */
package persistence;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

import java.io.Closeable;

/** Store of persisted events. */
public interface EventStore extends Closeable {
  com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent persist(TransportContext transportContext, EventInternal event);

  Iterable loadForContext(TransportContext transportContext);

  Iterable loadAll();

  int getCount();

  boolean hasPendingEvents(TransportContext transportContext);

  void deleteEvents(Iterable events);

  void markEventsSent(Iterable events);

  void setNextCallTime(TransportContext transportContext, long nextCallTimeMs);

  long getNextCallTime(TransportContext transportContext);
}
