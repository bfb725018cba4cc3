// Stand-in for the host server's message input and search: takes log messages into the search stand-in and searches them.
package standin;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.core.type.TypeReference;

import org.joda.time.DateTime;

@Path("/")
@Produces(MediaType.APPLICATION_JSON)
public class SearchResource {
    private final SearchStore searchStore;
    private final ObjectMapper objectMapper;

    @Inject
    public SearchResource(SearchStore searchStore, ObjectMapper objectMapper) {
        this.searchStore = searchStore;
        this.objectMapper = objectMapper;
    }

    /** Takes one message object, or an array of them, into the default index. */
    @POST
    @Path("messages")
    @Consumes(MediaType.APPLICATION_JSON)
    public Map<String, Object> post(JsonNode body) {
        final List<JsonNode> messages = body.isArray()
                ? objectMapper.convertValue(body, new TypeReference<List<JsonNode>>() {})
                : Collections.singletonList(body);
        final List<String> ids = messages.stream()
                .map(message -> searchStore.index(SearchStore.DEFAULT_INDEX,
                        objectMapper.convertValue(message, new TypeReference<Map<String, Object>>() {})))
                .toList();
        return Map.of("ids", ids);
    }

    @GET
    @Path("search")
    public Map<String, Object> search(@QueryParam("query") @DefaultValue("*") String query,
                                      @QueryParam("streams") List<String> streams,
                                      @QueryParam("from") String from,
                                      @QueryParam("to") String to,
                                      @QueryParam("limit") @DefaultValue("100") int limit) {
        final SearchStore.Hits hits = searchStore.search(query, null, streams,
                from == null ? null : DateTime.parse(from), to == null ? null : DateTime.parse(to), 0, limit);
        return Map.of("total", hits.total(), "messages", hits.documents());
    }
}
