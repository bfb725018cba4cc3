/*
 * Checked exception that wraps a failed file read or delete together with its cause.
 */
package org.zennoren.plugins.files;

public class FileOperationException extends Exception {
    public FileOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
