// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin.journal;

/** The undecoded bytes of one received message. */
public class RawMessage {
    private final byte[] payload;

    public RawMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
