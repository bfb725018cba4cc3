// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.zennoren.plugins.views.search.views;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** The state of one query of a view: its widgets, the search types behind each widget, and the widget titles. */
public class ViewStateDTO {
    private final List<WidgetDTO> widgets;
    private final Map<String, Set<String>> widgetMapping;
    private final Titles titles;

    @JsonCreator
    public ViewStateDTO(@JsonProperty("widgets") List<WidgetDTO> widgets,
                        @JsonProperty("widget_mapping") Map<String, Set<String>> widgetMapping,
                        @JsonProperty("titles") Titles titles) {
        this.widgets = widgets == null ? List.of() : widgets;
        this.widgetMapping = widgetMapping == null ? Map.of() : widgetMapping;
        this.titles = titles == null ? new Titles(Map.of()) : titles;
    }

    @JsonProperty("widgets")
    public List<WidgetDTO> widgets() {
        return widgets;
    }

    @JsonProperty("widget_mapping")
    public Map<String, Set<String>> widgetMapping() {
        return widgetMapping;
    }

    @JsonProperty("titles")
    public Titles titles() {
        return titles;
    }

    /** The titles of a query's widgets, by widget id. */
    public static class Titles {
        private final Map<String, String> widgetTitles;

        @JsonCreator
        public Titles(@JsonProperty("widget") Map<String, String> widgetTitles) {
            this.widgetTitles = widgetTitles == null ? Map.of() : widgetTitles;
        }

        @JsonProperty("widget")
        public Map<String, String> widgetTitles() {
            return widgetTitles;
        }

        public Optional<String> widgetTitle(String widgetId) {
            return Optional.ofNullable(widgetTitles.get(widgetId));
        }
    }
}
