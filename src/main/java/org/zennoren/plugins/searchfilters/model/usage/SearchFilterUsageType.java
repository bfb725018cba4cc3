/*
 * Kinds of place a search filter is used: searches and dashboard widgets.
 */
package org.zennoren.plugins.searchfilters.model.usage;

public enum SearchFilterUsageType {
    SEARCH, DASHBOARD_WIDGET
}
