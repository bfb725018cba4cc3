/*
 * Checks how each report frequency turns a ReportFrequencyConfiguration into a Quartz cron
 * expression, both from given values and from the defaults used when the time, weekday or day of
 * month is missing.
 */
package org.zennoren.plugins.report.rest.requests;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class FrequencyTypesTest {
    @Test
    void eachFrequencyBuildsItsQuartzCronWithDefaultsForWhatIsNotGiven() {
        final ReportFrequencyConfiguration given = ReportFrequencyConfiguration.builder().time("14:05").dayOfWeek("friday").dayOfMonth("15").build();
        // Hourly keeps only the minute of "14:05", so the hour field stays a wildcard.
        assertThat(FrequencyTypes.fromString("hourly").toCron(given).asString()).isEqualTo("0 5 * * * ?");
        assertThat(FrequencyTypes.WEEKLY.toCron(given).asString()).isEqualTo("0 5 14 ? * 6");
        assertThat(FrequencyTypes.MONTHLY.toCron(given).asString()).isEqualTo("0 5 14 15 * ?");

        final ReportFrequencyConfiguration none = ReportFrequencyConfiguration.builder().build();
        assertThat(FrequencyTypes.DAILY.toCron(none).asString()).isEqualTo("0 0 0 * * ?");
        assertThat(FrequencyTypes.WEEKLY.toCron(none).asString()).isEqualTo("0 0 0 ? * 2");
        assertThat(FrequencyTypes.MONTHLY.toCron(none).asString()).isEqualTo("0 0 0 1 * ?");
    }
}
