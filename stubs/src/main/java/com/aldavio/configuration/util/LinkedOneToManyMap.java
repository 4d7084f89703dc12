/* Stand-in for the trading platform's com.aldavio.configuration.util.LinkedOneToManyMap: only the members the Deployment Manager calls. */
package com.aldavio.configuration.util;

import com.aldavio.library.util.OneToManyMap;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * OneToManyMap that keeps keys and values in insertion order.
 */
public class LinkedOneToManyMap<K, V> extends OneToManyMap<K, V> {
    private static final long serialVersionUID = 1L;

    public LinkedOneToManyMap() {
    }

    protected Set<V> createSet() {
        return new LinkedHashSet<V>();
    }

    protected Map<K, Set<V>> createMap() {
        return new LinkedHashMap<K, Set<V>>();
    }
}
