// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin.journal;

/** The undecoded bytes of one received message, with the name of the codec that decodes them. */
public class RawMessage {
    private final byte[] payload;
    private String codecName;

    public RawMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getCodecName() {
        return codecName;
    }

    public void setCodecName(String codecName) {
        this.codecName = codecName;
    }
}
