// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin.system;

/** The id of this server node. */
public class NodeId {
    private final String id;

    public NodeId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
