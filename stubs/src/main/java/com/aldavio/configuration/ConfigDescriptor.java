/* Stand-in for the trading platform's com.aldavio.configuration.ConfigDescriptor: only the members the Deployment Manager calls. */
package com.aldavio.configuration;

import java.io.Serializable;
import java.util.List;

/**
 * A plug-in's contribution of config descriptions; registered with
 * ConfigManagerFactory.registerConfigDescriptor.
 */
public interface ConfigDescriptor extends Serializable {

    List<ConfigDescription> getConfigDescriptions();
}
