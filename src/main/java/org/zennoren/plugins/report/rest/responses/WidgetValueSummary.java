/*
 * Immutable response holding one widget's search results, when they were computed, its mapped
 * field types and its error messages. Jackson serializes it from the annotated private fields.
 * create is the only way to build one and stores its four arguments as given; there are no
 * getters.
 */
package org.zennoren.plugins.report.rest.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

import org.zennoren.plugins.views.search.SearchType;
import org.zennoren.plugins.views.search.rest.MappedFieldTypeDTO;
import org.joda.time.DateTime;

/**
 * The current value of one widget: its search type results, when they were computed, the field types it covers and
 * the search errors.
 */
public class WidgetValueSummary {
    @JsonProperty("results")
    private final Set<SearchType.Result> results;
    @JsonProperty("calculated_at")
    private final DateTime calculatedAt;
    @JsonProperty("field_types")
    private final Set<MappedFieldTypeDTO> fieldTypes;
    @JsonProperty("errors")
    private final Set<String> errors;

    private WidgetValueSummary(Set<SearchType.Result> results, DateTime calculatedAt, Set<MappedFieldTypeDTO> fieldTypes, Set<String> errors) {
        this.results = results;
        this.calculatedAt = calculatedAt;
        this.fieldTypes = fieldTypes;
        this.errors = errors;
    }

    /**
     * Performs no checks; the sets and the timestamp are kept exactly as passed.
     */
    public static WidgetValueSummary create(Set<SearchType.Result> results, DateTime calculatedAt, Set<MappedFieldTypeDTO> fieldTypes, Set<String> errors) {
        return new WidgetValueSummary(results, calculatedAt, fieldTypes, errors);
    }
}
