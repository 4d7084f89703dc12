/* Stand-in for the trading platform's com.aldavio.library.object.AbstractKeyedObject: only the members the
   Deployment Manager calls. */
package com.aldavio.library.object;

import java.io.Serializable;

/**
 * An object identified by its key: two objects of the same class are equal when their keys are equal.
 */
public abstract class AbstractKeyedObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public AbstractKeyedObject() {
    }

    public abstract Object getKey();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Object key = getKey();
        Object otherKey = ((AbstractKeyedObject) o).getKey();
        return key == null ? otherKey == null : key.equals(otherKey);
    }

    @Override
    public int hashCode() {
        Object key = getKey();
        return key == null ? 0 : key.hashCode();
    }
}
