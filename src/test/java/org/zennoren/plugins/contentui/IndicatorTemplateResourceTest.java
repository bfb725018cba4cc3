/*
 * Drives IndicatorTemplateResource's methods directly against a host started for this test,
 * checking create, paging, lookup by id, update, the per-type mapping and delete for indicator
 * templates. Each request is built by filling the type and title of one JSON template and reading
 * it with the host's own ObjectMapper. That way the request goes through the same deserialization
 * rules the REST layer applies, which is also where a body without a title is refused.
 */
package org.zennoren.plugins.contentui;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;

import org.junit.jupiter.api.Test;
import org.zennoren.plugins.contentui.rest.IndicatorTemplateRequest;
import org.zennoren.plugins.contentui.rest.IndicatorTemplateResource;
import standin.StandInHost;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class IndicatorTemplateResourceTest {
    /**
     * The two %s slots take the type first and the title second; indicator, default indicator and
     * the success and danger lists are the same in every request.
     */
    private static final String REQUEST = "{\"type\":\"%s\",\"title\":\"%s\",\"indicator\":\"arrow\",\"default_indicator\":\"dot\",\"success\":[\"low\"],\"danger\":[\"high\"]}";

    @Test
    void managesIndicatorTemplates() throws Exception {
        // Binding to port 0 lets the host pick a free port, and try-with-resources closes the host
        // even when an assertion fails.
        try (StandInHost host = StandInHost.start(Map.of("http_bind_address", "127.0.0.1:0"))) {
            final ObjectMapper mapper = host.injector().getInstance(ObjectMapper.class);
            final IndicatorTemplateResource resource = host.injector().getInstance(IndicatorTemplateResource.class);

            final IndicatorTemplate logins = resource.create(mapper.readValue(String.format(REQUEST, "logins", "Logins"), IndicatorTemplateRequest.class));
            resource.create(mapper.readValue(String.format(REQUEST, "alerts", "Alerts"), IndicatorTemplateRequest.class));
            assertThat(logins.id()).isNotNull();

            // getAll(1, 1) asks for page 1 with one entry per page, so with two templates stored
            // the page holds one entry, here "Alerts", while pagination.total still counts both.
            final JsonNode firstPage = mapper.valueToTree(resource.getAll(1, 1));
            assertThat(firstPage.path("entities")).hasSize(1);
            assertThat(firstPage.path("entities").get(0).path("title").asText()).isEqualTo("Alerts");
            assertThat(firstPage.path("pagination").path("total").asInt()).isEqualTo(2);
            assertThat(mapper.valueToTree(resource.getAll(1, 2)).path("entities")).hasSize(2);

            assertThat(resource.getById(logins.id())).isEqualTo(logins);
            // update takes the request first and the id second; the type stays "logins", so only
            // the title changes and the old id still resolves.
            final IndicatorTemplate renamed = resource.update(mapper.readValue(String.format(REQUEST, "logins", "Sign-ins"), IndicatorTemplateRequest.class), logins.id());
            assertThat(resource.getById(logins.id()).title()).isEqualTo("Sign-ins").isEqualTo(renamed.title());

            // The mapping is keyed by template type, so the two stored templates give exactly the
            // keys "logins" and "alerts".
            assertThat(resource.getIndicatorTemplateMapping()).containsOnlyKeys("logins", "alerts")
                    .hasEntrySatisfying("logins", response -> assertThat(response.defaultIndicator()).isEqualTo("dot"));

            resource.delete(logins.id());
            assertThatThrownBy(() -> resource.getById(logins.id())).isInstanceOf(NotFoundException.class);
            // A string that is not in id format is refused with BadRequestException (400), unlike
            // a well-formed id of a deleted template, which gives NotFoundException (404).
            assertThatThrownBy(() -> resource.getById("not-an-id")).isInstanceOf(BadRequestException.class);
            // A body without title is refused while it is read, which the REST API answers with 400.
            assertThatThrownBy(() -> mapper.readValue("{\"type\":\"x\",\"indicator\":\"a\",\"default_indicator\":\"b\"}", IndicatorTemplateRequest.class))
                    .isInstanceOf(JsonMappingException.class)
                    .hasMessageContaining("title");
        }
    }
}
