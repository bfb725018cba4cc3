// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search.searchfilters.model;

/** A used search filter that holds its query string. */
public record QueryStringSearchFilter(String queryString, Boolean negation, boolean disabled) implements UsedSearchFilter {
}
