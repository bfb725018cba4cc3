// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.contentpacks.model;

/** One installation of a content pack revision. */
public class ContentPackInstallation {
    private final ModelId contentPackId;
    private final int contentPackRevision;

    public ContentPackInstallation(ModelId contentPackId, int contentPackRevision) {
        this.contentPackId = contentPackId;
        this.contentPackRevision = contentPackRevision;
    }

    public ModelId contentPackId() {
        return contentPackId;
    }

    public int contentPackRevision() {
        return contentPackRevision;
    }
}
