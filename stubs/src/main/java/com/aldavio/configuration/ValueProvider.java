/* Stand-in for the trading platform's com.aldavio.configuration.ValueProvider: only the members the Deployment Manager calls. */
package com.aldavio.configuration;

import java.io.Serializable;
import java.util.List;

/**
 * Supplies the choices an editor offers for a property.
 */
public interface ValueProvider extends Serializable {

    List<?> getValue();

    /**
     * Whether the editor sorts the choices before showing them.
     */
    boolean isSortable();
}
