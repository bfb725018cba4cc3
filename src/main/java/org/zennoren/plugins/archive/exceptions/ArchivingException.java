/*
 * Checked exception that wraps the underlying cause of an archiving failure.
 */
package org.zennoren.plugins.archive.exceptions;

public class ArchivingException extends Exception {
    public ArchivingException(Throwable cause) {
        super(cause);
    }
}
