/*
 * Signals that another holder has the named lock; the message quotes that name.
 */
package org.zennoren.plugins.archive.job;

public class AlreadyLockedException extends Exception {
    public AlreadyLockedException(String lockName) {
        super("Lock <" + lockName + "> is held by another holder");
    }
}
