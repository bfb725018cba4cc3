// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.pipelineprocessor.parser;

import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.plugins.pipelineprocessor.parser.errors.SyntaxError;

/**
 * Checks rule and pipeline sources against the outline of their grammar:
 * {@code rule "title" when <condition> then <actions> end} and
 * {@code pipeline "title" (stage <n> match all|either|pass (rule "title";)*)+ end}.
 */
public class PipelineRuleParser {
    private static final Logger LOG = LoggerFactory.getLogger(PipelineRuleParser.class);
    private static final Pattern RULE = Pattern.compile("(?s)\\s*rule\\s+\"[^\"]+\"\\s+when\\s+\\S.*?\\s+then\\s(.*\\s)?end\\s*");
    private static final Pattern PIPELINES = Pattern.compile("(?s)(\\s*pipeline\\s+\"[^\"]+\"(\\s+stage\\s+-?\\d+\\s+match\\s+(all|either|pass)(\\s+rule\\s+\"[^\"]+\"\\s*;)*)+\\s+end)+\\s*");

    public void parseRule(String source, boolean silent) throws ParseException {
        check(RULE, "rule", source, silent);
    }

    public void parsePipelines(String source, boolean silent) throws ParseException {
        check(PIPELINES, "pipeline", source, silent);
    }

    private void check(Pattern grammar, String kind, String source, boolean silent) {
        if (!grammar.matcher(source).matches()) {
            if (!silent) {
                LOG.warn("Cannot parse {} source:\n{}", kind, source);
            }
            throw new ParseException(Set.of(new SyntaxError("Source is not a valid " + kind)));
        }
    }
}
