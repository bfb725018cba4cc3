// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin.inputs.codecs;

import org.graylog2.plugin.Message;
import org.graylog2.plugin.journal.RawMessage;

/** Turns the payload of a received message into a Message; null drops it. */
public interface Codec {
    Message decode(RawMessage rawMessage);
}
