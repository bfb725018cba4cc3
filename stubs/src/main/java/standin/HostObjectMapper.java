// Stand-in for the host server's object mapper: the Jackson setup the host gives its REST API and stores.
package standin;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.util.Date;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

public final class HostObjectMapper {
    private HostObjectMapper() {
    }

    /** The host mapper, knowing the subtypes that the host and the plugin register. */
    public static ObjectMapper create(Set<NamedType> subtypes) {
        final ObjectMapper objectMapper = new ObjectMapper()
                .registerModule(new Jdk8Module())
                .registerModule(new GuavaModule())
                .registerModule(new JodaModule())
                .registerModule(new JavaTimeModule())
                .registerModule(new SimpleModule("HostDates").addDeserializer(DateTime.class, new DateTimeDeserializer()))
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.registerSubtypes(subtypes.toArray(new NamedType[0]));
        return objectMapper;
    }

    /** Reads a date as ISO text, epoch milliseconds or a BSON date, always in UTC. */
    private static class DateTimeDeserializer extends StdDeserializer<DateTime> {
        DateTimeDeserializer() {
            super(DateTime.class);
        }

        @Override
        public DateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            final JsonToken token = p.currentToken();
            if (token == JsonToken.VALUE_EMBEDDED_OBJECT && p.getEmbeddedObject() instanceof Date) {
                return new DateTime(p.getEmbeddedObject(), DateTimeZone.UTC);
            }
            if (token == JsonToken.VALUE_NUMBER_INT) {
                return new DateTime(p.getLongValue(), DateTimeZone.UTC);
            }
            if (token == JsonToken.VALUE_STRING) {
                return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(p.getText()).withZone(DateTimeZone.UTC);
            }
            return (DateTime) ctxt.handleUnexpectedToken(DateTime.class, p);
        }
    }
}
