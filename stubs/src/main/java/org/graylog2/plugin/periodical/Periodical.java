// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin.periodical;

/** A task the host runs once, or every getPeriodSeconds() after getInitialDelaySeconds(). */
public abstract class Periodical implements Runnable {
    public abstract boolean runsForever();

    public abstract int getInitialDelaySeconds();

    public abstract int getPeriodSeconds();

    public abstract void doRun();

    @Override
    public void run() {
        doRun();
    }
}
