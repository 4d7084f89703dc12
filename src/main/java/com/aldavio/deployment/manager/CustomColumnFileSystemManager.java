package com.aldavio.deployment.manager;

import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.WorkspaceObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Manager class for handling custom columns
 */
public class CustomColumnFileSystemManager extends FileSystemDeployableManager{

    /**
     * initialize manager
     * @param deployable instance of the deployable
     */
    public CustomColumnFileSystemManager(Deployable deployable){
        super(deployable);
    }

    /**
     * Copies custom column to the destination users
     * @param toUsers destination users
     * @param workspaceObjectToFileMap map containing workspace object wrapper and it's corresponding file in cache
     * @throws java.io.IOException throws exception if encountered in copying custom columns
     */
     public void copyCustomColumns(String[] toUsers, Map<WorkspaceObject, File> workspaceObjectToFileMap) throws IOException{
        for(String destUser : toUsers){
            for(Map.Entry<WorkspaceObject, File> entry : workspaceObjectToFileMap.entrySet()){
                create(destUser, entry.getKey(), entry.getValue());
            }
        }
    }
}
