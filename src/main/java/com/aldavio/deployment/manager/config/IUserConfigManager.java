/*
 * Contract that ConfigDeploymentManagerFactory hands out for reading a user's effective config,
 * listing a description's name-type pairs, checking existence, and creating, copying to other
 * users or removing a user's config.
 */
package com.aldavio.deployment.manager.config;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigDescription;
import com.aldavio.configuration.ConfigPath;
import com.aldavio.deployment.data.ConfigNameType;
import com.aldavio.deployment.data.ResultObject;

import java.io.IOException;
import java.util.List;

public interface IUserConfigManager {

    public abstract Config getUserEffectiveConfig(String userID, String key, String instanceName) throws Exception;
    
    public abstract Config getUserEffectiveConfig(String userID, ConfigNameType nameType) throws Exception;

    public abstract List<ConfigNameType> getConfigNameTypeList(String userID, ConfigDescription cd)
            throws IOException;
    
    public abstract boolean exists(String userID, ConfigNameType nameType) throws IOException;

    public abstract boolean createConfig(String userID, ConfigPath configPath, Config config) throws IOException;
    
    public abstract ResultObject duplicateConfig(String srcUser, List<String> destUsers, ConfigNameType nameType) throws IOException;

    public abstract boolean delete(String userID, ConfigNameType nameType) throws IOException;
    
    /**
     * Separate from exists: the global manager answers true from exists for any input but checks
     * for a stored user override here.
     */
    public boolean userInstanceExists(String userID, ConfigNameType nameType) throws IOException;

}
