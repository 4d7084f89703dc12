package com.aldavio.deployment.gui.components;

/**
 * Single query for whether an object has dependencies; what counts as one is left to the
 * implementer.
 */
public interface IDependentObject {

    /**
     * Returns true, if the object has any dependency.
     * @return the boolean
     */
    boolean hasDependency();
}
