package com.aldavio.deployment.utils;

import com.indigo.utils.Log;
import com.indigo.utils.StringUtils;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject.DefaultAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for mapping the deployable object to the actual object in SFS
 * 
 *
 */
public class WorkspaceObjectUtil {

    private WorkspaceObjectUtil() {
    }

    /**
     * Translates the path of the file or folder from the deployable Id to deployment Id
     * 
     * @param deployable the target deployable
     * @param workspaceObject the deployable file
     * @return the WorkspaceObject with translated path
     */
    public static WorkspaceObject translateDeployableToActual(Deployable deployable, WorkspaceObject workspaceObject) {
        // Precondition: the path must start with "/" followed by the deployable name, as produced
        // by getRootObjectPath. Example: "/App/src/A.java" with name "App" cuts at index 4 and
        // leaves "/src/A.java".
        String originalPath = workspaceObject.getPath();
        originalPath = originalPath.substring(deployable.getName().length() + 1);

        // Normalised to forward slashes, one leading slash and no trailing slash, so joining it
        // with the remainder gives exactly one separator. Example: "deploy\target\" becomes
        // "/deploy/target", giving "/deploy/target/src/A.java".
        String deployablePath = deployable.getPath();
        deployablePath = deployablePath.replace("\\", "/");
        if (deployablePath.endsWith("/")) {
            deployablePath = deployablePath.substring(0, deployablePath.length() - 1);
        }

        if (!deployablePath.startsWith("/")) {
            deployablePath = "/" + deployablePath;
        }

        WorkspaceObject translatedObject = new WorkspaceObject(deployablePath + originalPath);
        // Attributes and display attributes are carried over from the source object. Only the path
        // changes.
        translatedObject.setAttributeMap(workspaceObject.getAttributeMap());
        translatedObject.setDisplayAttributes(workspaceObject.getDisplayAttributes());
        return translatedObject;
    }

    /**
     * Translates the path of the file or folder to handle special characters in path.
     * 
     * @param workspaceObject the deployable file
     * @return the WorkspaceObject with translated path
     */
    public static WorkspaceObject translateSpecialCharPath(WorkspaceObject workspaceObject) {
        // The encoded path replaces the original; attributes are carried over unchanged.
        String filePath = SpecialCharHandlerUtil.encodeSpecialChars(workspaceObject.getPath());
        WorkspaceObject translatedObject = new WorkspaceObject(filePath);
        translatedObject.setAttributeMap(workspaceObject.getAttributeMap());
        translatedObject.setDisplayAttributes(workspaceObject.getDisplayAttributes());
        return translatedObject;
    }

    /**
     * Translates the path of the file or folder from the deployment Id to deployable Id
     * 
     * @param deployable the target deployable
     * @param workspaceObject the deployable file
     * @return the WorkspaceObject with translated path
     */
    public static WorkspaceObject translateActualToDeployable(Deployable deployable, WorkspaceObject workspaceObject) {
        // Inverse of translateDeployableToActual. Precondition: the path must start with the
        // normalised deployable path, or substring throws. Example: "/deploy/target/src/A.java"
        // becomes "/App/src/A.java".
        String originalPath = workspaceObject.getPath();
        String deployablePath = deployable.getPath();
        deployablePath = deployablePath.replace("\\", "/");
        if (deployablePath.endsWith("/")) {
            deployablePath = deployablePath.substring(0, deployablePath.length() - 1);
        }

        if (!deployablePath.startsWith("/")) {
            deployablePath = "/" + deployablePath;
        }

        originalPath = originalPath.substring(deployablePath.length());

        WorkspaceObject translatedObject = new WorkspaceObject(getRootObjectPath(deployable) + originalPath);
        translatedObject.setAttributeMap(workspaceObject.getAttributeMap());
        translatedObject.setDisplayAttributes(workspaceObject.getDisplayAttributes());
        return translatedObject;
    }

    /**
     * Method to get the root object path of the browsing workspace
     * @param deployable the root deployable
     * @return the root object path
     */
    private static String getRootObjectPath(Deployable deployable) {
        return "/" + deployable.getName();
    }

    /**
     * Translates the path of the files or folders from the deployable Id to deployment Id
     * 
     * @param deployable the target deployable
     * @param objects array of deployable files
     * @return the WorkspaceObjects after translating the object to actual object
     */
    public static WorkspaceObject[] translateAllToActual(Deployable deployable, WorkspaceObject[] objects) {
        // A null or empty input is returned as the same reference, not as a new array.
        if (objects == null || objects.length == 0) {
            return objects;
        }

        WorkspaceObject[] newObjects = new WorkspaceObject[objects.length];
        for (int i = 0; i < objects.length; i++) {
            newObjects[i] = translateDeployableToActual(deployable, objects[i]);
        }
        return newObjects;
    }

    /**
     * Translates the path of the files or folders from the deployment Id to deployable Id
     * 
     * @param deployable the target deployable
     * @param objects array of actual files
     * @return the WorkspaceObjects after translating the object to deployable object
     */
    public static WorkspaceObject[] translateAllToDeployable(Deployable deployable, WorkspaceObject[] objects) {
        // A null or empty input is returned as the same reference, not as a new array.
        if (objects == null || objects.length == 0) {
            return objects;
        }

        WorkspaceObject[] newObjects = new WorkspaceObject[objects.length];
        for (int i = 0; i < objects.length; i++) {
            newObjects[i] = translateActualToDeployable(deployable, objects[i]);
        }
        return newObjects;
    }

    /**
     * Filters out the class file from the object list.This method iterates the workspace
     * files and filters the class files and java files. Class files are set as an attribute
     * of the java object file as list. This way any number of class files are created for
     * the same java file is handled. All the filtered QoX objects (Folders + Java Files)
     * with updated attributes are sent to caller.
     * 
     * @param objs
     * @return filtered QoX objects
     */
    public static WorkspaceObject[] filterClasses(WorkspaceObject[] objs) {
        List<WorkspaceObject> folderAndJavaObjects = new ArrayList<WorkspaceObject>();
        Map<String, List<WorkspaceObject>> classObjectsMap = new HashMap<String, List<WorkspaceObject>>();

        try {
            // A null array throws here. The catch below logs it and an empty array is returned.
            for (WorkspaceObject obj : objs) {
                String parentPath = obj.getParentPath();
                String filePath = obj.getPath();
                String displayName = (String) obj.getAttribute(DefaultAttributes.NAME);
                // Entries without a display name are dropped from the result.
                if (StringUtils.isNullOrEmpty(displayName)) {
                    continue;
                }
                String[] nameParts = displayName.split("\\.");
                // A name with no dot is treated as a folder and kept as is.
                if (nameParts.length == 1) {
                    folderAndJavaObjects.add(obj);
                } else {
                    // names containing $ (e.g. inner class files) map to the part before the first $
                    if (displayName.contains("$")) {
                        nameParts = displayName.split("\\$");
                    }
                    // Both "Foo.java" and "Foo$Inner.class" reduce to "Foo", so the key is
                    // parentPath + "/Foo".
                    String actualFileName = nameParts[0];
                    String actualFilePath = parentPath + "/" + actualFileName;
                    if (filePath.endsWith(".java")) {
                        // add java objects to this list
                        folderAndJavaObjects.add(obj);

                        // The key is stored so the class files grouped under this java file can be
                        // found again.
                        obj.addAttribute(DefaultAttributes.WRAPPERNAME, actualFilePath);
                        Map<String, Object> attributeMap = obj.getAttributeMap();
                        if (attributeMap != null) {
                            // set all the class files in the array and set to attributes of
                            // java file
                            List<WorkspaceObject> classObjects = classObjectsMap.get(actualFilePath);
                            // The list is shared between the map and the java file's attributes.
                            // Class files that come after the java file in the array still land in
                            // the same list, so input order does not matter.
                            if (classObjects == null) {
                                classObjects = new ArrayList<WorkspaceObject>();
                                classObjectsMap.put(actualFilePath, classObjects);
                            }
                            attributeMap.put(actualFilePath, classObjects);
                        }

                        // Must run after the key is computed, because it overwrites NAME with
                        // "Foo".
                        overRideDisplayAttribute(obj);

                    } else if (filePath.contains(".class")) {
                        List<WorkspaceObject> classObjects = classObjectsMap.get(actualFilePath);
                        if (classObjects == null) {
                            classObjects = new ArrayList<WorkspaceObject>();
                            classObjectsMap.put(actualFilePath, classObjects);
                        }
                        classObjects.add(obj);
                    }
                }
            }
        } catch (Exception e) {
            Log.error("WorkspaceObjectUtil", "filterClasses", e.getMessage());
        }
        return folderAndJavaObjects.toArray(new WorkspaceObject[0]);
    }

    /**
     * This method overrides the display attribute of WorkspaceObject to show only the java
     * file name. This is for second browsing workspace
     * 
     * @param object The object whose display attribute needs to be change.
     */
    private static void overRideDisplayAttribute(WorkspaceObject object) {
        String displayName = (String) object.getAttribute(DefaultAttributes.NAME);
        if (StringUtils.isNullOrEmpty(displayName)) {
            return;
        }
        String[] nameParts = displayName.split("\\.");
        String actualFileName = nameParts[0];
        object.addAttribute(DefaultAttributes.NAME, actualFileName);
    }
}
