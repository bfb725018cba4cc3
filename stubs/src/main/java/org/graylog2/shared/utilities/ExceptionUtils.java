// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.shared.utilities;

public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    public static Throwable getRootCause(Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }

    /** The message of an exception, followed by the message of its root cause when that differs. */
    public static String formatMessageCause(Throwable throwable) {
        final Throwable rootCause = getRootCause(throwable);
        if (rootCause == throwable) {
            return String.valueOf(throwable.getMessage());
        }
        return throwable.getMessage() + " (Caused by: " + rootCause.getMessage() + ")";
    }
}
