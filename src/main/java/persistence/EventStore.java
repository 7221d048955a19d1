package persistence;

import transport.EventPayload;
import transport.ResourceType;

import java.io.Closeable;

/** Store of persisted events. */
public interface EventStore extends Closeable {
  PersistedEventBase persist(ResourceType transportContext, EventPayload event);

  Iterable loadForContext(ResourceType transportContext);

  Iterable loadAll();

  int getCount();

  boolean hasPendingEvents(ResourceType transportContext);

  void deleteEvents(Iterable events);

  void markEventsSent(Iterable events);

  /**
   * The time is in milliseconds and is kept separately for each transport context.
   */
  void setNextCallTime(ResourceType transportContext, long nextCallTimeMs);

  long getNextCallTime(ResourceType transportContext);
}
