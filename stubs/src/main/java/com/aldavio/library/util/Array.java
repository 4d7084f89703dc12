/* Stand-in for the trading platform's com.aldavio.library.util.Array: only the members the Deployment Manager
   calls. */
package com.aldavio.library.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Immutable array usable as a map key: equal when the elements are equal.
 */
public class Array implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object[] elements;

    public Array(Object[] elements) {
        this.elements = elements.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Array && Arrays.equals(elements, ((Array) o).elements);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(elements);
    }

    @Override
    public String toString() {
        return Arrays.toString(elements);
    }
}
