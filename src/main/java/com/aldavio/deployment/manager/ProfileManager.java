package com.aldavio.deployment.manager;

import com.indigo.utils.properties.ConfigUtil;
import com.aldavio.config.ConfigInfo;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.WorkspaceObject;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Class to represent the ProfileManager.
 */
public class ProfileManager extends GenericConfigDBDeployableManager
{
    /**
     * Constructor.
     * 
     * @param deployable the deployable to which it corresponds
     */
    public ProfileManager(Deployable deployable)
    {
        super(deployable);
    }

    /**
     * Overriding the config info , since its a specialised deployable.
     */
    @Override
    public ConfigInfo[] getConfigInfoArray(Connection conn, String userID)
        throws IOException
    {
        List<ConfigInfo> configInfoList = new ArrayList<ConfigInfo>();
        configInfoList.add(getConfigInfo("profile.OrderEntry", null, conn));
        configInfoList.add(getConfigInfo("OrderReplacePanel", null, conn));
        configInfoList.add(getConfigInfo("BasketExecutePanel", null, conn));
        return configInfoList.toArray(new ConfigInfo[configInfoList.size()]);
    }

    /**
     * Returns null; profiles are not loaded through this generic mechanism.
     */
    @Override
    public List<WorkspaceObject> loadWorkspaceObjects(Set<ConfigUtil.UserConfigBean> configList)
        throws IOException
    {
        return null;
    }
}
