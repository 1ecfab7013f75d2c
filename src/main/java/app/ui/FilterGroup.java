package app.ui;

import java.util.List;

/**
 * Value pair of a label and a list of options, with equality and hashing over both fields.
 */
public final class FilterGroup {
    public final String label;
    public final Object options;

    public FilterGroup(String label, List options) {
        this.label = label;
        this.options = options;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FilterGroup)) {
            return false;
        }
        FilterGroup filterGroup = (FilterGroup) other;
        // Neither field is checked for null first, so a null label or options makes equals throw
        // NullPointerException.
        return this.label.equals(filterGroup.label) && this.options.equals(filterGroup.options);
    }

    @Override
    public final int hashCode() {
        // Example: label "a" (hash 97) with an empty list (hash 1) gives 97*31+1=3008.
        return this.options.hashCode() + (this.label.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "FilterGroup(label=" + this.label + ", options=" + this.options + ")";
    }
}
