// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.plugin;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class Tools {
    private Tools() {
    }

    public static DateTime nowUTC() {
        return DateTime.now(DateTimeZone.UTC);
    }
}
