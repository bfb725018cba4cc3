package org.zennoren.plugins.report.render;

import java.util.List;

/**
 * The executables that rendering needs are missing or cannot run.
 */
public class ReportingBinariesErrorConditionException extends RuntimeException {
    public ReportingBinariesErrorConditionException(List<String> errors) {
        super(String.join(" ", errors));
    }
}
