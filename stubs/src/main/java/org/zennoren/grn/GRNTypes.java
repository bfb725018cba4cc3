// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.grn;

public final class GRNTypes {
    public static final GRNType SEARCH_FILTER = new GRNType("search_filter");

    private GRNTypes() {
    }
}
