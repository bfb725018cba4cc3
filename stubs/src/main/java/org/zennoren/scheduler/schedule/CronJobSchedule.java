// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.scheduler.schedule;

import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.time.ExecutionTime;
import com.cronutils.parser.CronParser;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Optional;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.zennoren.scheduler.JobSchedule;

/** Runs at the times of a Quartz cron expression, read in a time zone (UTC when none is given). */
public class CronJobSchedule implements JobSchedule {
    public static final String TYPE_NAME = "cron";
    private static final CronParser PARSER = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.QUARTZ));

    private final String cronExpression;
    private final String timezone;

    @JsonCreator
    public static CronJobSchedule create(@JsonProperty("cron_expression") String cronExpression,
                                         @JsonProperty("timezone") String timezone) {
        return new CronJobSchedule(cronExpression, timezone);
    }

    private CronJobSchedule(String cronExpression, String timezone) {
        this.cronExpression = cronExpression;
        this.timezone = timezone;
    }

    @Override
    @JsonProperty("type")
    public String type() {
        return TYPE_NAME;
    }

    @JsonProperty("cron_expression")
    public String cronExpression() {
        return cronExpression;
    }

    @JsonProperty("timezone")
    public String timezone() {
        return timezone;
    }

    @Override
    public Optional<DateTime> calculateNextTime(DateTime after) {
        final ZoneId zone = ZoneId.of(timezone == null ? "UTC" : timezone);
        final ZonedDateTime from = ZonedDateTime.ofInstant(Instant.ofEpochMilli(after.getMillis()), zone);
        return ExecutionTime.forCron(PARSER.parse(cronExpression)).nextExecution(from)
                .map(next -> new DateTime(next.toInstant().toEpochMilli(), DateTimeZone.UTC));
    }
}
