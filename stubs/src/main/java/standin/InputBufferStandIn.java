// Stand-in for the host server's input buffer: decodes raw messages with their registered codec into the search stand-in.
package standin;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.plugin.Message;
import org.graylog2.plugin.buffers.InputBuffer;
import org.graylog2.plugin.inputs.codecs.Codec;
import org.graylog2.plugin.journal.RawMessage;

@Singleton
public class InputBufferStandIn implements InputBuffer {
    private final Map<String, Codec> codecs;
    private final SearchStore searchStore;

    @Inject
    public InputBufferStandIn(Map<String, Codec> codecs, SearchStore searchStore) {
        this.codecs = codecs;
        this.searchStore = searchStore;
    }

    @Override
    public void insert(RawMessage rawMessage) {
        final Codec codec = codecs.get(rawMessage.getCodecName());
        if (codec == null) {
            throw new IllegalArgumentException("No codec named " + rawMessage.getCodecName());
        }
        // Decoding and indexing run at once on the caller's thread, with no processing or routing,
        // unlike the host's buffered pipeline.
        final Message message = codec.decode(rawMessage);
        if (message != null) {
            searchStore.index(SearchStore.DEFAULT_INDEX, message.getFields());
        }
    }
}
