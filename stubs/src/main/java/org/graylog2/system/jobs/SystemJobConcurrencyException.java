// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.system.jobs;

/** Thrown when a job of the same class already runs as often as it may. */
public class SystemJobConcurrencyException extends Exception {
    public SystemJobConcurrencyException(String message) {
        super(message);
    }
}
