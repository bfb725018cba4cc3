// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.migrations;

import java.time.ZonedDateTime;

/** A one-off upgrade step; the host runs every registered migration at start-up, oldest first. */
public abstract class Migration implements Comparable<Migration> {
    public abstract ZonedDateTime createdAt();

    public abstract void upgrade();

    @Override
    public int compareTo(Migration other) {
        return createdAt().compareTo(other.createdAt());
    }
}
