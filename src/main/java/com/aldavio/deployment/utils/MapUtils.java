package com.aldavio.deployment.utils;

import com.aldavio.library.util.Array;
import com.aldavio.library.util.Util;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>A (hopefully) helpful set of utilities for manipulating {@link Map Maps}.</p>
 *
 */
public class MapUtils {

    /**
     * <p>Encapsulates the result of the comparison of two maps.</p>
     *
     * <p>For an explanation of how these are defined, have a look at the
     * documentation for {@link MapUtils#difference(Map, Map)}.</p>
     */
    public static class DifferencesResult<K, V> {
        private final Map<K, V> presentOnlyInMapA;
        private final Map<K, V> presentOnlyInMapB;
        private final Map<K, V> valueDifferencesMap;
        private final Map<K, V> presentInBoth;
        private final Map<K, V> differences;

        /**
         * <p>Construct a new {@link DifferencesResult}.</p>
         *
         * @param presentOnlyInMapA {@link #entriesOnlyOnMapA()}
         * @param presentOnlyInMapB {@link #entriesOnlyOnMapB()}
         * @param presentInBoth {@link #entriesOnBoth()}
         * @param valueDifferencesMap {@link #entriesOnValueDifferencesMap()}
         * @param differences {@link #getDifferences()}
         */
        public DifferencesResult(final Map<K, V> presentOnlyInMapA,
                final Map<K, V> presentOnlyInMapB,
                final Map<K, V> presentInBoth,
                final Map<K, V> valueDifferencesMap,
                final Map<K,V> differences) {

            // The maps are stored as given, not copied. The getters return unmodifiable views of
            // these same maps.
            this.presentOnlyInMapA = presentOnlyInMapA;
            this.presentOnlyInMapB = presentOnlyInMapB;
            this.presentInBoth = presentInBoth;
            this.valueDifferencesMap = valueDifferencesMap;
            this.differences = differences;
        }

        /**
         * @return {@link Map} whose entries are those found in Map A,
         * whose keys are not present in Map B.
         *
         * @see MapUtils#difference(Map, Map)
         */
        public Map<K, V> entriesOnlyOnMapA() {
            return Collections.unmodifiableMap(this.presentOnlyInMapA);
        }

        /**
         * @return {@link Map} whose entries are those found in Map B,
         * whose keys are not present in Map A.
         *
         * @see MapUtils#difference(Map, Map)
         */
        public Map<K, V> entriesOnlyOnMapB() {
            return Collections.unmodifiableMap(this.presentOnlyInMapB);
        }

        /**
         * @return {@link Map} whose keys are present in both maps but whose
         * values differ, holding the values from Map A.
         *
         * @see MapUtils#difference(Map, Map)
         */
        public Map<K, V> entriesOnValueDifferencesMap() {
            return Collections.unmodifiableMap(this.valueDifferencesMap);
        }

        /**
         * @return {@link Map} whose entries are those found in both Map A and Map B.
         *
         * @see MapUtils#difference(Map, Map)
         */
        public Map<K, V> entriesOnBoth() {
            return Collections.unmodifiableMap(this.presentInBoth);
        }

        /**
         * @return {@link Map} whose entries are those in Map A but not
         * Map B, followed by those in Map B but not Map A, followed by
         * those whose values differ (with the value from Map A).
         *
         * @see MapUtils#difference(Map, Map)
         */
        public Map<K, V> getDifferences() {
            return Collections.unmodifiableMap(this.differences);
        }

        @Override
        public String toString() {
            final StringBuilder out = new StringBuilder();
            out.append("presentOnlyInMapA : "+presentOnlyInMapA+"\n");
            out.append("presentOnlyInMapB : "+presentOnlyInMapB+"\n");
            out.append("valueDifferencesMap : "+valueDifferencesMap+"\n");
            out.append("presentInBoth : "+presentInBoth+"\n");
            out.append("differences : "+this.differences+"\n");
            return out.toString();
        }
    }

    /**
     * <p>Returns a {@link DifferencesResult} representing the differences
     * between two maps.</p>
     *
     * <p>There are three kinds of difference:</p>
     *
     * <ul>
     *   <li>Entries which are on Map A but not on Map B;</li>
     *   <li>Entries which are on Map B but not on Map A;</li>
     *   <li>Entries which are on both maps, and have the same keys,
     *       but where the values differ.</li>
     * </ul>
     *
     * @param mapA {@link Map}
     * @param mapB {@link Map}
     * @return {@link DifferencesResult}
     */
    public static <K, V> DifferencesResult<K, V> difference(final Map<K, V> mapA,
            final Map<K, V> mapB) {

        // Entries which are present on Map A but not on Map B.
        final Map<K,V> presentOnlyInMapA = new LinkedHashMap<K, V>();

        // The entries on Map B, which we'll progressively remove any
        // entries from that are on Map A.
        final Map<K,V> presentOnlyInMapB = new LinkedHashMap<K, V>(mapB);

        // Every result map is a LinkedHashMap, so entries keep mapA's iteration order, or mapB's
        // for presentOnlyInMapB.
        final Map<K,V> presentInBoth = new LinkedHashMap<K, V>();
        final Map<K,V> valueDifferencesMap = new LinkedHashMap<K, V>();
        final Map<K,V> differences = new LinkedHashMap<K, V>();

        for (final Map.Entry<K, V> entry: mapA.entrySet()) {

            final K leftkey = entry.getKey();
            final V leftValue = entry.getValue();

            // Check whether this key is present on the right.
            if (mapB.containsKey(leftkey)) {
            	// Remove it if so.
                final V rightValue = presentOnlyInMapB.remove(leftkey);

                // Does the left value equal the right value?
                if (Util.equals(leftValue, rightValue)) {
                    // Yes, this thing isn't different at all.
                   presentInBoth.put(leftkey, leftValue);
                   continue;
                } else if(leftValue!=null && leftValue.equals(rightValue)){
                	continue;
                }

                // Nope, they are different.
				valueDifferencesMap.put(leftkey, leftValue);
            } else {
                // This key is not present on the right.
            	presentOnlyInMapA.put(leftkey, leftValue);
            }
        }

        // Collect every kind of difference into one map.
        differences.putAll(presentOnlyInMapA);
        // The three maps have disjoint keys, so putAll never overwrites. The order is A-only, then
        // B-only, then value differences.
        differences.putAll(presentOnlyInMapB);
        differences.putAll(valueDifferencesMap);

        return new DifferencesResult<K, V>(presentOnlyInMapA, presentOnlyInMapB,
                presentInBoth, valueDifferencesMap, differences);
    }

    public static <K,V> void main(String[] args) {
    	// Keys of a HashMap iterate in hash order, so presentInBoth and valueDifferencesMap can
    	// differ in order between runs.
    	Map map1 = new LinkedHashMap();
    	map1.put("T1", 11);
    	// A repeated put replaces the entry, so map1 holds two keys, T1=11 and T3=11. T2=155 is
    	// only in map2, so it ends up in presentOnlyInMapB and differences.
    	map1.put("T1", 11);
    	map1.put("T3", 11);
    	Map map2 = new LinkedHashMap();
    	map2.put("T1", 11);
    	map2.put("T2", 155);
    	map2.put("T3", 144);
    	DifferencesResult<K,V> diff = difference(map1, map2);
    	System.out.println("diff : "+diff);
    	Calendar cal1 = Calendar.getInstance();
        cal1.add(Calendar.HOUR, 11);
        cal1.add(Calendar.MINUTE,30);
        cal1.add(Calendar.SECOND, 0);
        cal1.add(Calendar.MILLISECOND, 0);

        Calendar cal2 = Calendar.getInstance();
        cal2.add(Calendar.HOUR, 11);
        cal2.add(Calendar.MINUTE,45);
        cal2.add(Calendar.SECOND, 0);
        cal2.add(Calendar.MILLISECOND, 0);

    	Map serverMap = new HashMap();
    	// Array keys must supply equals and hashCode for containsKey on the other map to find
    	// them.
    	serverMap.put(new Array(new Object[]{"Algorithm", "File1.java"}), cal1.getTime());
    	serverMap.put(new Array(new Object[]{"Algorithm", "File2.java"}), cal1.getTime());
    	serverMap.put(new Array(new Object[]{"Algorithm", "File3.java"}), cal1.getTime());

    	Map clientMap = new HashMap();
    	clientMap.put(new Array(new Object[]{"Algorithm", "File1.java"}), cal2.getTime());
    	clientMap.put(new Array(new Object[]{"Algorithm", "File2.java"}), cal2.getTime());

    	System.out.println("serverMap : " + serverMap);
    	System.out.println("clientMap : " + clientMap);
    	DifferencesResult<K,V> result = difference(serverMap, clientMap);

    	System.out.println("result : " + result);

    }
}
