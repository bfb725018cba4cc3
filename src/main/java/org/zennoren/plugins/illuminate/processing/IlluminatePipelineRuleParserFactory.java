/*
 * Creates IlluminatePipelineRuleParser wrappers around the one injected host PipelineRuleParser;
 * each create call returns a new wrapper holding its own silent flag.
 */
package org.zennoren.plugins.illuminate.processing;

import javax.inject.Inject;

import org.zennoren.plugins.pipelineprocessor.parser.PipelineRuleParser;

public class IlluminatePipelineRuleParserFactory {
    private final PipelineRuleParser pipelineRuleParser;

    @Inject
    public IlluminatePipelineRuleParserFactory(PipelineRuleParser pipelineRuleParser) {
        this.pipelineRuleParser = pipelineRuleParser;
    }

    public IlluminatePipelineRuleParser create(boolean silent) {
        return new IlluminatePipelineRuleParser(pipelineRuleParser, silent);
    }
}
