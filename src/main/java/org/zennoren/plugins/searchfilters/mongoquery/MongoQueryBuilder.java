package org.zennoren.plugins.searchfilters.mongoquery;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.mongodb.BasicDBObject;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

import org.zennoren.plugins.views.search.views.ViewDTO;

/**
 * Turns the search text of the usage pages into a MongoDB filter on a view. "field:value" matches the value inside
 * that JSON property of the view, any other text matches inside its title; both ignore case. Blank text matches all.
 */
public class MongoQueryBuilder {

    public BasicDBObject buildMongoQueryForViews(String query, Class<ViewDTO> viewClass) {
        return buildMongoQuery(query, viewClass, "");
    }

    public BasicDBObject buildMongoQueryForReferencedViews(String query, Class<ViewDTO> viewClass) {
        return buildMongoQuery(query, viewClass, "referencedViews.");
    }

    private BasicDBObject buildMongoQuery(String query, Class<?> viewClass, String fieldPrefix) {
        if (query == null || query.isBlank()) {
            return new BasicDBObject();
        }
        final String text = query.trim();
        final int colon = text.indexOf(':');
        final boolean byField = colon > 0 && Arrays.stream(viewClass.getMethods())
                .map(method -> method.getAnnotation(JsonProperty.class))
                .filter(Objects::nonNull)
                .anyMatch(property -> property.value().equals(text.substring(0, colon)));
        final String field = byField ? text.substring(0, colon) : ViewDTO.FIELD_TITLE;
        final String value = byField ? text.substring(colon + 1) : text;
        return new BasicDBObject(fieldPrefix + field, Pattern.compile(Pattern.quote(value), Pattern.CASE_INSENSITIVE));
    }
}
