// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.pipelineprocessor.parser.errors;

/** The source does not follow the rule or pipeline grammar. */
public class SyntaxError extends ParseError {
    public SyntaxError(String message) {
        super(message);
    }
}
