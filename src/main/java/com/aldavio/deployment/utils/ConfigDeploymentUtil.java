/*
 * Helpers for deployment config: they drop child settings that match the global values, strip the
 * EFFECTIVE_CONFIG attribute, and turn workspace paths into a type/name pair. getNameType splits a
 * workspace path into a decoded type and name. getKey turns such a pair into a lookup key string.
 */
package com.aldavio.deployment.utils;

import com.indigo.utils.Log;
import com.aldavio.configuration.Config;
import com.aldavio.deployment.data.ConfigNameType;
import com.aldavio.deployment.data.WorkspaceObject;

import java.io.IOException;

import org.apache.commons.lang.ObjectUtils;

public class ConfigDeploymentUtil
{

    /**
     * Mutates configToUpdate in place and returns it. A child is removed when the global config
     * has a child with the same key and an equal value, which leaves only the real overrides.
     * ObjectUtils.equals treats two nulls as equal. The loop runs over the global children, so
     * removing from configToUpdate does not disturb it.
     */
    public static Config getFilterdConfig(Config globalConfigInDatabase, Config configToUpdate) throws IOException
    {
        if(globalConfigInDatabase == null|| configToUpdate==null) {
            throw new IOException("globalConfigInDatabase or configToUpdate cannot be null");
        }
        Config childConfig = null;
        for(Config globalChildConfig : globalConfigInDatabase.getChildren()) {
            childConfig = configToUpdate.getChild(globalChildConfig.getKey());
            if(childConfig!=null && ObjectUtils.equals(childConfig.getValue(), globalChildConfig.getValue())) {
                configToUpdate.removeChild(childConfig);
            }
        }
        
        return configToUpdate;
    }
    
    public static Config removeEffectiveConfigAttribute(Config config) throws IOException
    {
        if(config  == null)
            throw new IOException("config cannot be null");
        // Only the config itself and its direct children are cleared; grandchildren keep the
        // attribute.
        config.getAttributeMap( ).remove("EFFECTIVE_CONFIG");;
        for(Config chileConfig: config.getChildren( )) {
            chileConfig.getAttributeMap( ).remove("EFFECTIVE_CONFIG");
        }
        return config;
    }

    public static String getKey(ConfigNameType nameType)
    {
        String key = nameType.getType();
        String instanceName = nameType.getname();
        // Only names that start with '/' and differ from the type are appended. Type "T" with name
        // "/a" gives "T/a", while name "a" or "T" leaves "T".
        if(instanceName != null && instanceName.startsWith("/") && !key.equals(instanceName)) {
            key = key + instanceName;
        }
        return key;
        
    }
    public static ConfigNameType getNameType(WorkspaceObject object) throws IOException
    {
        if (object == null)
        {
            Log.error(ConfigDeploymentUtil.class.getName(),"getNameType","Error in getting name and type from WorkspaceObject "+object);
            throw new IOException("Error in getting name and type from WorkspaceObject " + object);
        }
        
        String filePath = object.getPath();
        // A leading '/' is forced so that split always yields an empty first element.
        if (!filePath.startsWith("/"))
        {
            filePath = "/" + filePath;
        }
        String[] pathParts = filePath.split("/");
        // Example: "a/b/c/n" becomes "/a/b/c/n" and splits to ["", "a", "b", "c", "n"]. The first
        // segment "a" is skipped, subType is "/b/c" and name is "n". Fewer than three parts, such
        // as "/a", leaves no name and is rejected. split drops trailing empty strings, so "/a/" is
        // rejected too.
        if (pathParts.length <= 2)
        {
            Log.error(ConfigDeploymentUtil.class.getName(),"getNameType","Invalid path in the WorkspaceObject "+object);
            throw new IOException("Invalid path in the WorkspaceObject " + object);
        }
        String subType = "";
        for (int i = 2; i < pathParts.length-1; i++)
        {
            subType = subType + "/" + pathParts[i];
        }

        String name = pathParts[pathParts.length - 1];
        
        String fullType = getType(subType);
        name = SpecialCharHandlerUtil.decodeSlashChars(name);
        return new ConfigNameType(fullType, name);
 
    }

    /**
     * Returns the subType with its encoded slash characters decoded.
     * 
     * @param subType
     * @return the decoded type
     */
    public static String getType(String subType)
    {
        return SpecialCharHandlerUtil.decodeSlashChars(subType);
    }


    
}
