/* Stand-in for the trading platform's com.aldavio.configuration.IPropertyValidator: only the members the Deployment Manager calls. */
package com.aldavio.configuration;

import java.io.Serializable;

/**
 * Checks an edited property node; returns null when valid, otherwise the message to show.
 */
public interface IPropertyValidator extends Serializable {

    String validate(Config config);
}
