// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.contentpacks.model.constraints;

/** A requirement that a content-pack entity places on the server installing it. */
public interface Constraint {
    String type();
}
