package org.zennoren.plugins.searchfilters.db.input;

/**
 * Where usages are counted: in saved views (through the "searches" collection) or in dashboard widgets.
 */
public enum UsageSummaryType {
    VIEWS, DASHBOARD_WIDGETS
}
