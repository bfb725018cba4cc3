// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.shared.utilities;

import java.util.Locale;

public final class StringUtils {
    private StringUtils() {
    }

    /** String.format with a fixed locale. */
    public static String f(String format, Object... args) {
        return String.format(Locale.ENGLISH, format, args);
    }
}
