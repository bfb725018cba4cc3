/*
 * Immutable value for a rule's detection section: a condition list, an optional timeframe, and a
 * map from search names to sets of SearchIdentifier. Instances are made only through the nested
 * Builder. The Builder checks that the required parts are present before it calls the private
 * constructor. toBuilder goes the other way: it seeds a new Builder from an existing value, so a
 * caller can change one field and rebuild. Equality and hashing cover all three fields, and
 * timeframe is the only one allowed to be null.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

final class AutoValue_Detection extends Detection {

    private final List<String> condition;

    @Nullable
    private final String timeframe;

    private final Map<String, Set<SearchIdentifier>> searches;

    private AutoValue_Detection(
            List<String> condition,
            @Nullable String timeframe,
            Map<String, Set<SearchIdentifier>> searches) {
        this.condition = condition;
        this.timeframe = timeframe;
        this.searches = searches;
    }

    @JsonProperty("condition")
    @Override
    public List<String> condition() {
        return condition;
    }

    @Nullable
    @JsonProperty("timeframe")
    @Override
    public String timeframe() {
        return timeframe;
    }

    @JsonProperty("searches")
    @Override
    public Map<String, Set<SearchIdentifier>> searches() {
        return searches;
    }

    @Override
    public String toString() {
        return "Detection{"
                + "condition=" + condition + ", "
                + "timeframe=" + timeframe + ", "
                + "searches=" + searches
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Detection) {
            Detection that = (Detection) o;
            // Accepts any Detection, not only this class, and compares it through its accessors,
            // so another subclass with equal parts counts as equal. Timeframe needs its own null
            // branch because it is the only optional field.
            return condition.equals(that.condition())
                 && (timeframe == null ? that.timeframe() == null : timeframe.equals(that.timeframe()))
                 && searches.equals(that.searches());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds each field in by multiplying the running value by 1000003 and XOR-ing in that
        // field's hash, in the same order equals compares them. A null timeframe contributes 0.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= condition.hashCode();
        h$ *= 1000003;
        h$ ^= (timeframe == null) ? 0 : timeframe.hashCode();
        h$ *= 1000003;
        h$ ^= searches.hashCode();
        return h$;
    }

    @Override
    public Detection.Builder toBuilder() {
        return new AutoValue_Detection.Builder(this);
    }

    static final class Builder extends Detection.Builder {
        private List<String> condition;
        private String timeframe;
        private Map<String, Set<SearchIdentifier>> searches;
        Builder() {
        }
        /**
         * Seeds the builder from an existing value's accessors, so build() succeeds without
         * setting anything again. The list and map are taken as the accessors return them.
         */
        private Builder(Detection source) {
            this.condition = source.condition();
            this.timeframe = source.timeframe();
            this.searches = source.searches();
        }
        @Override
        public Detection.Builder condition(List<String> condition) {
            // Rejecting null here gives an immediate error naming the property. build() separately
            // catches the case where this setter was never called.
            if (condition == null) {
                throw new NullPointerException("Null condition");
            }
            this.condition = condition;
            return this;
        }
        @Override
        public Detection.Builder timeframe(String timeframe) {
            // No null check, since timeframe is optional and may stay null through build().
            this.timeframe = timeframe;
            return this;
        }
        @Override
        public Detection.Builder searches(Map<String, Set<SearchIdentifier>> searches) {
            if (searches == null) {
                throw new NullPointerException("Null searches");
            }
            this.searches = searches;
            return this;
        }
        @Override
        public Detection build() {
            // Collects the name of every unset required property, so one exception reports all
            // gaps at once. With neither condition nor searches set, the message ends in "
            // condition searches".
            String missing = "";
            if (this.condition == null) {
                missing += " condition";
            }
            if (this.searches == null) {
                missing += " searches";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_Detection(
                    this.condition,
                    this.timeframe,
                    this.searches);
        }
    }

}
