package com.aldavio.deployment.manager;

import com.indigo.utils.Log;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.service.DeploymentManagmentServiceProxy;
import com.aldavio.deployment.service.ServerSideDeploymentManagementService;
import com.aldavio.deployment.utils.WorkspaceObjectUtil;

import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Manager class for handling operations on /algorithms directory
 */
public class AlgorithmManager extends FileSystemDeployableManager {

    /**
     * RMI Service for remote calls
     */
    private ServerSideDeploymentManagementService service = null;

    /**
     * Initializes the manager
     * @param deployable instance of the deployable
     */
    public AlgorithmManager(Deployable deployable){
        super(deployable);
    }

    /**
     * Interface method implementation - not used
     * @param object workspace object
     */
    @Override
    public void addCustomAttributes(WorkspaceObject object) {}

    /**
     * Interface method override - lists the files recursively
     * and also includes all the inner classes in the .java object if export is enabled
     * @param userID user
     * @param object workspace object
     * @param filter file filter for filtering the files
     * @return files recursively in specified folder
     * @throws java.io.IOException throws exception in case of errors e.g. RMI connection
     */
    @Override
    public WorkspaceObject[] listFilesRecursively(String userID, WorkspaceObject object, FilenameFilter filter) throws IOException{
        WorkspaceObject[] objs = super.listFilesRecursively(userID, object, filter);

        List<WorkspaceObject> objects = new ArrayList<WorkspaceObject>();
        boolean isAlreadyExported = false;

        /**
         * If no objects are listed, check if the selected object is a valid java class file
         */
        if((objs == null || objs.length == 0) && object.getPath().endsWith(".java")){
            objects.add(object);
            isAlreadyExported = true;
        }

        try{
            /**
             * Filter out only the valid java class files from the list of listed files/folders
             */
            WorkspaceObject[] javaAndFolderObjects = WorkspaceObjectUtil.filterClasses(objs);
            objects.addAll(Arrays.asList(javaAndFolderObjects));

            /**
             * find all valid java class files and export clients if file export enable
             */
            if(getManagementService().isFileExportSupported()){
                return getExportedObjects(objects, isAlreadyExported);
            }

        }catch (IOException e){
            throw e;
        }catch (Exception e){
            Log.error("AlgorithmManager", "listFilesRecursively", e.getMessage());
        }

        return objects.toArray(new WorkspaceObject[0]);
    }

    /**
     * Interface method override - copies the .java & its corresponding client class files from source to destination users
     * @param srcUser source user
     * @param destUsers destination users
     * @param srcObject workspace object
     * @param copyDependecies passed on to the copy of each file
     * @return result object - success & exception map
     * @throws java.io.IOException throws exception in case of errors e.g. RMI connection
     */
    @Override
    public ResultObject copy(String srcUser, List<String> destUsers, WorkspaceObject srcObject, boolean copyDependecies) throws IOException {

        ResultObject resultObject = null;
        ResultObject masterResultObject = new ResultObject();

        List<WorkspaceObject> objects = new ArrayList<WorkspaceObject>();

        // client java/class
        List<WorkspaceObject> classObjects = getClassObjects(srcObject);
        if(classObjects != null) objects.addAll(classObjects);

        objects.add(srcObject);

        for (WorkspaceObject obj : objects){
            resultObject = super.copy(srcUser, destUsers, obj, copyDependecies);
            if(resultObject != null) masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
        }

        return masterResultObject;
    }

    /**
     * Interface method override -
     *  deletes the .java & it's corresponding Client Java and Class file
     * @param userID user for deleting
     * @param srcObject workspace object
     * @param deleteDependencies passed on to the delete of each file
     * @return result object - success & exceptions
     * @throws java.io.IOException throws exception in case of errors e.g. RMI connection
     */
    @Override
    public ResultObject delete(String userID, WorkspaceObject srcObject, boolean deleteDependencies) throws IOException {

        ResultObject resultObject = null;
        ResultObject masterResultObject = new ResultObject();

        List<WorkspaceObject> objects = new ArrayList<WorkspaceObject>();
        // client java/class
        List<WorkspaceObject> classObjects = getClassObjects(srcObject);
        if(classObjects != null) objects.addAll(classObjects);

        objects.add(srcObject);

        for (WorkspaceObject obj : objects){
            resultObject = super.delete(userID, obj, deleteDependencies);
            if(resultObject != null) masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
        }

        return masterResultObject;
    }

    /**
     * Returns .java file and it's matching client file if export is enabled
     * @param objects list of workspace objects
     * @param isAlreadyExported if file is already exported
     * @return workspace objects matching exported objects if export enabled
     */
    private WorkspaceObject[] getExportedObjects(List<WorkspaceObject> objects, boolean isAlreadyExported){

        List<WorkspaceObject> javaAndClassObjs = new ArrayList<WorkspaceObject>();
        for(WorkspaceObject srcObject : objects){
            // client java/class
            List<WorkspaceObject> classObjects = getClassObjects(srcObject);
            if(classObjects != null) javaAndClassObjs.addAll(classObjects);

            if(isAlreadyExported) continue;

            javaAndClassObjs.add(srcObject);
        }

        return javaAndClassObjs.toArray(new WorkspaceObject[0]);
    }

    /**
     * Returns Client java & class files
     * stored on the object under the attribute named by its WRAPPERNAME attribute
     * @param srcObject java class file
     * @return client java & class files if folder contains any
     */
    private List<WorkspaceObject> getClassObjects(WorkspaceObject srcObject){
        String actualFilePath = (String)srcObject.getAttribute(WorkspaceObject.DefaultAttributes.WRAPPERNAME);
        List<WorkspaceObject> classObjects = (List<WorkspaceObject>)srcObject.getAttribute(actualFilePath);
        return classObjects;
    }

    /**
     * Returns the ServerSideDeploymentManagementService for checking is file export is supported
     * @return ServerSideDeploymentManagement remote service on server
     * @throws java.io.IOException throws exception in case of error in connecting to server in RMI
     */
    private ServerSideDeploymentManagementService getManagementService() throws IOException {
        if(service == null){
            try{
                service = (ServerSideDeploymentManagementService) DeploymentManagmentServiceProxy.getManagmentService();
            }catch (Exception ex){
                Log.error(getClass().getName(), "getManagementService", "Cannot get Management Service ", ex);
                throw new IOException(ex.getMessage());
            }
        }

        return service;
    }
}
