// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.pipelineprocessor.parser.errors;

/** One error found while parsing a rule or pipeline. */
public abstract class ParseError {
    private final String message;

    protected ParseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": " + message;
    }
}
