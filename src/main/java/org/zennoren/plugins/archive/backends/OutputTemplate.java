package org.zennoren.plugins.archive.backends;

import com.google.common.collect.ImmutableMap;
import com.google.inject.assistedinject.Assisted;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Fills the placeholders ${archive-id}, ${year}, ${month} and ${day} (UTC) of an output path
 * template for one archive.
 */
public class OutputTemplate {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)}");

    private final Map<String, String> values;

    public interface Factory {
        OutputTemplate create(String archiveId, DateTime creationDate);
    }

    @Inject
    public OutputTemplate(@Assisted String archiveId, @Assisted DateTime creationDate) {
        final DateTime date = creationDate.withZone(DateTimeZone.UTC);
        this.values = ImmutableMap.of("archive-id", archiveId, "year", date.toString("yyyy"),
                "month", date.toString("MM"), "day", date.toString("dd"));
    }

    /** A template is valid when it has no placeholder other than the known ones. */
    public boolean isValid(String template) {
        final Matcher matcher = PLACEHOLDER.matcher(template);
        while (matcher.find()) {
            if (!values.containsKey(matcher.group(1))) {
                return false;
            }
        }
        return true;
    }

    public String format(String template) {
        return PLACEHOLDER.matcher(template).replaceAll(match -> Matcher.quoteReplacement(values.get(match.group(1))));
    }
}
