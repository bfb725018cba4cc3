// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.events.notifications;

/** Sends the notifications of events. */
public interface EventNotificationHandler {
    /** The settings of one notification of an event definition. */
    interface Config {
    }
}
