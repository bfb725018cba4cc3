// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.pipelineprocessor.parser;

import java.util.Set;

import org.zennoren.plugins.pipelineprocessor.parser.errors.ParseError;

/** Parsing a rule or pipeline found errors. */
public class ParseException extends RuntimeException {
    private final Set<ParseError> errors;

    public ParseException(Set<ParseError> errors) {
        super(errors.toString());
        this.errors = errors;
    }

    public Set<ParseError> getErrors() {
        return errors;
    }
}
