/*
 * Wraps a LinkedHashMap that keeps insertion order, either empty or copied from a MapSource's
 * entries.
 */
package app.core2;

import app.collections.MapBuilder;

import java.util.LinkedHashMap;

public final class MapHolder {
    public final LinkedHashMap map;

    public MapHolder() {
        this.map = new LinkedHashMap();
    }

    public MapHolder(MapSource source) {
        this.map = MapBuilder.copyOf(source.entries);
    }
}
