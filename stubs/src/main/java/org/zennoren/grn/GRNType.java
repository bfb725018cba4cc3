// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.grn;

/** The type part of an entity's global name. */
public record GRNType(String type) {
}
