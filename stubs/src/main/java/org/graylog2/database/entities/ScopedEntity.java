// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.database.entities;

/** A stored entity with an id. */
public interface ScopedEntity {
    String id();
}
