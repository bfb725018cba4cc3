package org.zennoren.plugins.report.rest.requests;

import com.cronutils.model.Cron;
import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.parser.CronParser;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Locale;

/**
 * How often a report is delivered. Each frequency builds the Quartz cron that the scheduler runs it on.
 */
public enum FrequencyTypes {
    HOURLY, DAILY, WEEKLY, MONTHLY;

    private static final CronParser CRON_PARSER = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.QUARTZ));

    @JsonCreator
    public static FrequencyTypes fromString(String frequency) {
        return valueOf(frequency.toUpperCase(Locale.ROOT));
    }

    /**
     * Hourly at the minute of the time, the others at the time of day (midnight when none): daily, weekly on the
     * day of week (Monday when none) and monthly on the day of month (the first when none).
     */
    public Cron toCron(ReportFrequencyConfiguration configuration) {
        final String[] time = (configuration.time() == null ? "00:00" : configuration.time()).split(":");
        final int hour = Integer.parseInt(time[0]);
        final int minute = Integer.parseInt(time[1]);
        final String expression;
        switch (this) {
            case HOURLY:
                expression = String.format(Locale.ROOT, "0 %d * * * ?", minute);
                break;
            case DAILY:
                expression = String.format(Locale.ROOT, "0 %d %d * * ?", minute, hour);
                break;
            case WEEKLY:
                final String day = configuration.dayOfWeek() == null ? "monday" : configuration.dayOfWeek();
                expression = String.format(Locale.ROOT, "0 %d %d ? * %s", minute, hour, day.substring(0, 3).toUpperCase(Locale.ROOT));
                break;
            default:
                expression = String.format(Locale.ROOT, "0 %d %d %s * ?", minute, hour,
                        configuration.dayOfMonth() == null ? "1" : configuration.dayOfMonth());
        }
        return CRON_PARSER.parse(expression);
    }
}
