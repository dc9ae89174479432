package com.fenletor.goqueue_usherpanel.mqtt;

/**
 * Callback invoked when the first ticket arrives on the ticket panel.
 */
public interface MQTTNotifyFirstTicketArrivedListener {
    /**
     * Takes no arguments, so no ticket data reaches the implementer.
     */
    public void notifyFirstTicketArrivedCallback();
}
