/* Stand-in for the trading platform's com.aldavio.configuration.IDefaultValueProvider: only the members the Deployment Manager calls. */
package com.aldavio.configuration;

/**
 * Builds the config the editor's "Restore defaults" puts back.
 */
public interface IDefaultValueProvider {

    Config getDefaultConfig() throws Exception;
}
