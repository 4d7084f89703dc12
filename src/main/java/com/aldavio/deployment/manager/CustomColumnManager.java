/*
 * Keeps users' custom column definitions in step across two stores: an Oracle database, reached
 * through deployment_pkg stored procedures, and per-user java source and class files handled by
 * CustomColumnFileSystemManager. Imports, deletes and copies happen in two phases. Per-object
 * calls (create, delete on a column path, duplicateConfigs) only queue work in instance lists and
 * maps. The matching bulk method then sends the whole batch to the database in one array-valued
 * call, writes, copies or deletes the files, and clears the queues. Listing methods turn cursor
 * rows into WorkspaceObjects whose attributes mirror the table columns, grouped under folder
 * objects named by the CLASSNAME part before its first dot. Stored names that differ from incoming
 * ones are recorded by exists, used by createCustomColumnObject and repaired on disk by
 * handleCaseSensitiveColumns.
 */
package com.aldavio.deployment.manager;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.SimpleRemoteInputStream;
import com.indigo.neuron.data.AbstractAccessMethod;
import com.indigo.neuron.data.AccessMethodUtilities;
import com.indigo.neuron.gui.CustomColumnPanel;
import com.indigo.utils.Log;
import com.indigo.utils.customcolumn.CustomColumnBean;
import com.indigo.utils.customcolumn.CustomColumnSourceIO;
import com.indigo.utils.customcolumn.CustomColumnUtil;
import com.indigo.utils.customcolumn.GroupFormulaUtil;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.deployment.data.CaseSensitiveCCObject;
import com.aldavio.deployment.data.CustomColumnCopyObj;
import com.aldavio.deployment.data.CustomColumnDeleteObj;
import com.aldavio.deployment.data.CustomColumnImportObj;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserCustomColumnBean;
import com.aldavio.deployment.data.UserDeployableKey;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.service.DeploymentManagmentServiceProxy;
import com.aldavio.deployment.service.ServerSideDeploymentManagementService;
import com.aldavio.deployment.utils.DeploymentUtils;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.deployment.utils.IOUtils;
import com.aldavio.deployment.utils.WorkspaceObjectUtil;
import com.aldavio.library.util.StringUtils;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CLOB;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Callers pair calls. Use create for each imported entry, then bulkSaveOfWorkspaceObjects. Use a
 * single-column delete, then bulkDeleteOfWorkspaceObjects; the list form of delete does both. Use
 * duplicateConfigs, then bulkCopyOfWorkspaceObjects. The queues are plain instance fields, so a
 * batch must be queued and flushed on one manager before the next begins.
 */
public class CustomColumnManager extends DBDeployableManager implements
        IDeployableManager {

    /**
     * Handles the java and class files of columns under each user's area; every file-system step
     * in this class delegates path translation, copying and deleting to it.
     */
    protected CustomColumnFileSystemManager customcolumnFileSystemManager;
    private final static String customColumnJarName = PropertyFile
            .getInstance()
            .getString("IMMUTABLE_CUSTOMCOLUMN_JAR", "customcolumns.jar");

    /**
     * Column objects with four-segment paths are queued here by delete.
     * bulkDeleteOfWorkspaceObjects drains the list and clears it even on failure.
     */
    List<WorkspaceObject> deleteWorkspaceObjects = new ArrayList<WorkspaceObject>();

    /**
     * Objects queued by duplicateConfigs for bulkCopyOfWorkspaceObjects. That method sends one
     * database row per destination user and object, and clears this list in its finally block.
     */
    List<WorkspaceObject> copyWorkspaceObjects = new ArrayList<WorkspaceObject>();

    /**
     * Set to true in the finally block of getFileSystemWorkspaceObjects. listFilesRecursively
     * resets it before calling the superclass. If the flag became true during that call, the
     * whole-tree file-system listing is skipped so the same files are not listed twice.
     */
    boolean isAlreadyExported;

    /**
     * Source and class files that arrived in an export, keyed by their workspace object. When this
     * map is non-empty, saveCustomColumns copies these files instead of regenerating them from
     * beans, then clears it.
     */
    Map<WorkspaceObject, File> workspaceObjectToFileMap = new HashMap<WorkspaceObject, File>();

    /**
     * Beans decoded by create that wait for bulkSaveOfWorkspaceObjects. bulkSaveOfCustomColumns
     * clears the list whether or not the database call succeeds.
     */
    List<UserCustomColumnBean> beanList = new ArrayList<UserCustomColumnBean>();

    /**
     * Links each decoded bean to the workspace object it came from. saveCustomColumns uses it to
     * regenerate and compile files per bean when the export carried no files.
     */
    Map<UserCustomColumnBean, WorkspaceObject> beanToWorkspaceobjectMap = new HashMap<UserCustomColumnBean, WorkspaceObject>();

    /**
     * Fetched lazily and cached by getManagementService.
     */
    private ServerSideDeploymentManagementService service = null;

    public CustomColumnManager(Deployable deployable) {
        super(deployable);
        // The file-system helper is built for the same deployable, so database-side and file-side
        // paths share one deployable root.
        customcolumnFileSystemManager = new CustomColumnFileSystemManager(
                deployable);
    }

    public CustomColumnFileSystemManager getCustomColumnFileSystemManager() {
        return customcolumnFileSystemManager;
    }

    /**
     * Two kinds of content arrive here. Entries that DeploymentUtils marks as file-system objects
     * are only remembered with their file. Every other entry must be an XMLEncoder document
     * holding a UserCustomColumnBean, which is decoded and queued. Nothing touches the database or
     * the user's files until bulkSaveOfWorkspaceObjects runs.
     */
    @Override
    public boolean create(String userID, WorkspaceObject object,
            final File contentFile) throws IOException {
        boolean success = false;
        if (DeploymentUtils.isCustomcolumnFileSystemObject(object)) {
            workspaceObjectToFileMap.put(object, contentFile);
            return true;
        }
        XMLDecoder decoder = null;
        UserCustomColumnBean bean = null;
        try {
            // The structural check runs before XMLDecoder sees the file, because XMLDecoder can
            // construct any class and call any method named in its input. Only the bean class and
            // its property setters pass. The IOException thrown here is caught below and rethrown
            // as "Could not decode".
            if (!isPlainBeanXml(contentFile)) {
                throw new IOException("Unexpected content in " + contentFile);
            }
            // Errors raised inside XMLDecoder go to this listener and are logged, not thrown, so a
            // partly unreadable file can still yield a bean. Classes are resolved with this
            // class's loader.
            decoder = new XMLDecoder(new FileInputStream(contentFile), null,
                    new ExceptionListener() {
                        public void exceptionThrown(Exception e) {
                            Log.logException(5, "Failed decoding contentFile "
                                    + contentFile.getName(), e);
                        }
                    }, getClass().getClassLoader());
            // Only the first top-level object in the document is read and queued.
            bean = (UserCustomColumnBean) decoder.readObject();
            beanList.add(bean);
            beanToWorkspaceobjectMap.put(bean, object);
        } catch (Exception ex) {
            Log.error(getClass().getName(), "create",
                    "Could not decode " + contentFile, ex);
            throw new IOException("Could not decode " + contentFile);
        } finally {
            if (decoder != null)
                decoder.close();
        }
        return true;
    }

    /**
     * Accepts a document only if each element is one of java, object, void, string or char, and
     * its parent is the tag just before it in that list. So java sits at the root, object inside
     * java, void inside object, string inside void and char inside string. For example, java >
     * object class UserCustomColumnBean > void property formula > string x passes. A void with a
     * method attribute, an int value or another class name fails.
     */
    public static boolean isPlainBeanXml(File contentFile) throws Exception {
        List<String> tags = Arrays.asList("java", "object", "void", "string", "char");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // A DOCTYPE declaration makes parsing throw, so entity definitions never reach the element
        // walk below; the JDK's default parser recognizes this feature name.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        NodeList elements = factory.newDocumentBuilder().parse(contentFile)
                .getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            String tag = element.getTagName();
            int index = tags.indexOf(tag);
            Node parent = element.getParentNode();
            String parentTag = parent instanceof Element ? ((Element) parent).getTagName() : "";
            // Index 0 is java, whose parent must be the document node. The document node is not an
            // Element, so it maps to the empty string. For object (index 1) the parent must be
            // java, and so on down the list.
            if (index < 0 || !parentTag.equals(index > 0 ? tags.get(index - 1) : "")) {
                return false;
            }
            NamedNodeMap attributes = element.getAttributes();
            for (int j = 0; j < attributes.getLength(); j++) {
                String name = attributes.item(j).getNodeName();
                String value = attributes.item(j).getNodeValue();
                // Allowed attributes per tag: java may carry version, or class naming XMLDecoder
                // itself. object may carry only class naming UserCustomColumnBean, void only
                // property, and char only code. string may carry none at all.
                boolean allowed = ("java".equals(tag) && ("version".equals(name)
                        || ("class".equals(name) && XMLDecoder.class.getName().equals(value))))
                        || ("object".equals(tag) && "class".equals(name)
                                && UserCustomColumnBean.class.getName().equals(value))
                        || ("void".equals(tag) && "property".equals(name))
                        || ("char".equals(tag) && "code".equals(name));
                if (!allowed) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Merges the superclass listing (database rows) with the whole-tree file-system listing when
     * the management service supports file export. A null superclass result counts as empty, and
     * the returned array is never null.
     */
    @Override
    public WorkspaceObject[] listFilesRecursively(String userID,
            WorkspaceObject object, FilenameFilter filter) throws IOException {
        // Reset before super runs, so the check below reflects only getFileSystemWorkspaceObjects
        // calls made during that listing.
        isAlreadyExported = false;
        WorkspaceObject[] workspaceObjects = super.listFilesRecursively(
                userID, object, filter);
        List<WorkspaceObject> objs = new ArrayList<WorkspaceObject>();
        if (workspaceObjects != null) {
            objs.addAll(Arrays.asList(workspaceObjects));
        }
        if (isAlreadyExported)
            return objs.toArray(new WorkspaceObject[objs.size()]);
        // A failed service lookup throws IOException out of this method instead of returning the
        // database part alone.
        if (getManagementService().isFileExportSupported()) {
            Log.info(CustomColumnManager.class.getName(), "listFilesRecursively",
                    "Started fetching the CustomColumns from file system");
            WorkspaceObject[] customColFileSystemObjects = getCustomColumnFileSystemManager()
                    .listFilesRecursively(
                            userID,
                            object,
                            deployable.getFileNameFilter());
            if (customColFileSystemObjects != null) {
                objs.addAll(Arrays.asList(customColFileSystemObjects));
            }
        }
        return objs.toArray(new WorkspaceObject[objs.size()]);
    }

    /**
     * Lists the source and class files of one column. The short class name comes from CLASSNAME,
     * e.g. "Trade.MyCol" gives "MyCol". The search runs from the column's parent folder with
     * JavaAndClassFilter, which matches MyCol.java, MyCol.class and MyCol$1.class. Returns null
     * when CLASSNAME is empty, export is unsupported, or a non-IO error occurs.
     */
    @Override
    public WorkspaceObject[] getFileSystemWorkspaceObjects(String userID,
            WorkspaceObject object) throws IOException {
        String fullClassName = (String) object
                .getAttribute("CLASSNAME");
        if (StringUtils.nullOrEmpty(fullClassName)) {
            Log.info(CustomColumnManager.class.getName(),
                    "getFileSystemWorkspaceObjects",
                    "WorkspaceObject Attribute CLASSNAME is null");
            return null;
        }
        // CLASSNAME must contain a dot. A value without one makes str[1] throw
        // ArrayIndexOutOfBoundsException before the try block is entered.
        String[] str = fullClassName.split("\\.");
        String actualFileName = str[1];// filename of the java/class file of
        // custom columns
        WorkspaceObject folderObject = new WorkspaceObject(
                object.getParentPath());
        folderObject.setAttributeMap(object.getAttributeMap());
        try {
            if (!getManagementService().isFileExportSupported())
                return null;
            Log.info(CustomColumnManager.class.getName(),
                    "getFileSystemWorkspaceObjects",
                    "Started fetching the CustomColumns from file system for selected objects");
            WorkspaceObject[] customColFileSystemObjects = getCustomColumnFileSystemManager()
                    .listFilesRecursively(userID, folderObject,
                            new JavaAndClassFilter(actualFileName));
            return customColFileSystemObjects;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            Log.error(
                    CustomColumnManager.class.getName(),
                    "getFileSystemWorkspaceObjects",
                    "Error in fetching the Custom column java and class files , Reason   :"
                            + e.getMessage());
        } finally {
            // Runs on every exit, including the early null return when export is unsupported, so
            // listFilesRecursively skips its own file listing after any call here.
            isAlreadyExported = true;
        }
        return null;
    }

    /**
     * For each column, returns the column's source-file object followed by the class-file objects
     * found beside it for this user. The column objects themselves are not in the result. Class
     * files that cannot be listed simply contribute nothing.
     */
    public ResultObject getDependencies(String userID,
            List<WorkspaceObject> ccObjects) throws IOException {
        ResultObject resultObject = new ResultObject();
        List<WorkspaceObject> customColumnObjects = new ArrayList<WorkspaceObject>();
        for (WorkspaceObject object : ccObjects) {
            WorkspaceObject translatedObject = translateCustomColumn(object);
            customColumnObjects.add(translatedObject);
            for (WorkspaceObject customColumnClassObject : getCustomColumnClasses(
                    userID, translatedObject)) {
                customColumnObjects.add(customColumnClassObject);
            }
        }
        resultObject.setResult(customColumnObjects);
        return resultObject;
    }

    /**
     * Chooses the action by path depth. "/CustomColumns/Trade" splits into three parts, because
     * the leading slash yields an empty first part. That deletes every Trade column from the
     * database at once and removes the folder's files if present. "/CustomColumns/Trade/MyCol" has
     * four parts and is only queued for bulkDeleteOfWorkspaceObjects. Any other depth is rejected.
     */
    @Override
    public ResultObject delete(String userID, WorkspaceObject object,
            boolean deleteDependencies) throws IOException {
        Log.info(getClass().getName(), "delete", "Deleting " + object + " for "
                + userID);
        if (userID == null || object == null) {
            Log.error(getClass().getName(), "delete", "Invalid arguments  "
                    + object + " " + userID);
            throw new IOException("Invalid WorkspaceObject to be deleted "
                    + object);
        }
        String filePath[] = object.getPath().split("/");
        ResultObject masterResultObject = new ResultObject();
        if (filePath.length == 3) {
            try {
                // The database delete runs first, using the type pattern such as "Trade.%". If it
                // throws, the file step is skipped and the error goes into the result instead of
                // to the caller.
                deleteCustomColumnType(userID, filePath[2]);
                if (customColumnExists(userID, object)) {
                    ResultObject childRO = customcolumnFileSystemManager.delete(
                            userID, object, deleteDependencies);
                    masterResultObject.appendExceptionMap(childRO
                            .getExceptionMap());
                }
            } catch (IOException ex) {
                masterResultObject.addException(object, ex);
            }
        } else if (filePath.length == 4) {
            // Nothing is deleted yet. The queued object later needs IPTSDATA as a Long, and its
            // name, to build the bulk delete row.
            deleteWorkspaceObjects.add(object);
        } else {
            Log.error(getClass().getName(), "delete", "Invalid path in object "
                    + object);
            throw new IOException("Invalid path in object " + object);
        }
        return masterResultObject;
    }

    /**
     * Runs the inherited list delete, then flushes whatever column objects sit in
     * deleteWorkspaceObjects. Both exception maps are merged into the first result.
     */
    @Override
    public ResultObject delete(String userID, List<WorkspaceObject> objects,
            boolean deleteDependencies) throws IOException {
        ResultObject resultObject = super
                .delete(userID, objects, deleteDependencies);
        ResultObject childResultObject = bulkDeleteOfWorkspaceObjects(userID,
                deleteDependencies);
        resultObject.appendExceptionMap(childResultObject.getExceptionMap());
        return resultObject;
    }

    /**
     * Deletes all queued columns in one database call. Then, only where the source file exists for
     * this user, it removes the source file through the file-system manager and the class files
     * directly. A database failure stops before any file is touched, and it is returned in the
     * result, not thrown.
     */
    @Override
    public ResultObject bulkDeleteOfWorkspaceObjects(String userID,
            boolean deleteDependencies) {
        Log.info(getClass().getName(), "bulkDeleteOfWorkspaceObjects",
                "Deleting the custom columns for user" + userID);
        ResultObject masterResultObject = new ResultObject();
        List<CustomColumnDeleteObj> deleteObjList = new ArrayList<CustomColumnDeleteObj>();
        for (WorkspaceObject object : deleteWorkspaceObjects) {
            // IPTSDATA must be a Long, as createWorkspaceObject stores it; it is narrowed to int
            // for the database type.
            CustomColumnDeleteObj deleteObject = new CustomColumnDeleteObj(
                    userID, ((Long) object
                            .getAttribute("IPTSDATA"))
                            .intValue(), object.getName());
            deleteObjList.add(deleteObject);
        }
        try {
            bulkDeleteOfCustomColumns(deleteObjList);
            for (WorkspaceObject object : deleteWorkspaceObjects) {
                WorkspaceObject translatedObject = translateCustomColumn(object);
                if (customColumnExists(userID, translatedObject)) {
                    ResultObject childRO = customcolumnFileSystemManager
                            .delete(userID, translatedObject, deleteDependencies);
                    masterResultObject.appendExceptionMap(childRO
                            .getExceptionMap());
                    deleteClassFiles(WorkspaceObjectUtil
                            .translateDeployableToActual(deployable,
                                    translatedObject), userID);
                }
            }
        } catch (IOException e) {
            Log.error(getClass().getName(), "bulkDeleteOfWorkspaceObjects",
                    "Error in bulk delete of  Custom columns " + e.getMessage());
            masterResultObject.addException("Error in bulk delete of Custom columns", e);
        } finally {
            // The queue is cleared even after a failure, so columns that failed are not retried by
            // a later call.
            if (!CollectionUtils.isEmpty(deleteWorkspaceObjects)) {
                deleteWorkspaceObjects.clear();
            }
        }
        return masterResultObject;
    }

    /**
     * Runs after a bulk save or copy, once for each column recorded as existing under a name that
     * differs from the incoming one. Files written under the incoming name are deleted. The path
     * and attributes are rewritten to the stored name, files under the stored name are deleted,
     * and fresh source is generated and compiled from the bean. The record map is cleared even if
     * a step throws.
     */
    private void handleCaseSensitiveColumns() throws IOException {
        Map<String, CaseSensitiveCCObject> caseSensitiveCustomColumnsMap = DeploymentUtils
                .getCaseSensitiveCustomColumnsMap();
        try {
            for (CaseSensitiveCCObject ccObject : caseSensitiveCustomColumnsMap
                    .values()) {
                Log.notice(
                        CustomColumnManager.class.getName(),
                        "handleCaseSensitiveColumns",
                        "Copying/Importing custom column: "
                                + ccObject.getNewColumnName()
                                + " as: "
                                + ccObject.getOriginalColumnName()
                                + " since it already exists with different case.");
                WorkspaceObject wsObject = ccObject.getWsObject();
                deleteCustomcolumnJavaAndClassFiles(ccObject.getToUser(),
                        wsObject, false);
                String filePath = wsObject.getPath();
                // Only a trailing name is swapped. With path "/CustomColumns/Trade/mycol", new
                // name "mycol" and stored name "MyCol", the path becomes
                // "/CustomColumns/Trade/MyCol". A path that does not end in the new name keeps the
                // original object.
                if (filePath.endsWith(ccObject.getNewColumnName())) {
                    filePath = filePath.substring(0, filePath.length()
                            - ccObject.getNewColumnName().length())
                            + ccObject.getOriginalColumnName();
                    wsObject = new WorkspaceObject(filePath);
                    wsObject.setAttributeMap(ccObject.getWsObject().getAttributeMap());
                    wsObject.getAttributeMap().put(
                            "COLUMNNAME",
                            ccObject.getOriginalColumnName());
                    wsObject.getAttributeMap().put(
                            "CLASSNAME",
                            ccObject.getOriginalClassName());
                }
                deleteCustomcolumnJavaAndClassFiles(ccObject.getToUser(),
                        wsObject, false);
                // Uses the bean that createCustomColumnObject attached to the record. With a null
                // bean, the formula comes from the object's FORMULA attribute instead.
                saveCustomColumns(ccObject.getToUser(), ccObject.getBean(),
                        wsObject);
            }
        } finally {
            DeploymentUtils.clearCaseSensitiveCustomColumnsMap();
        }
    }

    /**
     * Removes one column's source file through the file-system manager, and its class files from
     * the same folder. Does nothing when the source file is absent for this user.
     */
    private void deleteCustomcolumnJavaAndClassFiles(String userID,
            WorkspaceObject object, boolean deleteDependencies) throws IOException {
        Log.notice(
                CustomColumnManager.class.getName(),
                "deleteCustomcolumnJavaAndClassFiles",
                "Deleting java and class files of custom column: "
                        + object.toString() + " for user: " + userID);
        WorkspaceObject translatedObject = translateCustomColumn(object);
        if (customColumnExists(userID, translatedObject)) {
            customcolumnFileSystemManager.delete(userID, translatedObject, deleteDependencies);
            deleteClassFiles(WorkspaceObjectUtil
                    .translateDeployableToActual(deployable,
                            translatedObject), userID);
        }
    }

    /**
     * Sends all delete rows as one Oracle array of CUSTOMCOLUMN_DEL_TYPE to
     * deployment_pkg.deletecustomcolumn. The rows, descriptor, array and call all share one
     * connection. Returns true or throws IOException; the statement and connection are closed
     * either way, and close errors are ignored.
     */
    public boolean bulkDeleteOfCustomColumns(
            List<CustomColumnDeleteObj> customColumnDeleteObjList)
            throws IOException {
        Log.info(getClass().getName(), "bulkDeleteOfCustomColumns",
                "Doing the bulk delete of custom columns ");
        CallableStatement cs = null;
        Connection conn = null;
        ArrayDescriptor customColumnDeleteObjArrayDescriptor = null;
        try {
            conn = getConnection();
            for (CustomColumnDeleteObj obj : customColumnDeleteObjList) {
                obj.setConnection(conn);
            }
            if (customColumnDeleteObjArrayDescriptor == null) {
                customColumnDeleteObjArrayDescriptor = ArrayDescriptor
                        .createDescriptor(
                                "CUSTOMCOLUMN_DEL_TYPE",
                                conn);
            }
            ARRAY customColumnDeleteObjArray = new ARRAY(
                    customColumnDeleteObjArrayDescriptor, conn,
                    customColumnDeleteObjList.toArray());
            cs = conn.prepareCall("begin deployment_pkg.deletecustomcolumn(?); end;");
            cs.setArray(1, customColumnDeleteObjArray);
            cs.execute();
        } catch (SQLException e) {
            Log.error(getClass().getName(), "bulkDeleteOfCustomColumns",
                    "Deleting Bulk Custom Columns " + e.getMessage());
            throw new IOException("Deleting Bulk Custom Columns " + e.getMessage());
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (Exception ex) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ex) {
                }
            }
        }
        return true;
    }

    /**
     * Exports a database column as an XMLEncoder document of a UserCustomColumnBean, the format
     * create decodes. The bean's fields are copied from the attributes of the column's translated
     * source-file object. File-system objects are streamed by the file-system manager instead.
     * IPTSDATA must be non-null, because its toString is called.
     */
    @Override
    public InputStream getInputStream(String userID, WorkspaceObject srcFileObject)
            throws IOException {
        if (DeploymentUtils.isCustomcolumnFileSystemObject(srcFileObject)) {
            return getCustomColumnFileSystemManager().getInputStream(userID, srcFileObject);
        }
        WorkspaceObject translatedObject = translateCustomColumn(srcFileObject);
        Map<String, Object> attributeMap = translatedObject.getAttributeMap();
        String compID = (String) attributeMap.get("COMPID");
        String subID = (String) attributeMap.get("SUBID");
        Long ptsDataType = (Long) attributeMap.get("IPTSDATA");
        String className = (String) attributeMap.get("CLASSNAME");
        String columnName = (String) attributeMap.get("COLUMNNAME");
        String columnNo = (String) attributeMap.get("COLUMNNO");
        String type = (String) attributeMap.get("TYPE");
        String formula = (String) attributeMap.get("FORMULA");
        String summable = (String) attributeMap.get("SUMMABLE");
        String decimalPlaces = (String) attributeMap
                .get("DECIMALPLACES");
        String prefix = (String) attributeMap.get("PREFIX");
        String fileSystemFormula = (String) attributeMap
                .get("FILESYSTEM_FOMULA");
        String toolTip = (String) attributeMap.get("TOOLTIP");
        String sumType = (String) attributeMap.get("SUMTYPE");
        String groupFormula = (String) attributeMap
                .get("GROUPFORMULA");
        String refColumn = (String) attributeMap.get("REFCOLUMN");
        String absValue = (String) attributeMap.get("ABSVALUE");
        UserCustomColumnBean bean = new UserCustomColumnBean();
        bean.setCompid(compID);
        bean.setSubid(subID);
        bean.setIptsdata(ptsDataType.toString());
        bean.setClassname(className);
        bean.setColumnName(columnName);
        bean.setColumnno(columnNo);
        bean.setType(type);
        bean.setFormula(formula);
        bean.setSummable(summable);
        bean.setDecimalplaces(decimalPlaces);
        bean.setPrefix(prefix);
        bean.setFilesystemFormula(fileSystemFormula);
        bean.setFilesystemFormula(fileSystemFormula);
        bean.setToolTip(toolTip);
        bean.setSumType(sumType);
        bean.setGroupFormula(groupFormula);
        bean.setRefColumn(refColumn);
        bean.setAbsValue(absValue);

        // Encoding runs on its own thread because writing and reading a piped stream pair on one
        // thread can block once the pipe buffer fills. The caller reads the returned stream while
        // the encoder writes.
        PipedOutputStream pipedOutputStream = new PipedOutputStream();
        PipedInputStream pipedInputStream = new PipedInputStream(pipedOutputStream);
        BufferedOutputStream bufferedOuputStream = new BufferedOutputStream(pipedOutputStream);
        final XMLEncoder encoder = new XMLEncoder(bufferedOuputStream);
        Runnable runner = new Runnable() {

            public void run() {
                try {
                    encoder.writeObject(bean);
                } finally {
                    if (encoder != null) {
                        // Closing the encoder flushes the buffered stream and closes the pipe,
                        // which gives the reader its end of stream.
                        encoder.close();
                    }
                }
            }
        };
        new Thread(runner).start();
        return pipedInputStream;
    }

    /**
     * Wraps the piped stream for RMIIO so a remote client can pull the XML.
     */
    @Override
    public RemoteInputStream getRMIIOInputStream(String userID, WorkspaceObject object)
            throws IOException {
        return new SimpleRemoteInputStream(getInputStream(userID, object));
    }

    /*
     * Master folder used to display list of files under the deployable
     * Workspace Object.
     */

    @Override
    public WorkspaceObject[] getAvailableTypes(String userID) throws IOException {
        Connection conn = null;
        CallableStatement cs = null;
        List<WorkspaceObject> customColWorkspaceObjects = null;
        try {
            conn = getConnection();
            cs = conn.prepareCall("begin ? :=  deployment_pkg.getcustomcolumndetails(?); end;");
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            cs.setString(2, userID);
            cs.execute();
            ResultSet rs = (ResultSet) cs.getObject(1);
            customColWorkspaceObjects = new ArrayList<WorkspaceObject>();
            Set<String> types = new HashSet<String>();
            while (rs.next()) {
                String fullType = rs.getString("CLASSNAME");
                // The type is the part before the first dot; a CLASSNAME with no dot is its own
                // type.
                String subType = fullType.split("\\.")[0];
                types.add(subType);
            }
            for (String subType : types) {
                WorkspaceObject object = getFolderWorkspaceObject(subType);
                customColWorkspaceObjects.add(object);
            }
        } catch (SQLException sqEx) {
            Log.error(getClass().getName(), "getAvailableTypes",
                    "Error in fetching workspaceObject from the database",
                    sqEx);
            throw new IOException(
                    "Error in fetching workspaceObject from the database "
                            + sqEx.getMessage());
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (Exception es) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception es) {
                }
            }
        }
        if (customColWorkspaceObjects.isEmpty())
            return null;
        return customColWorkspaceObjects.toArray(new WorkspaceObject[0]);
    }

    @Override
    public WorkspaceObject[] getWorkspaceObjects(String userID, boolean returnFolders)
            throws IOException {
        Connection conn = null;
        CallableStatement cs = null;
        List<WorkspaceObject> customColWorkspaceObjects = null;
        WorkspaceObject workspaceObject = null;
        try {
            conn = getConnection();
            cs = conn.prepareCall("begin ? :=  deployment_pkg.getcustomcolumndetails(?); end;");
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            cs.setString(2, userID);
            cs.execute();
            Set<String> types = new HashSet<String>();
            ResultSet rs = (ResultSet) cs.getObject(1);
            customColWorkspaceObjects = new ArrayList<WorkspaceObject>();
            while (rs.next()) {
                workspaceObject = createWorkspaceObject(userID, rs, returnFolders, types,
                        customColWorkspaceObjects);
                customColWorkspaceObjects.add(workspaceObject);
            }

        } catch (SQLException sqEx) {
            Log.error(getClass().getName(), "getWorkspaceObjects",
                    "Error in fetching workspace objects from the database",
                    sqEx);
            throw new IOException(
                    "Error in fetching workspace objects from the database "
                            + sqEx.getMessage());
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (Exception es) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception es) {
                }
            }
        }
        if (customColWorkspaceObjects.isEmpty())
            return null;
        return customColWorkspaceObjects.toArray(new WorkspaceObject[0]);
    }

    /**
     * Like getWorkspaceObjects but for one type, passing e.g. "Trade.%" to select the classes
     * under that type. No folder objects are added.
     */
    @Override
    public WorkspaceObject[] getWorkspaceObjectsForType(String userID,
            String subType) throws IOException {
        Connection conn = null;
        CallableStatement cs = null;
        List<WorkspaceObject> customColWorkspaceObjects = null;
        WorkspaceObject workspaceObject = null;
        try {
            conn = getConnection();
            cs = conn.prepareCall("begin ? := deployment_pkg.GETCUSTOMCOLUMNSFORTYPE(?, ?); end;");
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            cs.setString(2, userID);
            cs.setString(3, subType + ".%");
            cs.execute();
            ResultSet rs = (ResultSet) cs.getObject(1);
            customColWorkspaceObjects = new ArrayList<WorkspaceObject>();
            while (rs.next()) {
                workspaceObject = createWorkspaceObject(userID, rs, false, null,
                        customColWorkspaceObjects);
                customColWorkspaceObjects.add(workspaceObject);
            }

        } catch (SQLException sqEx) {
            Log.error(getClass().getName(), "getWorkspaceObjectsForType",
                    "Error in fetching workspace objects from the database",
                    sqEx);
            throw new IOException(
                    "Error in fetching workspace objects from the database "
                            + sqEx.getMessage());
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (Exception es) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception es) {
                }
            }
        }
        if (customColWorkspaceObjects.isEmpty())
            return null;
        return customColWorkspaceObjects.toArray(new WorkspaceObject[0]);
    }

    /**
     * Looks up one column by USERID, IPTSDATA and COLUMNNAME. Here IPTSDATA must be an Integer,
     * unlike the Long stored on workspace objects. A null IPTSDATA fails when it is unboxed for
     * setInt.
     */
    @Override
    public WorkspaceObject getWorkspaceObject(Map<String, Object> criteriaMap)
            throws IOException {

        String userID = (String) criteriaMap.get("USERID");
        Integer iptsData = (Integer) criteriaMap.get("IPTSDATA");
        String customColumnName = (String) criteriaMap.get("COLUMNNAME");
        Connection conn = null;
        CallableStatement cs = null;
        WorkspaceObject workspaceObject = null;
        try {
            conn = getConnection();
            cs = conn.prepareCall("begin ? :=  deployment_pkg.getcustomcolumndetails(?, ? , ?); end;");
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            cs.setString(2, userID);
            cs.setInt(3, iptsData);
            cs.setString(4, customColumnName);
            cs.execute();
            ResultSet rs = (ResultSet) cs.getObject(1);
            // The boolean from next() is not checked. When no row matches, reading columns from
            // the cursor raises SQLException, which surfaces as the IOException below.
            rs.next();
            workspaceObject = createWorkspaceObject(userID, rs, false, null, null);
        } catch (SQLException sqEx) {
            Log.error(getClass().getName(), "getWorkspaceObjects",
                    "Error in fetching workspace objects from the database",
                    sqEx);
            throw new IOException(
                    "Error in fetching workspace objects from the database "
                            + sqEx.getMessage());
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (Exception es) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception es) {
                }
            }
        }
        return workspaceObject;
    }

    /**
     * Builds the four-segment path that delete treats as a single column. Deployable
     * "CustomColumns", fullType "Trade.MyCol" and name "My Col" give "/CustomColumns/Trade/My
     * Col". The last segment is the column name, not the class name.
     */
    @Override
    public WorkspaceObject getWorkspaceObject(String fullType, String name) {
        String[] pathParts = fullType.split("\\.");
        String path = "/" + deployable.getName() + "/" + pathParts[0] + "/"
                + name;
        WorkspaceObject wObject = new WorkspaceObject(path);
        wObject.addAttribute(
                WorkspaceObject.DefaultAttributes.IS_FOLDER, false);
        wObject.addAttribute(WorkspaceObject.DefaultAttributes.NAME, name);
        addDisplayAttributes(wObject);
        return wObject;
    }

    /**
     * Maps CLASSNAME to the source file name, e.g. "Trade.MyCol" to "MyCol.java". Only the part
     * after the first dot is used, so "Trade.MyCol.X" also gives "MyCol.java". A value with no dot
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getCustomColumnFileName(WorkspaceObject object)
            throws IOException {
        if (object == null || object.isFolder()) {
            Log.error(getClass().getName(), "getCustomColumnFileName",
                    "Invalid Custom Column WorkspaceObject " + object);
            throw new IOException("Invalid Custom Column WorkspaceObject "
                    + object);
        }
        String fullClassName = (String) object.getAttribute("CLASSNAME");
        if (fullClassName == null) {
            Log.error(getClass().getName(), "getCustomColumnFileName",
                    "No CLASSNAME attribute in the customcolumn object"
                            + object);
            throw new IOException(
                    "No CLASSNAME attribute in the customcolumn object" + object);
        }
        String classname = fullClassName.split("\\.")[1];
        return classname + ".java";
    }

    /**
     * Checks whether destUser already has a column with this data type and name; srcUser is not
     * consulted. IPTSDATA is parsed from its string form, so both a Long and an Integer attribute
     * work.
     */
    @Override
    public ResultObject exists(String srcUser, String destUser,
            WorkspaceObject wsObject) throws IOException {
        if (wsObject.isFolder()) {
            Log.error(getClass().getName(), "exists",
                    "Cannot check whether a folder exists for DB Objects");
            throw new IOException(
                    "Cannot check whether a folder exists for DB Objects");
        }
        ResultObject resultObject = new ResultObject();
        Connection conn = null;
        CallableStatement cs = null;
        try {
            conn = getConnection();
            String ccName = (String) wsObject.getAttribute("COLUMNNAME");
            cs = conn.prepareCall("begin ? :=  deployment_pkg.getcustomcolumndetails(?, ? , ?); end;");
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            cs.setString(2, destUser);
            cs.setInt(3, Integer.parseInt(wsObject
                    .getAttribute("IPTSDATA")
                    + ""));
            cs.setString(4, ccName);
            cs.execute();
            ResultSet rs = (ResultSet) cs.getObject(1);
            if (rs.next()) {
                String originalCCName = rs.getString("COLUMNNAME");
                // A match whose stored name differs from the requested one is recorded together
                // with the row. For example, "mycol" was requested and "MyCol" is stored. Later
                // saves and copies for destUser then write under the stored name, through
                // createCustomColumnObject and handleCaseSensitiveColumns.
                if (!originalCCName.equals(ccName)) {
                    DeploymentUtils.addCaseSensitiveCustomColumns(destUser, wsObject, rs);
                }
                // Returning from inside the try still runs the finally block, so the connection is
                // closed on this path too.
                resultObject.setResult(Boolean.valueOf(true));
                return resultObject;
            }
        } catch (SQLException sqEx) {
            Log.error(getClass().getName(), "exists",
                    "Error in checking the whether " + wsObject + " exists ",
                    sqEx);
            throw new IOException(
                    "Error in checking the whether " + wsObject + " exists "
                            + sqEx.getMessage());
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (Exception es) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception es) {
                }
            }
        }
        resultObject.setResult(Boolean.valueOf(false));
        return resultObject;
    }

    /**
     * Single-object copy is not offered; copies go through duplicateConfigs and
     * bulkCopyOfWorkspaceObjects.
     */
    @Override
    public boolean copy(String srcUser, WorkspaceObject srcWkspcObject,
            String targetUser, WorkspaceObject targetWkspcObject)
            throws IOException {
        throw new UnsupportedOperationException(
                "Copy not implemented for this deployable manager "
                        + getClass().getName());
    }

    /**
     * Imports every queued bean for every target user, in a fixed order. Import rows are built and
     * length-checked first, then saved to the database in one call, then files are copied or
     * generated. Case-name conflicts are rewritten last, because that step relies on beans
     * attached while the rows were built. All failures are reported in the result instead of being
     * thrown.
     */
    @Override
    public ResultObject bulkSaveOfWorkspaceObjects(String... toUsers)
            throws IOException {
        ResultObject masterResultObject = new ResultObject();
        Connection conn = null;
        try {
            conn = getConnection();
            List<CustomColumnImportObj> customColObjList = createCustomColumnObjects(
                    toUsers, beanList, conn);
            Log.info(getClass().getName(), "bulkSaveOfWorkspaceObjects",
                    "started bulk save Of CustomColumns");
            // bulkSaveOfCustomColumns closes conn and clears beanList itself; per JDBC, closing
            // the connection again in the finally block below has no effect.
            boolean success = bulkSaveOfCustomColumns(customColObjList, conn);
            if (success) {
                Log.info(getClass().getName(), "bulkSaveOfWorkspaceObjects",
                        "Saving of CustomColumns to the DB successful");
                saveCustomColumns(toUsers);
                handleCaseSensitiveColumns();
            } else {
                throw new IOException("Saving of CustomColumns to the DB failed");
            }
        } catch (Exception e) {
            Log.error(getClass().getName(), "bulkSaveOfWorkspaceObjects",
                    e.getMessage());
            masterResultObject.addException("Error in bulk save of Custom Columns", e);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ex) {
                }
            }
        }
        return masterResultObject;
    }

    /**
     * Puts column files into each target user's area. When the export carried source and class
     * files, they are copied as they are. Otherwise each decoded bean is turned into source and
     * compiled, once per user. Both maps are cleared afterwards, even on failure.
     */
    private void saveCustomColumns(String... toUsers) throws IOException {
        Log.info(getClass().getName(), "saveCustomColumns",
                "started saving Of CustomColumns to the FileSystem");
        try {
            if (!workspaceObjectToFileMap.isEmpty()) {
                customcolumnFileSystemManager.copyCustomColumns(toUsers,
                        workspaceObjectToFileMap);
            } else {
                Log.info(
                        getClass().getName(),
                        "saveCustomColumns",
                        "Exported zip does not contain the customcolumn java  and class files , hence started compiling the custom columns ");
                for (String destUser : toUsers) {
                    for (Map.Entry<UserCustomColumnBean, WorkspaceObject> entry : beanToWorkspaceobjectMap
                            .entrySet()) {
                        saveCustomColumns(destUser, entry.getKey(),
                                entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
            Log.error(getClass().getName(), "saveCustomColumns",
                    e.getMessage());
            throw new IOException("Error in saving custom column files " + e.getMessage());
        } finally {
            if (workspaceObjectToFileMap != null) {
                workspaceObjectToFileMap.clear();
            }
            if (beanToWorkspaceobjectMap != null) {
                beanToWorkspaceobjectMap.clear();
            }
        }
    }

    /**
     * Regenerates one column's source file and compiles it for destUser. With a bean, the formula
     * is the bean's file-system formula, and CLASSNAME on the object is overwritten from the bean,
     * which may hold a stored-name substitution. Without a bean, the FORMULA attribute is used. An
     * empty formula writes nothing.
     */
    private void saveCustomColumns(String destUser, UserCustomColumnBean bean,
            WorkspaceObject object) throws IOException {
        String fileSystemFormula = null;
        if (bean != null) {
            fileSystemFormula = bean.getFilesystemFormula();
            object.addAttribute("CLASSNAME", bean.getClassname());
        } else {
            fileSystemFormula = (String) object
                    .getAttribute("FORMULA");
        }
        if (org.apache.commons.lang.StringUtils.isEmpty(fileSystemFormula))
            return;
        WorkspaceObject translatedCustomColumn = translateCustomColumn(object);
        String srcFilePath = FileSystemUtil.getAbsolutePath(destUser,
                customcolumnFileSystemManager.translateIn(translatedCustomColumn));
        File srcFile = new File(srcFilePath);
        CustomColumnBean ccBean = null;
        if (bean != null) {
            ccBean = getCustomColumnBean(bean);
        } else {
            ccBean = getCustomColumnBean(object);
        }
        // Skipped only when both conditions hold: the formula is exactly the "NA" placeholder
        // ending in CRLF, and the column is numeric. Any other formula, or a text column with the
        // placeholder, is written and compiled.
        if (!fileSystemFormula
                .equals("return \"NA\";\r\n")
                || !ccBean.isNumeric()) {
            Log.notice(CustomColumnManager.class.getName(), "saveCustomColumns",
                    "Creating java and class files from bean for custom column: "
                            + ccBean.getColName());
            CustomColumnSourceIO.write(srcFile, ccBean);
            // Compile failures are logged and swallowed, so a database row can end up with source
            // but no class file.
            try {
                if (!org.apache.commons.lang.StringUtils.isEmpty(srcFilePath)) {
                    DeploymentUtils.compile(FileSystemUtil.deLocalize(srcFilePath));
                }
            } catch (Exception ex) {
                Log.error(getClass().getName(), "saveCustomColumns",
                        "Compilation failure: " + srcFile, ex);
            }
        }
    }



    /**
     * Sends all import rows as one Oracle array of CUSTOMCOLUMN_TYPE to
     * deployment_pkg.savecustomcolumn and reads back an array of messages. Returns false only for
     * SQLException; messages from the procedure are logged but do not change the result. The given
     * connection is closed and beanList is cleared before returning.
     */
    private boolean bulkSaveOfCustomColumns(
            List<CustomColumnImportObj> customColumnObjList, Connection conn) {
        Log.info(getClass().getName(), "bulkSaveOfCustomColumns",
                "Doing the bulk save of Custom Columns");
        CallableStatement cs = null;
        ArrayDescriptor customColumnObjArrayDescriptor = null;
        try {
            for (CustomColumnImportObj obj : customColumnObjList) {
                obj.setConnection(conn);
            }
            if (customColumnObjArrayDescriptor == null) {
                customColumnObjArrayDescriptor = ArrayDescriptor
                        .createDescriptor(
                                "CUSTOMCOLUMN_TYPE",
                                conn);
            }
            ARRAY customColumnObjArray = new ARRAY(
                    customColumnObjArrayDescriptor, conn, customColumnObjList
                            .toArray());
            cs = conn.prepareCall("begin deployment_pkg.savecustomcolumn(?,?); end;");
            cs.setArray(1, customColumnObjArray);
            cs.registerOutParameter(2, OracleTypes.ARRAY,
                    "CUSTOMCOLUMN_ERR_TYPE");
            cs.execute();
            ARRAY arr = ((OracleCallableStatement) cs).getARRAY(2);
            String resultArray[] = (String[]) arr.getArray();
            // A single message is logged as information. Any other count is logged line by line as
            // errors, and an empty array logs nothing.
            if (resultArray.length == 1) {
                Log.info(getClass().getName(), "bulkSaveOfCustomColumns ",
                        " Received Result set :" + resultArray[0] + "\n");
            } else {
                for (int i = 0; i < resultArray.length; i++) {
                    Log.error(getClass().getName(), "bulkSaveOfCustomColumns ",
                            " Received Result set :" + resultArray[i] + "\n");

                }
            }
        } catch (SQLException e) {
            Log.error(getClass().getName(), "bulkSaveOfCustomColumns",
                    e.getMessage());
            return false;
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (Exception ex) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
            if (beanList != null) {
                beanList.clear();
            }
        }
        return true;
    }

    /**
     * Builds one import row per user and bean, user-major: users A and B with beans x, y and z
     * give A-x, A-y, A-z, B-x, B-y, B-z. The same bean objects are reused for each user, so
     * changes made while building A's rows are seen when B's rows are built.
     */
    private List<CustomColumnImportObj> createCustomColumnObjects(
            String[] toUsers, List<UserCustomColumnBean> list, Connection conn)
            throws IOException {
        List<CustomColumnImportObj> customColumnObjList = new ArrayList<CustomColumnImportObj>();
        for (String toUser : toUsers) {
            for (UserCustomColumnBean uccb : list) {
                customColumnObjList
                        .add(createCustomColumnObject(toUser, uccb, conn));
            }
        }
        return customColumnObjList;
    }

    /**
     * Checks one bean against the column limits (compid 100, subid 75, column name 35, class name
     * 100, prefix 200 characters). It then turns the bean into an import row, with formula and
     * group formula in temporary CLOBs. compid, subid, column name and class name must be
     * non-null. The bean itself is updated in place with any defaults and name substitutions.
     */
    private CustomColumnImportObj createCustomColumnObject(String toUser,
            UserCustomColumnBean uccb, Connection conn) throws IOException {
        if (uccb.getCompid().length() > 100) {
            throw new IOException("compid must be no longer than 100 characters: "
                    + uccb.getCompid());
        }
        if (uccb.getSubid().length() > 75) {
            throw new IOException("subid must be no longer than 75 characters: "
                    + uccb.getSubid());
        }
        if (uccb.getColumnName().length() > 35) {
            throw new IOException(
                    "column name must be no longer than 35 characters: "
                            + uccb.getColumnName());
        }
        if (uccb.getClassname().length() > 100) {
            throw new IOException(
                    "class name must be no longer than 100 characters: "
                            + uccb.getClassname());
        }
        if (uccb.getPrefix() != null && uccb.getPrefix().length() > 200) {
            throw new IOException("prefix must be no longer than 200 characters: "
                    + uccb.getPrefix());
        }
        CLOB clob = null;
        CLOB groupFormulaClob = null;

        try {
            // A session-duration temporary CLOB on the same connection as the later array call, so
            // it lasts past this method until the row is sent.
            clob = CLOB.createTemporary(conn, true, CLOB.DURATION_SESSION);
            clob.open(CLOB.MODE_READWRITE);
            BufferedOutputStream bos = new BufferedOutputStream(clob
                    .getAsciiOutputStream());
            BufferedInputStream bis = new BufferedInputStream(
                    new ByteArrayInputStream(uccb.getFormula().getBytes()));
            IOUtils.transferData(bis, bos);
            IOUtils.closeStreams(bis, bos);

            groupFormulaClob = CLOB.createTemporary(conn, true,
                    CLOB.DURATION_SESSION);
            groupFormulaClob.open(CLOB.MODE_READWRITE);
            boolean numeric = true;
            boolean absValue = false;
            int decimalPlaces = Integer.parseInt(uccb.getDecimalplaces());
            // A decimal-places value of -1 marks a text column; any other value, including 0,
            // means numeric.
            if (decimalPlaces == -1) {
                numeric = false;
            }
            // A missing group formula is replaced by the standard one for the data type and
            // numeric flag, and ABSVALUE is then forced to "Y". A supplied group formula leaves
            // ABSVALUE as the bean had it.
            if (uccb.getGroupFormula() == null) {

                String standardGroupFormula = CustomColumnUtil.createGroupFormula(Short
                        .parseShort(uccb.getIptsdata()), numeric);
                uccb.setGroupFormula(standardGroupFormula);
                absValue = true;
                uccb.setAbsValue(absValue ? "Y" : "N");
            }
            BufferedOutputStream bos1 = new BufferedOutputStream(groupFormulaClob
                    .getAsciiOutputStream());
            BufferedInputStream bis1 = new BufferedInputStream(
                    new ByteArrayInputStream(uccb.getGroupFormula()  //get groupFormula from the bean
                            .getBytes()));
            IOUtils.transferData(bis1, bos1);
            IOUtils.closeStreams(bis1, bos1);
            int iptsdata = Integer.parseInt(uccb.getIptsdata());
            String columnName = uccb.getColumnName();
            String className = uccb.getClassname();
            // True only when exists found this class for toUser under a differently cased name.
            // The stored names then replace the incoming ones, in both the row and the bean. The
            // bean is attached to the record for handleCaseSensitiveColumns.
            if (DeploymentUtils.isCaseSensitiveCustomColumn(toUser, className)) {
                CaseSensitiveCCObject ccObject = DeploymentUtils
                        .getCaseSensitiveCCObject(toUser, className);
                columnName = ccObject.getOriginalColumnName();
                className = ccObject.getOriginalClassName();
                uccb.setClassname(className);
                uccb.setColumnName(columnName);
                ccObject.setBean(uccb);
            }
            int columnNo = Integer.parseInt(uccb.getColumnno());
            int type = Integer.parseInt(uccb.getType());
            int decimal_Places = 0;
            if (uccb.getDecimalplaces() != null) {
                decimal_Places = Integer.parseInt(uccb.getDecimalplaces());
            }
            // A missing summable value is sent as 0.
            int summable = 0;
            if (uccb.getSummable() != null) {
                summable = Integer.parseInt(uccb.getSummable());
            }
            String prefix = uccb.getPrefix();
            String toolTip = uccb.getToolTip();
            // A blank or missing sum type defaults to "Sum" for numeric columns and "Default" for
            // text columns.
            if (uccb.getSumType() == null || uccb.getSumType().trim().isEmpty()) {
                uccb.setSumType(numeric ? "Sum" : "Default");
            }
            String sumType = uccb.getSumType();
            String refColumn = uccb.getRefColumn();
            String absoluteValue = uccb.getAbsValue();
            CustomColumnImportObj customColumnObj = new CustomColumnImportObj(
                    toUser, iptsdata, columnName, columnNo, className, type,
                    (clob != null) ? clob : null, decimal_Places, summable,
                    prefix, toolTip, sumType, (groupFormulaClob != null) ? groupFormulaClob
                            : null, refColumn, absoluteValue);
            return customColumnObj;
        } catch (SQLException ex) {
            Log.error(getClass().getName(), "createCustomColumnObject", ex
                    .getMessage());
            throw new IOException("Error in createCustomColumnObject " + uccb);
        }
    }

    /**
     * Deletes Name.class and Name$*.class next to a column's source file, where Name is the file
     * name before its first dot; "MyCol.java" gives MyCol. A missing folder yields no files and
     * nothing happens. A file that cannot be deleted is logged and left in place.
     */
    private void deleteClassFiles(WorkspaceObject ccJavaObject, String userID) {
        String absolutePath = FileSystemUtil.getAbsolutePath(userID, ccJavaObject);
        File javaFile = new File(absolutePath);
        String fileName = javaFile.getName();
        String className = fileName.split("\\.")[0];
        File parentFolder = javaFile.getParentFile();
        File[] files = parentFolder.listFiles(new ClassFilter(className));
        if (files != null) {
            for (File file : files) {
                boolean success = file.delete();
                if (!success) {
                    Log.notice(getClass().getName(), "deleteClassFiles",
                            "Could not delete class file " + file);
                }
            }
        }
    }

    /**
     * Produces the object for the column's source file, named as getCustomColumnFileName gives,
     * e.g. "MyCol.java". Folders and null are rejected, because only single columns have a source
     * file.
     */
    private WorkspaceObject translateCustomColumn(WorkspaceObject object)
            throws IOException {
        if (object == null || object.isFolder()) {
            Log.error(getClass().getName(), "translateCustomColumn",
                    "Invalid Custom Column " + object);
            throw new IOException("Invalid Custom Column " + object);
        }
        return new WorkspaceObject(object, getCustomColumnFileName(object));
    }

    /**
     * True when the object's translated path exists for userID as a file or folder; callers pass
     * both source-file objects and the deployable root.
     */
    private boolean customColumnExists(String userID, WorkspaceObject object) {
        String srcFilePath = FileSystemUtil.getAbsolutePath(userID,
                customcolumnFileSystemManager.translateIn(object));
        File srcFile = new File(srcFilePath);
        return srcFile.exists();
    }

    /**
     * Deletes from the database every column of the user whose class name matches type followed by
     * ".%", e.g. "Trade.%" for type Trade. Close errors are printed, not thrown.
     */
    protected boolean deleteCustomColumnType(String userID, String type)
            throws IOException {
        CallableStatement cs = null;
        Connection conn = null;
        try {
            conn = getConnection();
            cs = conn.prepareCall("begin deployment_pkg.deletecustomcolumnsfortype(?, ?); end;");
            cs.setString(1, userID);
            cs.setString(2, type + ".%");
            cs.execute();
        } catch (SQLException e) {
            Log.error(getClass().getName(), "deleteCustomColumnType", e
                    .getMessage(), e);
            throw new IOException("Error in deleting the custom column "
                    + e.getMessage(), e);
        } finally {
            try {
                if (cs != null) {
                    cs.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Reads the formula back from the user's generated source file. The numeric format is parsed
     * first, because parseFormula needs to know whether the column is numeric. A missing file
     * gives the empty string.
     */
    private String getFormulaFromFileSystem(String userID,
            WorkspaceObject srcFileObject) throws IOException {
        WorkspaceObject translatedObject = translateCustomColumn(srcFileObject);
        String srcFilePath = FileSystemUtil.getAbsolutePath(userID,
                customcolumnFileSystemManager.translateIn(translatedObject));
        File srcFile = new File(srcFilePath);
        String formula = "";
        if (srcFile.exists()) {
            CustomColumnBean.NumericFormatBean bean = CustomColumnSourceIO
                    .parseNumericFormat(srcFile);
            formula = CustomColumnSourceIO.parseFormula(srcFile, bean
                    .isNumeric());
        }
        return formula;
    }

    /**
     * Copies one cursor row into a column workspace object whose attribute keys match the column
     * names. IPTSDATA is kept as a Long, which the Long casts in the delete, copy and export paths
     * rely on. Each call also reads the user's source file to fill FILESYSTEM_FOMULA, so listing
     * costs one file read per row.
     */
    private WorkspaceObject createWorkspaceObject(String userID, ResultSet rs,
            boolean returnFolders, Set<String> types,
            List<WorkspaceObject> customColWorkspaceObjects)
            throws SQLException, IOException {
        Long id = rs.getLong("IPTSDATA");
        String subID = rs.getString("SUBID");
        String compID = rs.getString("COMPID");
        String fullType = rs.getString("CLASSNAME");
        String name = rs.getString("COLUMNNAME");
        String columnNum = rs.getString("COLUMNNO");
        String type = rs.getString("TYPE");
        String formula = rs.getString("FORMULA");
        String summable = rs.getString("SUMMABLE");
        String decimalplaces = rs.getString("DECIMALPLACES");
        String prefix = rs.getString("PREFIX");
        String toolTip = rs.getString("TOOLTIP");
        String sumType = rs.getString("SUMTYPE");
        String groupFormula = rs.getString("GROUPFORMULA");
        String refColumn = rs.getString("REFCOLUMN");
        String absValue = rs.getString("ABSVALUE");
        // On the first row of a type, the folder object is appended to the caller's list before
        // the caller appends this column, which keeps folders ahead of their columns. types
        // remembers which types have been seen.
        if (returnFolders && types != null) {
            String subType = fullType.split("\\.")[0];
            if (!types.contains(subType)) {
                types.add(subType);
                customColWorkspaceObjects.add(getFolderWorkspaceObject(subType));
            }
        }
        WorkspaceObject workspaceObject = getWorkspaceObject(fullType, name);
        workspaceObject.addAttribute("IPTSDATA", id);
        workspaceObject.addAttribute("SUBID", subID);
        workspaceObject.addAttribute("COMPID", compID);
        workspaceObject.addAttribute("CLASSNAME", fullType);
        workspaceObject.addAttribute("COLUMNNAME", name);
        workspaceObject.addAttribute("COLUMNNO", columnNum);
        workspaceObject.addAttribute("TYPE", type);
        workspaceObject.addAttribute("FORMULA", formula);
        workspaceObject.addAttribute("SUMMABLE", summable);
        workspaceObject.addAttribute("DECIMALPLACES", decimalplaces);
        workspaceObject.addAttribute("PREFIX", prefix);
        workspaceObject.addAttribute("TOOLTIP", toolTip);
        workspaceObject.addAttribute("SUMTYPE", sumType);
        workspaceObject.addAttribute("GROUPFORMULA", groupFormula);
        workspaceObject.addAttribute("REFCOLUMN", refColumn);
        workspaceObject.addAttribute("ABSVALUE", absValue);
        String fileSystemFormula = getFormulaFromFileSystem(userID,
                workspaceObject);
        workspaceObject.addAttribute("FILESYSTEM_FOMULA",
                fileSystemFormula);
        return workspaceObject;
    }

    /**
     * Copies all of srcUser's columns to each destination with one procedure call per user,
     * reusing the prepared statement. The whole file tree is then copied if srcUser has it.
     * Returns null when no files exist for srcUser. Database copies already made are not undone if
     * the file copy throws.
     */
    @Override
    protected ResultObject duplicateWholeDeployables(String srcUser,
            List<String> destUsers, boolean copyDependencies)
            throws IOException {
        CallableStatement cs = null;
        Connection conn = null;
        try {
            conn = getConnection();
            cs = conn
                    .prepareCall("begin deployment_pkg.duplicatecustomcolumns(?, ?); end;");
            for (String destUser : destUsers) {
                cs.setString(1, srcUser);
                cs.setString(2, destUser);
                cs.execute();
            }
        } catch (SQLException ex) {
            Log.error(getClass().getName(), "duplicateWholeDeployables", ex
                    .getMessage(), ex);
            throw new IOException("Error in copying custom columns "
                    + ex.getMessage(), ex);
        } finally {
            try {
                if (cs != null) {
                    cs.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        WorkspaceObject rootObject = getRootWorkspaceObject();
        ResultObject resultObject = null;
        if (customColumnExists(srcUser, rootObject)) {
            resultObject = customcolumnFileSystemManager
                    .copy(srcUser, destUsers, rootObject, copyDependencies);
        }
        return resultObject;
    }

    /**
     * Only queues the objects. They are sent at once when copyDependecies is true. Otherwise they
     * wait for a later bulkCopyOfWorkspaceObjects call, which also sends anything queued earlier.
     */
    @Override
    protected ResultObject duplicateConfigs(String srcUser,
            List<String> destUsers, List<WorkspaceObject> objects,
            boolean copyDependecies) throws IOException {
        ResultObject masterRObj = new ResultObject();
        copyWorkspaceObjects.addAll(objects);
        if (copyDependecies) {
            masterRObj.appendExceptionMap(bulkCopyOfWorkspaceObjects(srcUser, destUsers, copyDependecies).getExceptionMap());
        }
        return masterRObj;
    }

    /**
     * Copies all queued columns to every destination user. One database call covers all rows. Then
     * each column's source and class files are copied to all destinations together, and case-name
     * conflicts are rewritten last. Errors go into the result, and the queue is cleared in every
     * case.
     */
    @Override
    public ResultObject bulkCopyOfWorkspaceObjects(String srcUser,
            List<String> destUsers, boolean copyDependecies)
            throws IOException {
        Log.info(getClass().getName(), "bulkCopyOfWorkspaceObjects",
                "Copy of Custom columns from Source " + srcUser);
        ResultObject masterRObj = new ResultObject();
        List<CustomColumnCopyObj> copyObjList = new ArrayList<CustomColumnCopyObj>();
        for (String destUser : destUsers) {
            // Rows are destination-major. Each carries the column's COMPID, the source user,
            // IPTSDATA narrowed from Long to int, and the column name.
            for (WorkspaceObject object : copyWorkspaceObjects) {
                CustomColumnCopyObj copyObject = new CustomColumnCopyObj(
                        destUser, (String) object
                                .getAttribute("COMPID"),
                        srcUser, ((Long) object
                                .getAttribute("IPTSDATA"))
                                .intValue(), object.getName());
                copyObjList.add(copyObject);
            }
        }
        try {
            Log
                    .info(getClass().getName(), "bulkCopyOfWorkspaceObjects",
                            "started bulkCopyOfCustomColumns");
            boolean success = bulkCopyOfCustomColumns(copyObjList);
            if (success) {
                Log.info(getClass().getName(), "bulkCopyOfWorkspaceObjects",
                        "Copy of CustomColumns is successful");
                for (WorkspaceObject object : copyWorkspaceObjects) {
                    List<WorkspaceObject> customColumnObjects = new ArrayList<WorkspaceObject>();
                    WorkspaceObject translatedObject = translateCustomColumn(object);
                    customColumnObjects.add(translatedObject);
                    // Class-file objects are gathered from srcUser's folder. Files are copied only
                    // when the source file exists there, so a column with no files is copied in
                    // the database only.
                    for (WorkspaceObject customColumnClassObject : getCustomColumnClasses(
                            srcUser, translatedObject)) {
                        customColumnObjects.add(customColumnClassObject);
                    }
                    if (customColumnExists(srcUser, translatedObject)) {
                        ResultObject childRO = customcolumnFileSystemManager
                                .copy(srcUser, destUsers, customColumnObjects,
                                        copyDependecies);
                        masterRObj
                                .appendExceptionMap(childRO.getExceptionMap());
                    }
                }
                handleCaseSensitiveColumns();
            }
        } catch (Exception e) {
            Log.error(getClass().getName(), "bulkCopyOfWorkspaceObjects",
                    "Error in bulk copy of Custom Columns " + e.getMessage(),
                    e);
            masterRObj.addException("Error in bulk copy of Custom Columns", e);
        } finally {
            if (!CollectionUtils.isEmpty(copyWorkspaceObjects)) {
                Log
                        .info(getClass().getName(),
                                "bulkCopyOfWorkspaceObjects",
                                "Clearing the cache in bulk copy of Custom Columns ");
                copyWorkspaceObjects.clear();
            }
        }
        return masterRObj;
    }

    /**
     * Follows the same array pattern as bulkSaveOfCustomColumns, using CUSTOMCOLUMN_COPY_TYPE and
     * deployment_pkg.duplicatecustomcolumn. It returns true or throws IOException. Procedure
     * messages are only logged: one as information, any other count as errors.
     */
    protected boolean bulkCopyOfCustomColumns(
            List<CustomColumnCopyObj> customColumnCopyObjList)
            throws IOException {
        Log.info(getClass().getName(), "bulkCopyOfCustomColumns",
                "Doing the bulk copy of Custom Columns");
        CallableStatement cs = null;
        Connection conn = null;
        ArrayDescriptor customColumnCopyArrayDescriptor = null;
        try {
            conn = getConnection();
            for (CustomColumnCopyObj obj : customColumnCopyObjList) {
                obj.setConnection(conn);
            }
            if (customColumnCopyArrayDescriptor == null) {
                customColumnCopyArrayDescriptor = ArrayDescriptor
                        .createDescriptor(
                                "CUSTOMCOLUMN_COPY_TYPE",
                                conn);
            }
            ARRAY customColumnCopyObjArray = new ARRAY(
                    customColumnCopyArrayDescriptor, conn,
                    customColumnCopyObjList.toArray());
            cs = conn.prepareCall("begin deployment_pkg.duplicatecustomcolumn(?,?); end;");
            cs.setArray(1, customColumnCopyObjArray);
            cs.registerOutParameter(2, OracleTypes.ARRAY,
                    "CUSTOMCOLUMN_ERR_TYPE");
            cs.execute();
            ARRAY arr = ((OracleCallableStatement) cs).getARRAY(2);
            String resultArray[] = (String[]) arr.getArray();
            if (resultArray.length == 1) {
                Log.info(getClass().getName(), "bulkCopyOfCustomColumns ",
                        " Received Result set :" + resultArray[0] + "\n");
            } else {
                for (int i = 0; i < resultArray.length; i++) {
                    Log.error(getClass().getName(), "bulkCopyOfCustomColumns ",
                            " Received Result set :" + resultArray[i] + "\n");
                }
            }
        } catch (SQLException e) {
            Log.error(getClass().getName(), "bulkCopyOfCustomColumns", e
                    .getMessage());
            throw new IOException("Error in bulk copy of Custom Columns " + e.getMessage());
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (Exception ex) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * Fills map with one entry per user, keyed by that user and this deployable, using a single
     * database query for all users. A user with no columns gets an immutable empty list. The
     * elapsed time is logged in whole seconds, so 2500 ms logs 2.
     */
    @Override
    public Map<UserDeployableKey, List<WorkspaceObject>> loadObjects(
            WorkspaceObject object, FilenameFilter filter, Map<UserDeployableKey, List<WorkspaceObject>> map,
            String... users) throws IOException {
        Log.info(getClass().getName(), "loadObjects", "Entering load Objects");
        long startTime = System.currentTimeMillis();
        Map<String, List<WorkspaceObject>> customColObjectsMap = loadCustomColumns(users);
        for (String user : users) {
            List<WorkspaceObject> customColWorkspaceObjects = customColObjectsMap.get(user);
            if (customColWorkspaceObjects == null) {
                customColWorkspaceObjects = Collections.emptyList();
            }
            map.put(new UserDeployableKey(user, getDeployable()), customColWorkspaceObjects);
        }
        long endTime = System.currentTimeMillis();
        Log.info(getClass().getName(), "loadObjects", " Time taken to load the deployable , " + deployable.getName() + " for all the users is , " + (endTime - startTime)/1000 + "seconds.");
        return map;
    }

    /**
     * Fetches every column row in one cursor and keeps rows whose SUBID is among users. Rows are
     * grouped per SUBID, with each user's list and type set created on first sight. The lists
     * include a folder object before each type's first column. Users with no rows are absent from
     * the returned map.
     */
    private Map<String, List<WorkspaceObject>> loadCustomColumns(String[] users) throws IOException {
        Map<String, List<WorkspaceObject>> map = new HashMap<String, List<WorkspaceObject>>();
        Map<String, Set<String>> typesMap = new HashMap<String, Set<String>>();

        Connection conn = null;
        CallableStatement cs = null;

        try {
            conn = getConnection();
            cs = conn.prepareCall("begin ? :=  deployment_pkg.getcustomcolumndetails(?); end;");
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            // A null user id is passed, and rows are filtered by SUBID in the loop below, so one
            // query serves all requested users.
            cs.setString(2, null);
            cs.execute();
            ResultSet rs = (ResultSet) cs.getObject(1);
            Set<String> types = null;

            long startTime = System.currentTimeMillis();

            List<String> usersList = Arrays.asList(users);
            while (rs.next()) {
                String subID = rs.getString("SUBID");
                if (!usersList.contains(subID))
                    continue;
                List<WorkspaceObject> customColWorkspaceObjects = map.get(subID);
                if (customColWorkspaceObjects == null) {
                    types = new HashSet<String>();
                    customColWorkspaceObjects = new ArrayList<WorkspaceObject>();
                    map.put(subID, customColWorkspaceObjects);
                    typesMap.put(subID, types);
                }
                types = typesMap.get(subID);
                // The row's SUBID is used as the user id, so each file-system formula is read from
                // the area of that row's owner.
                WorkspaceObject workspaceObject = createWorkspaceObject(subID, rs, true, types,
                        customColWorkspaceObjects);
                customColWorkspaceObjects.add(workspaceObject);
            }
            long endTime = System.currentTimeMillis();
            // Logs whole seconds plus the leftover milliseconds: 2500 ms gives 2 seconds and 500
            // milliseconds.
            Log.info(getClass().getName(), "loadCustomColumns", " Time taken for while loop for " + deployable.getName() + " for the given users , is" + (endTime - startTime)/1000 + "seconds " + (endTime - startTime)%1000 + "milli seconds.");
        } catch (SQLException sqEx) {
            Log.error(getClass().getName(),
                       "getWorkspaceObjects",
                       "Error in fetching workspace objects from the database",
                       sqEx);
            throw new IOException(
                       "Error in fetching workspace objects from the database " + sqEx.getMessage());
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (Exception es) {
                }
            }
            if (conn != null) {
                try {
                     conn.close();
                } catch (Exception es) {
                }
            }
        }
        return map;
    }

    /**
     * Lists the class files beside a column's source file for srcUser and converts each to a
     * deployable workspace object. Any failure is logged and yields an empty list, so callers see
     * it as no class files. That includes a missing folder, where listFiles returns null and the
     * loop throws.
     */
    private List<WorkspaceObject> getCustomColumnClasses(String srcUser,
            WorkspaceObject translatedObject) {
        List<WorkspaceObject> translatedObjects = new ArrayList<WorkspaceObject>();
        try {
            String srcFilePath = FileSystemUtil.getAbsolutePath(srcUser,
                    customcolumnFileSystemManager.translateIn(translatedObject));
            File javaFile = new File(srcFilePath);
            String fileName = javaFile.getName();
            String clazzName = fileName.split("\\.")[0];
            File[] classFiles = javaFile.getParentFile().listFiles(
                    new ClassFilter(clazzName));
            for (File classFile : classFiles) {
                WorkspaceObject classObj = FileSystemUtil.getWorkspaceObject(
                        srcUser, classFile);
                translatedObjects
                        .add(WorkspaceObjectUtil.translateActualToDeployable(
                                getDeployable(), classObj));
            }
        } catch (Exception e) {
            Log.error(getClass().getName(), "getCustomColumnClasses",
                    "Class files cannot be retrieved for " + translatedObject,
                    e);
            translatedObjects.clear();
        }
        return translatedObjects;
    }

    /**
     * Converts an imported bean into the form CustomColumnSourceIO writes. The package comes from
     * the data type via CustomColumnPanel, and the class name is the CLASSNAME part after the
     * first dot. The formula is the file-system formula, and summable is true only for "1". A
     * decimal-places value of -1 means text. ABSVALUE counts as true for "Y" in any case, or for
     * "true".
     */
    private CustomColumnBean getCustomColumnBean(UserCustomColumnBean columnBean) {
        short dataType = Short.parseShort(columnBean.getIptsdata());
        String packageName = CustomColumnPanel.getSubFolder(dataType);
        String className = columnBean.getClassname().split("\\.")[1];
        String formula = columnBean
                .getFilesystemFormula();
        boolean summable = columnBean.getSummable().equals("1");
        int decimalPlaces = Integer.parseInt(columnBean.getDecimalplaces());
        boolean numeric = true;
        if (decimalPlaces == -1) {
            numeric = false;
        }
        String prefix = columnBean.getPrefix();
        String toolTip = columnBean.getToolTip();
        String sumType = columnBean.getSumType();
        String groupFormula = columnBean.getGroupFormula();
        String refColumn = columnBean.getRefColumn();
        boolean absValue = "Y".equalsIgnoreCase(columnBean.getAbsValue())
                || Boolean.parseBoolean(columnBean.getAbsValue());
        CustomColumnBean bean = new CustomColumnBean(dataType, packageName,
                className, formula, summable, numeric, decimalPlaces, prefix,
                toolTip, sumType, groupFormula, refColumn, absValue);
        return bean;
    }

    /**
     * Performs the same conversion from a database-listed workspace object. Here the formula comes
     * from the FORMULA attribute and IPTSDATA is read as a Long. SUMMABLE and DECIMALPLACES must
     * be present.
     */
    private CustomColumnBean getCustomColumnBean(WorkspaceObject wsObject) {
        short dataType = ((Long) wsObject.getAttribute("IPTSDATA")).shortValue();
        String packageName = CustomColumnPanel.getSubFolder(dataType);
        String className = ((String) wsObject.getAttribute("CLASSNAME")).split("\\.")[1];
        String formula = (String) wsObject.getAttribute("FORMULA");
        boolean summable = ((String) wsObject.getAttribute("SUMMABLE")).equals("1");
        int decimalPlaces = Integer.parseInt((String) wsObject.getAttribute("DECIMALPLACES"));
        boolean numeric = true;
        if (decimalPlaces == -1) {
            numeric = false;
        }
        String prefix = (String) wsObject.getAttribute("PREFIX");
        String toolTip = (String) wsObject.getAttribute("TOOLTIP");
        String sumType = (String) wsObject.getAttribute("SUMTYPE");
        String groupFormula = (String) wsObject.getAttribute("GROUPFORMULA");
        String refColumn = (String) wsObject.getAttribute("REFCOLUMN");
        boolean absValue = "Y".equalsIgnoreCase((String) wsObject.getAttribute("ABSVALUE"))
                || Boolean.parseBoolean((String) wsObject.getAttribute("ABSVALUE"));
        CustomColumnBean bean = new CustomColumnBean(dataType, packageName,
                className, formula, summable, numeric, decimalPlaces, prefix,
                toolTip, sumType, groupFormula, refColumn, absValue);
        return bean;
    }

    private static String getMatchingFileName(String dirPath,
            final String fileName) {
        File dir = new File(dirPath);
        String fileNames[] = dir.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.equalsIgnoreCase(fileName);
            }
        });
        if (!ArrayUtils.isEmpty(fileNames)) {
            return fileNames[0];
        }
        return fileName;
    }

    /**
     * Selects the compiled class file of one class and those of its nested and anonymous classes;
     * used when deleting a column's class files or gathering them for dependencies and copies.
     */
    private class ClassFilter implements FilenameFilter {

        String className;

        public ClassFilter(String className) {
            this.className = className;
        }

        public boolean accept(File dir, String name) {
            if (name.equals(className + ".class")) {
                return true;
            }
            // inner and anonymous class files, e.g. Name$1.class
            return (name.matches(className + "\\$.*\\.class"));
        }

    }

    /**
     * Selects a class's source file, its class file and its nested or anonymous class files. For
     * MyCol that is MyCol.java, MyCol.class and MyCol$Inner.class.
     */
    private class JavaAndClassFilter implements FilenameFilter {

        String fileName;

        public JavaAndClassFilter(String fileName) {
            this.fileName = fileName;
        }

        public boolean accept(File dir, String name) {
            if (name.equals(fileName + ".class")
                    || name.equals(fileName + ".java")) {
                return true;
            }
            return (name.matches(fileName + "\\$.*\\.class") || name
                    .matches(fileName + "\\.java"));
        }

    }

    /**
     * Looks up the deployment management service once and caches it. A failed lookup becomes an
     * IOException with the same message and leaves the field null, so the next call tries again.
     */
    private ServerSideDeploymentManagementService getManagementService()
            throws IOException {
        if (service == null) {
            try {
                service = (ServerSideDeploymentManagementService) DeploymentManagmentServiceProxy
                        .getManagmentService();
            } catch (Exception ex) {
                Log.error(getClass().getName(), "getManagementService",
                        "Cannot get Management Service ", ex);
                throw new IOException(ex.getMessage());
            }
        }
        return service;
    }

    private static String createGroupFormula(Short dataType, boolean isNumber) {
        AbstractAccessMethod[] accessMethods = AccessMethodUtilities.getMethods(dataType
                .shortValue());
        if (accessMethods != null) {
            String objectClazz = accessMethods[0].getObjectClass().getName();
            int index = objectClazz.lastIndexOf('.');
            if (index != -1) {
                objectClazz = objectClazz.substring(index + 1);
            }
            String objName = accessMethods[0].getObjectName();
            if (isNumber) {
                return GroupFormulaUtil.generateGroupFormula(objectClazz, objName,
                        "Sum", true, null);
            }
            return GroupFormulaUtil.generateGroupFormula(objectClazz, objName,
                    "Default", true, null);
        } else {
            return isNumber ? "return 0;" : "return \"\"";
        }
    }

    /**
     * Extracts the names a formula references as searchString followed by a quoted name. The
     * number of references is the count of searchString without its final "(", found by splitting
     * on that text and subtracting one. For each i, the i-th occurrence is located. The name runs
     * from one character after the "(", which skips the opening quote, to the quote-parenthesis
     * index DeploymentUtils.ordinalIndexOf returns. Returns an immutable empty list when nothing
     * is found.
     */
    private List<String> findDependentColumns(String columnFormula, String searchString, String columnName) {
        List<String> dependentColumns = new ArrayList<String>();
        {
            int searchSrtLength = searchString.length();
            int numberOfDependentColumns = columnFormula.split(searchString.substring(0, searchSrtLength - 1)).length - 1;
            for (int i = 1; i <= numberOfDependentColumns; i++) {
                int searchStringIndex = org.apache.commons.lang.StringUtils.ordinalIndexOf(columnFormula, searchString, i);
                // For 'return ccNumber("B");' with searchString "ccNumber(", the occurrence starts
                // at 7, so the name starts at 7 + 9 + 1 = 17, which is B.
                String dependentCustomColumn = columnFormula.substring(searchStringIndex + searchString.length() + 1, DeploymentUtils.ordinalIndexOf(columnFormula, "\")", i, searchStringIndex + 1));
                dependentColumns.add(dependentCustomColumn);
            }
        }
        if (CollectionUtils.isNotEmpty(dependentColumns)) {
            return dependentColumns;
        }
        else {
            return Collections. <String> emptyList();
        }
    }

    /**
     * Returns the distinct column names that a column's FORMULA references through ccText and
     * ccNumber. A missing name or formula, or a formula with neither call, gives an empty set. A
     * null ccObject throws NullPointerException, which getDependentsColumns catches.
     */
    private HashSet<String> getCCDependentsColumns(WorkspaceObject ccObject) throws Exception {
        String columnName = (String) ccObject.getAttribute("COLUMNNAME");
        String ccFormula = (String) ccObject.getAttribute("FORMULA");
        if (columnName == null || ccFormula == null) {
            return new HashSet<String>();
        }
        String textColumnStr = "ccText(";
        String numberColumnStr = "ccNumber(";
        if (ccFormula.contains(textColumnStr) || ccFormula.contains(numberColumnStr)) {
            List<String> dependetColumns = new ArrayList<String>();
            if (ccFormula.contains(textColumnStr)) {
                dependetColumns.addAll(findDependentColumns(ccFormula, textColumnStr, columnName));
            }
            if (ccFormula.contains(numberColumnStr)) {
                dependetColumns.addAll(findDependentColumns(ccFormula, numberColumnStr, columnName));
            }
            HashSet<String> dependentCCObjects = new HashSet<String>();
            dependentCCObjects.addAll(dependetColumns);
            return dependentCCObjects;
        }
        return new HashSet<String>();
    }

    /*
     * To get list of dependent columns for given customcolumn recursively.
     * Example :
     * A = ccNumber (B) + ccText (C)
     * B = ccNumber (D)
     * C = ccText (E)
     * In this case, if you want to get dependent custom columns for A, then result would contain B , C , D and E
     */
    public Map<String, HashSet<String>> getDependentsColumns(Map<String, WorkspaceObject> allCCWorkSpaceObjectsMap, String columnName, Map<String, HashSet<String>> dependentCustomColumns, ResultObject resultObject) {
        // Each visited column maps to its direct references plus itself. In the example above, the
        // returned map's keys are A, B, C, D and E, while A's value holds only A, B and C. An
        // entry is stored before its references are visited, so cycles such as A referring to B
        // and B to A end instead of looping. A name missing from allCCWorkSpaceObjectsMap fails in
        // getCCDependentsColumns, is recorded in resultObject and gets no entry.
        if (dependentCustomColumns.get(columnName) == null) {
            try {
                HashSet<String> dependentCCsforGivenColumn = getCCDependentsColumns(allCCWorkSpaceObjectsMap.get(columnName));
                dependentCCsforGivenColumn.add(columnName);
                dependentCustomColumns.put(columnName, dependentCCsforGivenColumn);
                for (String dependetCC : dependentCCsforGivenColumn) {
                    if (dependentCustomColumns.get(dependetCC) == null || !dependentCustomColumns.containsKey(dependetCC)) {
                        getDependentsColumns(allCCWorkSpaceObjectsMap, dependetCC, dependentCustomColumns, resultObject);
                    }
                }
            } catch (Exception ex) {
                resultObject.addException(" Error in fetching dependent custom column " + columnName, ex);
                Log.error(getClass().getName(), "getDependentsColumns", ex);
            }
        }
        return dependentCustomColumns;
    }
}
