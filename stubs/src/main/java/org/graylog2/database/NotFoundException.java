// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.database;

/** Thrown when a stored entity does not exist. */
public class NotFoundException extends Exception {
    public NotFoundException(String message) {
        super(message);
    }
}
