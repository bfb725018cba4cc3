// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.bindings.providers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.joda.time.DateTime;
import org.mongojack.internal.MongoJackModule;

/** The host's object mapper, set up for MongoJack: dates are written as BSON dates. */
@Singleton
public class MongoJackObjectMapperProvider implements Provider<ObjectMapper> {
    private final ObjectMapper objectMapper;

    @Inject
    public MongoJackObjectMapperProvider(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper.copy().registerModule(new SimpleModule("MongoDates")
                .addSerializer(DateTime.class, new StdSerializer<DateTime>(DateTime.class) {
                    @Override
                    public void serialize(DateTime value, JsonGenerator gen, SerializerProvider provider) throws IOException {
                        provider.defaultSerializeValue(value == null ? null : value.toDate(), gen);
                    }
                }));
        MongoJackModule.configure(this.objectMapper);
    }

    @Override
    public ObjectMapper get() {
        return objectMapper;
    }
}
