/*
 * Pairs a usage type with the number of its usages.
 */
package org.zennoren.plugins.searchfilters.model.usage;

public record SearchFilterUsagePerType(SearchFilterUsageType type, Integer count) {
}
