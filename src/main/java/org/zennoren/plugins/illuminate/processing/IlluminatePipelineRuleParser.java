package org.zennoren.plugins.illuminate.processing;

import org.zennoren.plugins.pipelineprocessor.parser.ParseException;
import org.zennoren.plugins.pipelineprocessor.parser.PipelineRuleParser;

/**
 * Parses the rule and pipeline sources of a bundle with the host's pipeline rule parser. A silent parser logs no
 * pipeline parse errors; rules take their own silent flag.
 */
public class IlluminatePipelineRuleParser {
    private final PipelineRuleParser pipelineRuleParser;
    private final boolean silent;

    IlluminatePipelineRuleParser(PipelineRuleParser pipelineRuleParser, boolean silent) {
        this.pipelineRuleParser = pipelineRuleParser;
        this.silent = silent;
    }

    public void parseRule(String source, boolean silent) throws ParseException {
        pipelineRuleParser.parseRule(source, silent);
    }

    public void parsePipelines(String source) throws ParseException {
        pipelineRuleParser.parsePipelines(source, silent);
    }
}
