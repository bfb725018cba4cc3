// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.rest.models.tools.responses;

import org.graylog2.database.PaginatedList;

/** One page of a list as a REST response, with the search text and sort that produced it. */
public record PageListResponse<T>(String query, PaginatedList<T> elements, String sort, String order) {
    public static <T> PageListResponse<T> create(String query, PaginatedList<T> elements, String sort, String order) {
        return new PageListResponse<>(query, elements, sort, order);
    }
}
