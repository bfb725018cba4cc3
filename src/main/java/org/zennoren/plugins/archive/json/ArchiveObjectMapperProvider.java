package org.zennoren.plugins.archive.json;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.joda.JodaModule;

import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The object mapper of archive files (metadata and segments), independent of the host's mapper.
 */
@Singleton
public class ArchiveObjectMapperProvider implements Provider<ObjectMapper> {
    private final ObjectMapper objectMapper = new ObjectMapper()
            .registerModule(new JodaModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    @Override
    public ObjectMapper get() {
        return objectMapper;
    }
}
