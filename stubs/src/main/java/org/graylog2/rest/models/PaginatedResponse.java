// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.rest.models;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.graylog2.database.PaginatedList;

/** A page of entities as the REST API answers it: the list under its key, then the page numbers. */
public class PaginatedResponse<T> {
    private final String listKey;
    private final PaginatedList<T> list;

    private PaginatedResponse(String listKey, PaginatedList<T> list) {
        this.listKey = listKey;
        this.list = list;
    }

    public static <T> PaginatedResponse<T> create(String listKey, PaginatedList<T> list) {
        return new PaginatedResponse<>(listKey, list);
    }

    @JsonValue
    public Map<String, Object> jsonValue() {
        final Map<String, Object> json = new LinkedHashMap<>();
        json.put(listKey, list);
        json.put("pagination", list.pagination());
        json.put("total", list.grandTotal().orElse((long) list.pagination().total()));
        return json;
    }
}
