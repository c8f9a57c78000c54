/*
 * Immutable wrapper around one Firebase messaging client event, created through its builder and
 * serialized to bytes by the messaging library's protobuf encoder.
 */
package app.messaging;

import com.google.firebase.messaging.ProtoEncoderDoNotUse;
import com.google.firebase.messaging.reporting.MessagingClientEvent;

public final class ReportingEvent {

  /**
   * Built without setEvent, so it wraps a null event.
   */
  private static final ReportingEvent DEFAULT = new ReportingEventBuilder().build();

  private final MessagingClientEvent event;

  ReportingEvent(MessagingClientEvent event) {
    this.event = event;
  }

  public static ReportingEventBuilder builder() {
    return new ReportingEventBuilder();
  }

  public MessagingClientEvent getEvent() {
    return event;
  }

  public byte[] toByteArray() {
    return ProtoEncoderDoNotUse.encode(this);
  }

  public static final class ReportingEventBuilder {

    /**
     * Stays null unless setEvent is called; build wraps whatever is held.
     */
    private MessagingClientEvent event = null;

    ReportingEventBuilder() {}

    public ReportingEvent build() {
      return new ReportingEvent(event);
    }

    public ReportingEventBuilder setEvent(MessagingClientEvent event) {
      this.event = event;
      return this;
    }
  }
}
