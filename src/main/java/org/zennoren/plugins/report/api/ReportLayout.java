/*
 * JSON-mapped print settings in which either value may be missing. The accessors return Optional,
 * so callers choose the fallback; DEFAULT_ORIENTATION and DEFAULT_PAGESIZE are the defaults
 * offered.
 */
package org.zennoren.plugins.report.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

/**
 * How a report is printed: page orientation and page size, each left to the default when not given.
 */
public class ReportLayout {
    public static final Orientation DEFAULT_ORIENTATION = Orientation.PORTRAIT;
    public static final PageSize DEFAULT_PAGESIZE = PageSize.A4;

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    /** Page sizes in centimetres. */
    public enum PageSize {
        /**
         * The constructor takes height first, then width, for the page standing upright. For
         * example, A4 has height 29.7 and width 21.0.
         */
        A4(29.7, 21.0), LETTER(27.94, 21.59);

        private final double height;
        private final double width;

        PageSize(double height, double width) {
            this.height = height;
            this.width = width;
        }

        public double getHeight() {
            return height;
        }

        public double getWidth() {
            return width;
        }
    }

    private final Orientation orientation;
    private final PageSize pageSize;

    @JsonCreator
    public ReportLayout(@JsonProperty("orientation") Orientation orientation, @JsonProperty("page_size") PageSize pageSize) {
        this.orientation = orientation;
        this.pageSize = pageSize;
    }

    public static ReportLayout empty() {
        // Both fields are null, so both accessors return an empty Optional.
        return new ReportLayout(null, null);
    }

    @JsonProperty("orientation")
    public Optional<Orientation> orientation() {
        return Optional.ofNullable(orientation);
    }

    @JsonProperty("page_size")
    public Optional<PageSize> pageSize() {
        return Optional.ofNullable(pageSize);
    }
}
