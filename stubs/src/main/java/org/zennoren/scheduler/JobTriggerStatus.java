// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.scheduler;

public enum JobTriggerStatus {
    RUNNABLE, RUNNING, COMPLETE, PAUSED, ERROR, CANCELLED
}
