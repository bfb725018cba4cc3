// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.events.processor;

/** Creates events for an event definition; registered per config type. */
public interface EventProcessor {
    interface Factory<TYPE extends EventProcessor> {
    }
}
