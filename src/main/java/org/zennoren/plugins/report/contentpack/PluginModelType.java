/*
 * Holds the content pack model type for reports, version 1; it cannot be instantiated.
 */
package org.zennoren.plugins.report.contentpack;

import org.graylog2.contentpacks.model.ModelType;

public final class PluginModelType {
    public static final ModelType REPORT_V1 = ModelType.of("report", "1");

    private PluginModelType() {
    }
}
