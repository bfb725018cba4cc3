/*
 * A view that uses a search filter: its id, usage type, title and owner. create only calls the
 * constructor.
 */
package org.zennoren.plugins.searchfilters.model.usage;

public record ViewUsingSearchFilter(String viewId, SearchFilterUsageType type, String title, String owner) implements SearchFilterUsage {
    public static ViewUsingSearchFilter create(String viewId, SearchFilterUsageType type, String title, String owner) {
        return new ViewUsingSearchFilter(viewId, type, title, owner);
    }
}
