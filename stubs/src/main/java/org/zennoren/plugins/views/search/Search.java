// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/** A stored search, in the "searches" collection: the queries that a view runs. */
public class Search {
    public static final String COLLECTION_NAME = "searches";

    private final String id;
    private final List<Query> queries;

    @JsonCreator
    public Search(@JsonProperty("id") @Id @ObjectId String id, @JsonProperty("queries") List<Query> queries) {
        this.id = id;
        this.queries = queries == null ? List.of() : queries;
    }

    @JsonProperty("id")
    @Id
    @ObjectId
    public String id() {
        return id;
    }

    @JsonProperty("queries")
    public List<Query> queries() {
        return queries;
    }
}
