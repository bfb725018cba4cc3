// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.system.jobs;

import java.util.UUID;

/** A background job of the server, run by the SystemJobManager. */
public abstract class SystemJob {
    private final String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }

    public abstract void execute();

    /** How many jobs of this class may run at the same time. */
    public abstract int maxConcurrency();
}
