// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search.views;

import java.util.Optional;

/** Serves views that are not stored in the views collection, under a resolver name. */
public interface ViewResolver {
    Optional<ViewDTO> get(String id);
}
