// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.search;

import java.util.regex.Pattern;

import org.mongojack.DBQuery;

/**
 * The search text of a list page. "field:value" matches the value inside that field, plain text matches inside
 * "title", both ignoring case; blank text matches everything.
 */
public class SearchQuery {
    private final String queryString;

    public SearchQuery(String queryString) {
        this.queryString = queryString;
    }

    public DBQuery.Query toDBQuery() {
        if (queryString == null || queryString.isBlank()) {
            return DBQuery.empty();
        }
        final String text = queryString.trim();
        final int colon = text.indexOf(':');
        final String field = colon > 0 ? text.substring(0, colon) : "title";
        final String value = colon > 0 ? text.substring(colon + 1) : text;
        return DBQuery.regex(field, Pattern.compile(Pattern.quote(value), Pattern.CASE_INSENSITIVE));
    }
}
