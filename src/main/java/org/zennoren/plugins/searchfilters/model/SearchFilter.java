package org.zennoren.plugins.searchfilters.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * A stored search filter: a titled query string that queries and widgets use by reference.
 */
public record SearchFilter(@JsonProperty(FIELD_ID) @Id @ObjectId @Nullable String id,
                           @JsonProperty(FIELD_TITLE) String title,
                           @JsonProperty(FIELD_QUERY_STRING) String queryString) {
    public static final String FIELD_ID = "id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_QUERY_STRING = "query_string";

    @JsonCreator
    public SearchFilter {
    }
}
