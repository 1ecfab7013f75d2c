/*
 * LinkedHashMap capped at 64 entries whose lookup and removal methods accept only String keys. The
 * third constructor argument is LinkedHashMap's access-order flag: true makes each get move its
 * entry to the end, so the evicted eldest is the least recently used, while false keeps insertion
 * order.
 */
package app.apikey;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StringLruMap extends LinkedHashMap {
    public StringLruMap(int n, float f, boolean bl) {
        super(n, f, bl);
    }

    @Override
    public final Object remove(Object object) {
        // A null or non-String key returns null without touching the map, and the checks below
        // likewise give false or the supplied default.
        if (!(object instanceof String)) {
            return null;
        }
        return super.remove((String)object);
    }

    @Override
    public final boolean remove(Object object, Object object2) {
        if (!(object instanceof String)) {
            return false;
        }
        if (!(object2 instanceof String)) {
            return false;
        }
        return super.remove((String)object, (String)object2);
    }

    @Override
    public final boolean containsKey(Object object) {
        if (!(object instanceof String)) {
            return false;
        }
        return super.containsKey((String)object);
    }

    @Override
    public final boolean containsValue(Object object) {
        if (!(object instanceof String)) {
            return false;
        }
        return super.containsValue((String)object);
    }

    @Override
    public final Object get(Object object) {
        if (!(object instanceof String)) {
            return null;
        }
        return super.get((String)object);
    }

    @Override
    public final Object getOrDefault(Object object, Object object2) {
        if (!(object instanceof String)) {
            return object2;
        }
        return super.getOrDefault((String)object, (String)object2);
    }

    /**
     * Runs after each insertion: a 65th put makes the size 65, so the eldest entry is removed and
     * the size drops back to 64.
     */
    @Override
    public final boolean removeEldestEntry(Map.Entry entry) {
        return super.size() > 64;
    }
}
