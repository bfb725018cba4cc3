// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin.buffers;

import org.graylog2.plugin.journal.RawMessage;

/** Takes received messages in; the host decodes each with the codec it names and stores the result. */
public interface InputBuffer {
    void insert(RawMessage message);
}
