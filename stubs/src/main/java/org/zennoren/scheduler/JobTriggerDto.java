// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.scheduler;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.mongojack.Id;
import org.mongojack.ObjectId;

/** A stored trigger: when its job definition runs next, on which schedule, with which data. */
public class JobTriggerDto {
    private final String id;
    private final String jobDefinitionId;
    private final DateTime startTime;
    private final DateTime nextTime;
    private final DateTime createdAt;
    private final DateTime updatedAt;
    private final DateTime triggeredAt;
    private final JobTriggerStatus status;
    private final JobSchedule schedule;
    private final JobTriggerData data;

    @JsonCreator
    public JobTriggerDto(@JsonProperty("id") @Id @ObjectId String id,
                         @JsonProperty("job_definition_id") String jobDefinitionId,
                         @JsonProperty("start_time") DateTime startTime,
                         @JsonProperty("next_time") DateTime nextTime,
                         @JsonProperty("created_at") DateTime createdAt,
                         @JsonProperty("updated_at") DateTime updatedAt,
                         @JsonProperty("triggered_at") DateTime triggeredAt,
                         @JsonProperty("status") JobTriggerStatus status,
                         @JsonProperty("schedule") JobSchedule schedule,
                         @JsonProperty("data") JobTriggerData data) {
        this.id = id;
        this.jobDefinitionId = jobDefinitionId;
        this.startTime = startTime;
        this.nextTime = nextTime;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.triggeredAt = triggeredAt;
        this.status = status;
        this.schedule = schedule;
        this.data = data;
    }

    @JsonProperty("id")
    @Id
    @ObjectId
    public String id() {
        return id;
    }

    @JsonProperty("job_definition_id")
    public String jobDefinitionId() {
        return jobDefinitionId;
    }

    @JsonProperty("start_time")
    public DateTime startTime() {
        return startTime;
    }

    @JsonProperty("next_time")
    public DateTime nextTime() {
        return nextTime;
    }

    @JsonProperty("created_at")
    public DateTime createdAt() {
        return createdAt;
    }

    @JsonProperty("updated_at")
    public DateTime updatedAt() {
        return updatedAt;
    }

    @JsonProperty("triggered_at")
    public Optional<DateTime> triggeredAt() {
        return Optional.ofNullable(triggeredAt);
    }

    @JsonProperty("status")
    public JobTriggerStatus status() {
        return status;
    }

    @JsonProperty("schedule")
    public JobSchedule schedule() {
        return schedule;
    }

    @JsonProperty("data")
    public Optional<JobTriggerData> data() {
        return Optional.ofNullable(data);
    }

    public static Builder builder() {
        final DateTime now = DateTime.now(DateTimeZone.UTC);
        return new Builder().startTime(now).nextTime(now).createdAt(now).updatedAt(now).status(JobTriggerStatus.RUNNABLE);
    }

    public Builder toBuilder() {
        return new Builder().id(id).jobDefinitionId(jobDefinitionId).startTime(startTime).nextTime(nextTime)
                .createdAt(createdAt).updatedAt(updatedAt).triggeredAt(triggeredAt).status(status)
                .schedule(schedule).data(data);
    }

    public static class Builder {
        private String id;
        private String jobDefinitionId;
        private DateTime startTime;
        private DateTime nextTime;
        private DateTime createdAt;
        private DateTime updatedAt;
        private DateTime triggeredAt;
        private JobTriggerStatus status;
        private JobSchedule schedule;
        private JobTriggerData data;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder jobDefinitionId(String jobDefinitionId) {
            this.jobDefinitionId = jobDefinitionId;
            return this;
        }

        public Builder startTime(DateTime startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder nextTime(DateTime nextTime) {
            this.nextTime = nextTime;
            return this;
        }

        public Builder createdAt(DateTime createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        public Builder updatedAt(DateTime updatedAt) {
            this.updatedAt = updatedAt;
            return this;
        }

        public Builder triggeredAt(DateTime triggeredAt) {
            this.triggeredAt = triggeredAt;
            return this;
        }

        public Builder status(JobTriggerStatus status) {
            this.status = status;
            return this;
        }

        public Builder schedule(JobSchedule schedule) {
            this.schedule = schedule;
            return this;
        }

        public Builder data(JobTriggerData data) {
            this.data = data;
            return this;
        }

        public JobTriggerDto build() {
            return new JobTriggerDto(id, jobDefinitionId, startTime, nextTime, createdAt, updatedAt, triggeredAt,
                    status, schedule, data);
        }
    }
}
