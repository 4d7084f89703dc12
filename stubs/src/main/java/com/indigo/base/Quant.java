/* Stand-in for the trading platform's com.indigo.base.Quant: only the members the Deployment Manager calls. */
package com.indigo.base;

/**
 * Comparisons of doubles that ignore differences below a small epsilon.
 */
public final class Quant {

    private static final double EPSILON = 1e-9;

    private Quant() {
    }

    /**
     * @return true when a is smaller than b by more than the epsilon
     */
    public static boolean less(double a, double b) {
        return b - a > EPSILON;
    }
}
