/*
 * Immutable value holding how many reports were changed and their ids, the MigrationCompleted type
 * of V20220726114700_ReportsGenericScheduler. Jackson writes it as modified_reports_count and
 * modified_reports_ids, and equality and hash code cover both fields.
 */
package org.zennoren.plugins.report.migrations;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Set;

final class AutoValue_V20220726114700_ReportsGenericScheduler_MigrationCompleted extends V20220726114700_ReportsGenericScheduler.MigrationCompleted {

  private final long modifiedReportsCount;

  private final Set<String> modifiedReportsIds;

  AutoValue_V20220726114700_ReportsGenericScheduler_MigrationCompleted(
      long modifiedReportsCount,
      Set<String> modifiedReportsIds) {
    this.modifiedReportsCount = modifiedReportsCount;
    // The id set must not be null, since equals, hashCode and toString call it directly; the count
    // is a primitive and needs no check.
    if (modifiedReportsIds == null) {
      throw new NullPointerException("Null modifiedReportsIds");
    }
    this.modifiedReportsIds = modifiedReportsIds;
  }

  @JsonProperty("modified_reports_count")
  @Override
  public long modifiedReportsCount() {
    return modifiedReportsCount;
  }

  @JsonProperty("modified_reports_ids")
  @Override
  public Set<String> modifiedReportsIds() {
    return modifiedReportsIds;
  }

  @Override
  public String toString() {
    return "MigrationCompleted{"
        + "modifiedReportsCount=" + modifiedReportsCount + ", "
        + "modifiedReportsIds=" + modifiedReportsIds
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any MigrationCompleted, not only this class, and compares it through its accessors.
    if (o instanceof V20220726114700_ReportsGenericScheduler.MigrationCompleted) {
      V20220726114700_ReportsGenericScheduler.MigrationCompleted that = (V20220726114700_ReportsGenericScheduler.MigrationCompleted) o;
      return this.modifiedReportsCount == that.modifiedReportsCount()
          && this.modifiedReportsIds.equals(that.modifiedReportsIds());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Folds the long's high 32 bits into the low ones, the same way Long.hashCode does, so the
    // high bits of the count also affect the hash.
    h$ ^= (int) ((modifiedReportsCount >>> 32) ^ modifiedReportsCount);
    h$ *= 1000003;
    h$ ^= modifiedReportsIds.hashCode();
    return h$;
  }

}
