package com.aldavio.deployment.utils;

import com.indigo.utils.properties.ConfigUtil;
import com.indigo.utils.properties.IConfigUtil;

import java.sql.SQLException;

/**
 * A util class to get configutil, created lazily on first use.
 *
 */
public class DMTConfigUtil
{

    private static volatile IConfigUtil configutil= null;
    
    /**
     * 
     * @return the default ConfigUtil instance.
     * @throws SQLException
     */
    public static IConfigUtil getConfigUtil() throws SQLException {
        // The second check inside the lock keeps a thread that waited on the lock from replacing
        // an instance another thread has already set. If getDefaultInstance throws, the field
        // stays null and the next call retries.
        if(configutil == null) {
            synchronized(DMTConfigUtil.class) {
                if(configutil == null) {
                    configutil = ConfigUtil.getDefaultInstance();
                }
            }
        }
        return configutil;
    }
    
    
    
}
