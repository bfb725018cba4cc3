// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.scheduler;

import java.util.Optional;

import org.joda.time.DateTime;

/** What a job run changes on its trigger: next time, data and status. */
public class JobTriggerUpdate {
    private final DateTime nextTime;
    private final JobTriggerData data;
    private final JobTriggerStatus status;

    private JobTriggerUpdate(DateTime nextTime, JobTriggerData data, JobTriggerStatus status) {
        this.nextTime = nextTime;
        this.data = data;
        this.status = status;
    }

    public Optional<DateTime> nextTime() {
        return Optional.ofNullable(nextTime);
    }

    public Optional<JobTriggerData> data() {
        return Optional.ofNullable(data);
    }

    public Optional<JobTriggerStatus> status() {
        return Optional.ofNullable(status);
    }

    public static JobTriggerUpdate withNextTime(DateTime nextTime) {
        return builder().nextTime(nextTime).build();
    }

    public static JobTriggerUpdate withoutNextTime() {
        return builder().build();
    }

    public static JobTriggerUpdate withError(JobTriggerDto trigger) {
        return builder().status(JobTriggerStatus.ERROR).build();
    }

    public static JobTriggerUpdate withStatusAndNoNextTime(JobTriggerStatus status) {
        return builder().status(status).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return builder().nextTime(nextTime).data(data).status(status);
    }

    public static class Builder {
        private DateTime nextTime;
        private JobTriggerData data;
        private JobTriggerStatus status;

        public Builder nextTime(DateTime nextTime) {
            this.nextTime = nextTime;
            return this;
        }

        public Builder data(JobTriggerData data) {
            this.data = data;
            return this;
        }

        public Builder status(JobTriggerStatus status) {
            this.status = status;
            return this;
        }

        public JobTriggerUpdate build() {
            return new JobTriggerUpdate(nextTime, data, status);
        }
    }
}
