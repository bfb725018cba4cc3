package org.zennoren.plugins.searchfilters.model.usage;

/**
 * One place where a search filter is used.
 */
public interface SearchFilterUsage {
}
