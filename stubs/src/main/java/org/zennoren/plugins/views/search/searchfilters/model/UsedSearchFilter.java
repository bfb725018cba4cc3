// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search.searchfilters.model;

/** A search filter as a query or widget uses it. */
public interface UsedSearchFilter {
    boolean disabled();

    Boolean negation();
}
