/* Stand-in for the trading platform's com.aldavio.configuration.util.importexport.ConfigCollectionWrapper: only the members the Deployment Manager calls. */
package com.aldavio.configuration.util.importexport;

import com.aldavio.configuration.ExtendedConfig;
import com.aldavio.library.util.OneToManyMap;

/**
 * The configs read from an export file, by description key.
 */
public class ConfigCollectionWrapper {
    private final OneToManyMap<String, ExtendedConfig> allExtendedConfigsMap;

    ConfigCollectionWrapper(OneToManyMap<String, ExtendedConfig> allExtendedConfigsMap) {
        this.allExtendedConfigsMap = allExtendedConfigsMap;
    }

    public OneToManyMap<String, ExtendedConfig> getAllExtendedConfigsMap() {
        return allExtendedConfigsMap;
    }
}
