/*
 * Immutable value holder for a persisted transport event: an id, its TransportContext and the
 * EventInternal, exposed through the library PersistedEvent getters. The constructor rejects a
 * null context or event with NullPointerException, so equals, hashCode and toString can
 * dereference both without checks. equals accepts any instance of the library base type and
 * compares through its getters.
 */
package persistence;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

/** Event persisted together with its id and transport context. */
final class PersistedEvent extends com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent {

  PersistedEvent(long id, TransportContext transportContext, EventInternal event) {
    this.eventId = id;
    // Each null check runs before its field is assigned, so a failed construction never produces a
    // partly set object.
    if (transportContext == null) {
      throw new NullPointerException("Null transportContext");
    }
    this.transportContext = transportContext;
    if (event == null) {
      throw new NullPointerException("Null event");
    }
    this.event = event;
  }

  @Override
  public EventInternal getEvent() {
    return event;
  }

  @Override
  public long getId() {
    return eventId;
  }

  @Override
  public TransportContext getTransportContext() {
    return transportContext;
  }

  private final long eventId;
  private final TransportContext transportContext;
  private final EventInternal event;

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent with the same id, context and event is equal, compared through its
    // getters.
    if (o instanceof com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent) {
      com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent that = (com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent) o;
      return (this.eventId == that.getId())
          && (this.transportContext.equals(that.getTransportContext()))
          && (this.event.equals(that.getEvent()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The three fields are mixed by multiplying by 1000003 and XOR-ing in each field's hash.
    int h = 1;
    h *= 1000003;
    // The 64-bit id is folded into 32 bits by XOR-ing its high and low halves. Id 1 and id 2^32
    // both give 1, and equals still tells such events apart.
    h ^= (int) ((eventId >>> 32) ^ eventId);
    h *= 1000003;
    h ^= transportContext.hashCode();
    h *= 1000003;
    h ^= event.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "PersistedEvent{"
        + "id=" + eventId
        + ", transportContext=" + transportContext
        + ", event=" + event
        + "}";
  }

}
