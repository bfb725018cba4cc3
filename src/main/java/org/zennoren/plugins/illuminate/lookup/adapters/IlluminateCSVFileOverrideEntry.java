package org.zennoren.plugins.illuminate.lookup.adapters;

/**
 * One override value of a CSV lookup table, for a key of a data adapter.
 */
public class IlluminateCSVFileOverrideEntry {

    private final String adapterId;
    private final String key;
    private final String value;

    private IlluminateCSVFileOverrideEntry(String adapterId, String key, String value) {
        this.adapterId = adapterId;
        this.key = key;
        this.value = value;
    }

    public static IlluminateCSVFileOverrideEntry create(String adapterId, String key, String value) {
        return new IlluminateCSVFileOverrideEntry(adapterId, key, value);
    }

    public String adapterId() {
        return adapterId;
    }

    public String key() {
        return key;
    }

    public String value() {
        return value;
    }
}
