/* Stand-in for the trading platform's com.aldavio.library.util.OneToManyMap: only the members the Deployment
   Manager calls. */
package com.aldavio.library.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Map from a key to a set of values. Subclasses choose the backing map and the value sets through
 * createMap() and createSet().
 */
public class OneToManyMap<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<K, Set<V>> map;

    public OneToManyMap() {
    }

    protected Set<V> createSet() {
        return new HashSet<V>();
    }

    protected Map<K, Set<V>> createMap() {
        return new HashMap<K, Set<V>>();
    }

    private Map<K, Set<V>> map() {
        if (map == null) {
            map = createMap();
        }
        return map;
    }

    /**
     * Adds value to the set of key.
     */
    public void put(K key, V value) {
        Set<V> set = map().get(key);
        if (set == null) {
            set = createSet();
            map().put(key, set);
        }
        set.add(value);
    }

    /**
     * @return the values of key, or null when there are none
     */
    public Set<V> get(K key) {
        return map().get(key);
    }

    /**
     * Removes one value of key; a key left without values is removed.
     */
    public boolean remove(K key, V value) {
        Set<V> set = map().get(key);
        if (set == null) {
            return false;
        }
        boolean removed = set.remove(value);
        if (set.isEmpty()) {
            map().remove(key);
        }
        return removed;
    }

    /**
     * Removes key with all its values.
     */
    public Set<V> remove(K key) {
        return map().remove(key);
    }

    public void clear() {
        map().clear();
    }

    public boolean isEmpty() {
        return map().isEmpty();
    }

    public Set<K> keySet() {
        return map().keySet();
    }

    /**
     * @return the values of all keys in one collection
     */
    public Collection<V> values() {
        Collection<V> all = new ArrayList<V>();
        for (Set<V> set : map().values()) {
            all.addAll(set);
        }
        return all;
    }

    @Override
    public String toString() {
        return String.valueOf(map());
    }
}
