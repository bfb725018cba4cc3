// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin;

import javax.inject.Singleton;

/** The state of this node: whether it processes incoming messages. */
@Singleton
public class ServerStatus {
    private volatile boolean processing = true;

    public void pauseMessageProcessing() {
        processing = false;
    }

    public void resumeMessageProcessing() {
        processing = true;
    }
}
