package com.aldavio.deployment.manager;

import com.indigo.utils.properties.ConfigUtil;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.WorkspaceObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Manager class for handling user settings from db
 */
public class ConfigTableManager extends GenericConfigDBDeployableManager {

    /**
     * Initialize manager
     *
     * @param deployable instance of deployable
     */
    public ConfigTableManager(Deployable deployable) {
        super(deployable);
    }

    /**
     * Returns true if /user_settings/* and /user_settings/filtered/ column entries are to be considered as workspace objects
     * Returns false for /user_settings/layouts, /user_settings/view & /user_settings/<alg>/<inst>
     *
     * @param type type
     * @return true if the type is to be listed as workspace objects
     */
    @Override
    protected boolean isValidType(String type) {
        if (type.startsWith("layout") || ViewManager.viewTypeNameMap.containsKey(type)
                || type.contains("/") || type.equals("properties")
                || type.equals("SideBarData")){

            return false;
        }

        return true;
    }

    /**
     * Returns list of user_settings type & name combinations as workspace objects
     *
     * @param configList configs list
     * @return user settings as list of workspace objects
     * @throws java.io.IOException throws exception in case of errors
     */
    @Override
    public List<WorkspaceObject> loadWorkspaceObjects(Set<ConfigUtil.UserConfigBean> configList) throws IOException {
        List<WorkspaceObject> userSettingsObjects = new ArrayList<WorkspaceObject>();
        Set<String> userSettingsTypes = new HashSet<String>();
        for(ConfigUtil.UserConfigBean bean : configList){
            String type = bean.getType();
            String name = bean.getName();

            /**
             * Exclude special column entries from the db - check isValidType()
             */
            if(!isValidType(type)) continue;
            if(!userSettingsTypes.contains(type)){
                userSettingsTypes.add(type);
                userSettingsObjects.add(getFolderWorkspaceObject(type));
            }
            WorkspaceObject workspaceObject = getWorkspaceObject(type, name);
            userSettingsObjects.add(workspaceObject);

        }

        return userSettingsObjects;

    }

}
