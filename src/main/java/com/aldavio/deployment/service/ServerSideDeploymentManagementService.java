/*
 * Lists, copies, deletes, exports and imports per-user workspace objects. Each object belongs to
 * one configured deployable, named by the first segment of its path. Construction reads the
 * deployment configurations, builds one manager per deployable by reflection and caches it by name
 * and by configured path, so every later call turns "/Name/..." into a Deployable and its
 * IDeployableManager and delegates to it. Bulk operations collect per-object failures in
 * ResultObject exception maps instead of stopping, and merge per-deployable results through
 * updateResultMap. Exports stream objects into a Zipper temp file that ends with a marker entry;
 * imports extract a zip, check the users and run one importer per deployable, in a thread pool or
 * in sequence.
 */
package com.aldavio.deployment.service;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.indigo.basketserver.ServerSideConnection;
import com.indigo.neuron.data.AccessMethodUtilities;
import com.indigo.neuron.data.ActivityMethods;
import com.indigo.neuron.data.BasketMethods;
import com.indigo.neuron.data.BssMethods;
import com.indigo.neuron.data.IndicationMethods;
import com.indigo.neuron.data.PositionMethods;
import com.indigo.neuron.data.QuoteMethods;
import com.indigo.neuron.data.TicketMethods;
import com.indigo.neuron.data.WaveMethods;
import com.indigo.neuron.data.WssMethods;
import com.indigo.utils.Log;
import com.indigo.utils.properties.ConfigUtil;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.DeploymentConstants;
import com.aldavio.deployment.data.ExistingWorkspaceObjects;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserDeployableKey;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.importer.IDeployableImporter;
import com.aldavio.deployment.manager.DBDeployableManager;
import com.aldavio.deployment.manager.FileSystemDeployableManager;
import com.aldavio.deployment.manager.IDeployableManager;
import com.aldavio.deployment.manager.UserConfigManager;
import com.aldavio.deployment.utils.DeploymentUtils;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.deployment.utils.WorkspaceObjectUtil;
import com.aldavio.deployment.utils.Zipper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class ServerSideDeploymentManagementService
    implements IDeploymentManagementService
{

    /**
     * The path "/" is the virtual top level above all deployables. listFiles and
     * listFilesRecursively answer it with one synthetic folder per deployable, and
     * getDeployableRootFileObject prefixes it to a deployable name, so deployable "Layouts" has
     * the root "/Layouts".
     */
    public static final String ROOT = "/";

    /**
     * Cache of managers keyed by deployable name. getManager(String) adds a manager the first time
     * a name is asked for, and removeDeployable drops it.
     */
    protected Map<String, IDeployableManager> deployableNameToManagerMap;

    /**
     * Managers keyed by the trimmed value of each configuration's PATH child. This map is filled
     * only in initialize and read by getManagerFromPath, so lookups by any other path string
     * return null.
     */
    protected Map<String, IDeployableManager> deployablePathToManagerMap;

    /**
     * Decides which deployables exist: getManager refuses names that are not here, and iterating
     * its keys drives whole-workspace loads, copies, exports and duplicate checks. addDeployable
     * and removeDeployable change it at run time.
     */
    protected Map<String, Deployable> nameToDeployableMap;

    private IConfigManager configManager;

    /**
     * Creates the temp files and temp folders, in a user's area, that exports and imports work in.
     */
    private IWorkspaceObjectSystemService workspaceObjectSystemService = null;

    /**
     * Blotter name to numeric code, read by getIPTSData. This map and the tables below are filled
     * once by initialize, and a lookup for an absent key gives -1 or null rather than failing.
     */
    public Map<String, Short> blotterNameToptsdataMap = new HashMap<String, Short>();

    public Map<String, Integer> blotterNameToMenuTypeMap = new HashMap<String, Integer>();

    public Map<Integer, String> menuTypeToSubFolderNameMap = new HashMap<Integer, String>();

    /**
     * Blotter name to layout number, read by getBlotterNumber.
     */
    public Map<String, Integer> blotterLayoutDataMap = new HashMap<String, Integer>();

    public Map<String, String> blotterToDBName = new HashMap<String, String>();

    /**
     * Code to blotter name. It inverts blotterNameToptsdataMap for every name except "ticket", so
     * getBlotterDBName((short) 5) returns null while getIPTSData("ticket") returns 5.
     */
    public Map<Short, String> ptsDataToDBName = new HashMap<Short, String>();

    /**
     * True only while one of the export methods runs: each sets it before starting and clears it
     * in its finally block, and isFileExportSupported reports it.
     */
    protected boolean fileExportSupported = false;

    /**
     * The wait bound passed to awaitTermination, in milliseconds. Long.MAX_VALUE makes the
     * parallel import wait until every task for a user has ended.
     */
    private final long importTimeOut = Long.MAX_VALUE;

    /**
     * Read once per instance from the property file, defaulting to true. importDump(String,
     * WorkspaceObject, String[]) uses it to choose the thread-pool import over the sequential one.
     */
    private boolean importInParallelThreads = PropertyFile.getInstance().getBoolean(
            "ENABLE_DMT_MULTI_THREADING", true);

    /**
     * Pool size for importInParallelThreads. It is set in initialize to the number of deployment
     * configurations, so each deployable of a user can get its own thread.
     */
    private int numberOfThreads;

    /**
     * Users set through setSelectedUsers. When this is non-empty, loadAllFileObjects uses it
     * instead of every user known to the configuration manager.
     */
    private String[] selectedUsers;

    public ServerSideDeploymentManagementService()
        throws Exception
    {
        // All setup happens here, so a failure to read the configurations or to build a manager
        // makes the construction itself throw.
        initialize();
    }

    /**
     * Builds the deployable and manager maps from the configurations under the deployment path,
     * then fills the lookup tables and registers the access methods. It runs once, from the
     * constructor.
     */
    private synchronized void initialize()
        throws Exception
    {
        // Creates the temp files and folders that exports and imports use; a failure here stops
        // construction.
        workspaceObjectSystemService = WorkspaceObjectSystemServiceProxy.getWorkspaceObjectSystemService();
        deployableNameToManagerMap = Collections.synchronizedMap(new HashMap<String, IDeployableManager>());
        configManager = ConfigManagerFactory.getInstance().getConfigManager();
        // Each Config returned becomes one deployable, and its id is used as the deployable name
        // in every map.
        Set<Config> deploymentConfigs = configManager.loadConfigs("/Products/AldavioEnterprise/Deployment");
        nameToDeployableMap = Collections.synchronizedMap(new HashMap<String, Deployable>());
        deployablePathToManagerMap = Collections.synchronizedMap(new HashMap<String, IDeployableManager>());
        for (Config config : deploymentConfigs)
        {
            // The Deployable must be registered before the getManager call on the next line,
            // because getManager(String) throws "No deployable set" for a name missing from
            // nameToDeployableMap.
            nameToDeployableMap.put(config.getId(), Deployable.fromConfig(config));
            // Managers are built eagerly here. The second getManager call, for the path map, finds
            // this cached instance and returns it instead of building another.
            deployableNameToManagerMap.put(config.getId(), getManager(config.getId()));
            // The PATH child's trimmed string is the key under which getManagerFromPath finds the
            // manager.
            Config childConfig = config.getChild(
                    DeploymentConstants.DeploymentConfigDescriptor.DeploymentAttribute.PATH.getAttribute());
            deployablePathToManagerMap.put(childConfig.getTrimmedStringValue(),
                    getManager(config.getId()));
        }
        initializeAccessMethods();
        initializeIPTSDataMap();
        initializePTSDataToBlotterNameMap();
        initializeBlotterNameToMenuTypeMap();
        initializeMenuTypeToSubFolderName();
        initializeBlotterLayoutDataMap();
        initializePTSDataToBlotterNameMap();
        // One pool thread per configured deployable. Deployables added later through addDeployable
        // don't change this count.
        numberOfThreads = deploymentConfigs.size();
    }

    /**
     * The codes stored here match the codes that initializeAccessMethods registers column lists
     * under, except 5 and 14, which get no registration.
     */
    private void initializeIPTSDataMap()
    {
        blotterNameToptsdataMap.put("basket", (short) 1);
        blotterNameToptsdataMap.put("activity", (short) 13);
        blotterNameToptsdataMap.put("basket_detail", (short) 3);
        blotterNameToptsdataMap.put("index", (short) 8);
        blotterNameToptsdataMap.put("index_wave", (short) 9);
        blotterNameToptsdataMap.put("index_detail", (short) 11);
        blotterNameToptsdataMap.put("staging", (short) 14);
        blotterNameToptsdataMap.put("wave", (short) 2);
        blotterNameToptsdataMap.put("wave_detail", (short) 4);
        blotterNameToptsdataMap.put("index_wave_detail", (short) 15);
        blotterNameToptsdataMap.put("inbound_ticket", (short) 21);
        blotterNameToptsdataMap.put("outbound_ticket", (short) 20);
        blotterNameToptsdataMap.put("indication", (short) 22);
        blotterNameToptsdataMap.put("ticket", (short) 5);
        blotterNameToptsdataMap.put("position", (short) 16);
        blotterNameToptsdataMap.put("order_entry", (short) 23);
        blotterNameToptsdataMap.put("quote", (short) 17);
    }

    /**
     * "activity" maps to 0, so a result of 0 from getBlotterNumber is a real entry, and only -1
     * means the name is unknown.
     */
    private void initializeBlotterLayoutDataMap()
    {
        blotterLayoutDataMap.put("basket", 1);
        blotterLayoutDataMap.put("activity", 0);
        blotterLayoutDataMap.put("basket_detail", 2);
        blotterLayoutDataMap.put("index", 3);
        blotterLayoutDataMap.put("index_detail", 4);
        blotterLayoutDataMap.put("index_wave", 5);
        blotterLayoutDataMap.put("staging", 7);
        blotterLayoutDataMap.put("wave", 9);
        blotterLayoutDataMap.put("wave_detail", 10);
        blotterLayoutDataMap.put("index_wave_detail", 11);
        blotterLayoutDataMap.put("inbound_ticket", 13);
        blotterLayoutDataMap.put("outbound_ticket", 12);
        blotterLayoutDataMap.put("indication", 14);
        blotterLayoutDataMap.put("ticket", 15);
        blotterLayoutDataMap.put("position", 16);
        blotterLayoutDataMap.put("order_entry", 17);
        blotterLayoutDataMap.put("quote", 18);
    }

    /**
     * Only thirteen names have a menu type. "activity", "staging", "ticket" and "order_entry" have
     * none, so getMenuType returns -1 for them.
     */
    private void initializeBlotterNameToMenuTypeMap()
    {
        blotterNameToMenuTypeMap.put("basket", 0);
        blotterNameToMenuTypeMap.put("basket_detail", 2);
        blotterNameToMenuTypeMap.put("index", 5);
        blotterNameToMenuTypeMap.put("index_detail", 7);
        blotterNameToMenuTypeMap.put("index_wave", 6);
        blotterNameToMenuTypeMap.put("wave", 1);
        blotterNameToMenuTypeMap.put("wave_detail", 3);
        blotterNameToMenuTypeMap.put("index_wave_detail", 8);
        blotterNameToMenuTypeMap.put("inbound_ticket", 10);
        blotterNameToMenuTypeMap.put("outbound_ticket", 9);
        blotterNameToMenuTypeMap.put("indication", 11);
        blotterNameToMenuTypeMap.put("position", 12);
        blotterNameToMenuTypeMap.put("quote", 13);
    }

    /**
     * Pairs each code with its blotter name, leaving out "ticket". Running it a second time only
     * rewrites the same pairs, because put replaces the value for an equal key.
     */
    private void initializePTSDataToBlotterNameMap()
    {
        ptsDataToDBName.put((short) 8, "index");
        ptsDataToDBName.put((short) 11, "index_detail");
        ptsDataToDBName.put((short) 1, "basket");
        ptsDataToDBName.put((short) 3, "basket_detail");
        ptsDataToDBName.put((short) 2, "wave");
        ptsDataToDBName.put((short) 4, "wave_detail");
        ptsDataToDBName.put((short) 9, "index_wave");
        ptsDataToDBName.put((short) 15, "index_wave_detail");
        ptsDataToDBName.put((short) 16, "position");
        ptsDataToDBName.put((short) 23, "order_entry");
        ptsDataToDBName.put((short) 21, "inbound_ticket");
        ptsDataToDBName.put((short) 20, "outbound_ticket");
        ptsDataToDBName.put((short) 13, "activity");
        ptsDataToDBName.put((short) 22, "indication");
        ptsDataToDBName.put((short) 17, "quote");
        ptsDataToDBName.put((short) 14, "staging");
    }

    /**
     * Each folder name is the blotter name without underscores, and every menu type in
     * blotterNameToMenuTypeMap has one. For example,
     * getBlotterFolderNameFromMenuType(getMenuType("index_wave_detail")) goes 8 to
     * "indexwavedetail".
     */
    private void initializeMenuTypeToSubFolderName()
    {
        menuTypeToSubFolderNameMap.put(0, "basket");
        menuTypeToSubFolderNameMap.put(2, "basketdetail");
        menuTypeToSubFolderNameMap.put(5, "index");
        menuTypeToSubFolderNameMap.put(7, "indexdetail");
        menuTypeToSubFolderNameMap.put(6, "indexwave");
        menuTypeToSubFolderNameMap.put(1, "wave");
        menuTypeToSubFolderNameMap.put(3, "wavedetail");
        menuTypeToSubFolderNameMap.put(8, "indexwavedetail");
        menuTypeToSubFolderNameMap.put(10, "inboundticket");
        menuTypeToSubFolderNameMap.put(9, "outboundticket");
        menuTypeToSubFolderNameMap.put(11, "indication");
        menuTypeToSubFolderNameMap.put(12, "position");
        menuTypeToSubFolderNameMap.put(13, "quote");

    }

    /**
     * Returns null for a code with no entry, such as 5, and for a null argument.
     */
    public String getBlotterDBName(Short ptsData)
    {
        return ptsDataToDBName.get(ptsData);

    }

    /**
     * Unboxes the stored code, with -1 standing for an unknown name: "wave" gives 2, and a name
     * not in the table gives -1.
     */
    public short getIPTSData(String blotterName)
    {
        Short iptsData = blotterNameToptsdataMap.get(blotterName);
        return iptsData == null ? (short) -1 : iptsData;
    }

    /**
     * -1 marks names without a menu type, such as "activity" or "staging".
     */
    public int getMenuType(String blotterName)
    {
        Integer menuType = blotterNameToMenuTypeMap.get(blotterName);
        return menuType == null ? -1 : menuType;
    }

    /**
     * Returns null when the menu type has no folder name, which includes the -1 that getMenuType
     * returns for unknown names.
     */
    public String getBlotterFolderNameFromMenuType(Integer menuType)
    {
        String folderName = menuTypeToSubFolderNameMap.get(menuType);
        return folderName;
    }



    /**
     * -1 for unknown names; 0 is the valid entry for "activity".
     */
    public int getBlotterNumber(String blotterName)
    {
        Integer blotterNum = blotterLayoutDataMap.get(blotterName);
        return blotterNum == null ? -1 : blotterNum;
    }

    /**
     * Matches only the exact trimmed path string recorded in initialize. Unlike the name map, this
     * map is never filled lazily, so deployables added later are not found here.
     */
    public IDeployableManager getManagerFromPath(String deployablePath)
    {
        IDeployableManager manager = deployablePathToManagerMap.get(deployablePath);
        return manager;
    }

    /**
     * Registers with AccessMethodUtilities, under each blotter code, the list of column access
     * methods for that blotter. Lists that get extra methods are first copied into an ArrayList,
     * because Arrays.asList returns a fixed-size view whose add throws
     * UnsupportedOperationException.
     */
    private void initializeAccessMethods()
    {
        // The activity list stays a fixed-size Arrays.asList view, since nothing is appended to
        // it.
        List methods = Arrays.asList(ActivityMethods.ACTIVITY_COLUMNS);
        AccessMethodUtilities.registerMethods(13, methods);
        List tradeableMethods = new ArrayList(Arrays.asList(BasketMethods.BASKET_COLUMNS));
        List indexMethods = new ArrayList(Arrays.asList(BasketMethods.INDEX_BASKET_COLUMNS));
        AccessMethodUtilities.registerMethods(1, tradeableMethods);
        AccessMethodUtilities.registerMethods(8, indexMethods);
        tradeableMethods = new ArrayList(Arrays.asList(BssMethods.BASKET_DETAIL_BLOTTER_COLUMNS));
        indexMethods = new ArrayList(Arrays.asList(BssMethods.INDEX_DETAIL_BLOTTER_COLUMNS));
        AccessMethodUtilities.registerMethods(3, tradeableMethods);
        AccessMethodUtilities.registerMethods(11, indexMethods);
        // Indication columns plus the transaction-time method.
        methods = new ArrayList(Arrays.asList(IndicationMethods.INDICATION_BLOTTER_COLUMNS));
        methods.add(IndicationMethods.TRANSACT_TIME);
        AccessMethodUtilities.registerMethods(22, methods);
        // Position columns plus the current position price and net committed methods.
        methods = new ArrayList(Arrays.asList(PositionMethods.POSITION_COLUMNS));
        methods.add(PositionMethods.CURRENT_POS_PRICE);
        methods.add(PositionMethods.NET_COMMITTED);
        AccessMethodUtilities.registerMethods(16, methods);
        // One quote list object is registered under both 23 and 17, so a change made to the list
        // through one code shows under the other.
        methods = new ArrayList(Arrays.asList(QuoteMethods.QUOTE_COLUMNS));
        AccessMethodUtilities.registerMethods(23, methods);
        AccessMethodUtilities.registerMethods(17, methods);
        // The outbound list gets the pending-acknowledgement check that the inbound list doesn't;
        // the buy, open and completed checks are added to both.
        List outboundMethods = new ArrayList(Arrays.asList(TicketMethods.OUTBOUND_TICKET_BLOTTER_COLUMNS));
        outboundMethods.add(TicketMethods.IS_BUY_ORDER);
        outboundMethods.add(TicketMethods.IS_PENDING_ACKNOWLEDGEMENT);
        outboundMethods.add(TicketMethods.IS_OPEN_ORDER);
        outboundMethods.add(TicketMethods.IS_COMPLETED);
        List inboundMethods = new ArrayList(Arrays.asList(TicketMethods.INBOUND_TICKET_BLOTTER_COLUMNS));
        inboundMethods.add(TicketMethods.IS_BUY_ORDER);
        inboundMethods.add(TicketMethods.IS_OPEN_ORDER);
        inboundMethods.add(TicketMethods.IS_COMPLETED);
        AccessMethodUtilities.registerMethods(20, outboundMethods);
        AccessMethodUtilities.registerMethods(21, inboundMethods);
        // Wave columns go under 2 and index wave columns under 9.
        tradeableMethods = new ArrayList(Arrays.asList(WaveMethods.WAVE_COLUMNS));
        indexMethods = new ArrayList(Arrays.asList(WaveMethods.INDEX_WAVE_COLUMNS));
        AccessMethodUtilities.registerMethods(2, tradeableMethods);
        AccessMethodUtilities.registerMethods(9, indexMethods);
        // Detail lists for waves: the index variant is registered under 15 and the tradeable one
        // under 4.
        List tradeableWssMethods = new ArrayList(Arrays.asList(WssMethods.WAVE_DETAIL_BLOTTER_COLUMNS));
        List indexWssMethods = new ArrayList(Arrays.asList(WssMethods.INDEX_WAVE_DETAIL_BLOTTER_COLUMNS));
        AccessMethodUtilities.registerMethods(15, indexWssMethods);
        AccessMethodUtilities.registerMethods(4, tradeableWssMethods);
    }

    /**
     * Returns every user known to the configuration manager. Any failure, including the empty-set
     * case below, ends in the catch block and is rethrown as an IOException whose message begins
     * "Error in fetching users: ", so callers only ever see that one exception type.
     */
    public String[] getUsers()
        throws IOException
    {
        String[] sharedUsers = null;
        try
        {
            Set<String> users = ConfigManagerFactory.getInstance().getConfigManager().getAllUsers();
            if (users == null || users.size() == 0)
            {
                Log.error(getClass().getName(), "getUsers", "No shared users ");
                // This IOException is itself caught by the catch block below and wrapped a second
                // time.
                throw new IOException("No shared users ");
            }
            sharedUsers = users.toArray(new String[users.size()]);
            return sharedUsers;
        }
        catch (Exception ex)
        {
            Log.error(getClass().getName(), "loadAllFileObjects",
                    "Error in getting users (logging and throwing this exception as well)", ex);
            throw new IOException("Error in fetching users: " + ex.getMessage(), ex);
        }
    }


    /**
     * Returns null rather than an empty array when no deployables are configured. Callers such as
     * getImporterMap substitute an empty array themselves.
     */
    public Deployable[] getDeployables()
        throws IOException
    {
        if (nameToDeployableMap == null)
        {
            Log.error(getClass().getName(), "getDeployables",
                    "Error in initializing Management Service. map cannot be null");
            throw new IOException("Error in initializing Management Service. map cannot be null");
        }
        Collection<Deployable> deployableCollection = nameToDeployableMap.values();
        if (deployableCollection == null || deployableCollection.size() == 0)
        {
            Log.info(getClass().getName(), "getDeployables", "No deployables configured in the system");
            return null;
        }
        return deployableCollection.toArray(new Deployable[0]);
    }

    /**
     * Lists one level under parent. At ROOT the answer is the synthetic deployable folders rather
     * than anything from a manager. Below ROOT, the first path segment picks the manager, and that
     * deployable's FilenameFilter limits what the manager returns.
     */
    public WorkspaceObject[] listFiles(String userID, WorkspaceObject parent)
        throws IOException
    {
        Log.info(getClass().getName(), "listFiles", "Calling listFiles for userID " + userID + " parent " + parent);
        if (parent == null)
        {
            Log.error(getClass().getName(), "listFiles", "Cannot list files for a nul object");
            throw new IOException("Cannot list files for a null object ");
        }

        if (parent.getPath().equals(ROOT))
        {
            return getDeployableFolderFileObjects();
        }

        IDeployableManager manager = getManager(parent);
        return manager.listFiles(userID, parent, getFileNameFilter(parent));
    }

    /**
     * Recursive listing. At ROOT it recurses once into each deployable folder and joins the
     * results; it throws when no deployables are configured and returns null when every deployable
     * is empty. Below ROOT it delegates to the manager with the deployable's filter.
     */
    public WorkspaceObject[] listFilesRecursively(String userID, WorkspaceObject parent)
        throws IOException
    {
        Log.debug(getClass().getName(), "listFilesRecursively", "Calling listFilesRecursively for userID " + userID
                + " parent " + parent);
        if (parent == null)
        {
            Log.error(getClass().getName(), "listFilesRecursively", "Cannot list files for a nul object");
            throw new IOException("Cannot list files for a null object ");
        }

        if (parent.getPath().equals(ROOT))
        {
            WorkspaceObject objects[] = getDeployableFolderFileObjects();
            if (objects == null || objects.length == 0)
            {
                Log.error(getClass().getName(), "listFilesRecursively", " No deployable objects found");
                throw new IOException(" No deployable objects found");
            }

            List<WorkspaceObject> allObjects = new ArrayList<WorkspaceObject>();
            for (WorkspaceObject deployableObject : objects)
            {
                // Each recursive call takes the non-root branch, because deployable folder paths
                // are "/" plus the name.
                WorkspaceObject deployableWorkspaceObjects[] = listFilesRecursively(userID, deployableObject);
                if (deployableWorkspaceObjects != null && deployableWorkspaceObjects.length != 0)
                {
                    allObjects.addAll(Arrays.asList(deployableWorkspaceObjects));
                }
            }

            if (!allObjects.isEmpty())
            {
                return allObjects.toArray(new WorkspaceObject[allObjects.size()]);
            }
            else
            {
                return null;
            }

        }

        IDeployableManager manager = getManager(parent);
        return manager.listFilesRecursively(userID, parent, getFileNameFilter(parent));
    }

    /**
     * Copies what each UserWorkspaceObject selects, from its own user to every destination user,
     * using the widest operation that fits. An empty workspace map copies the whole workspace. An
     * empty object list for a deployable copies the whole deployable with that deployable's
     * dependency flag. A non-empty list goes through the object-array copy. Exceptions from every
     * branch are merged into one ResultObject.
     */
    public ResultObject copy(List<UserWorkspaceObject> wkspcObjects, String... destUsers)
        throws IOException
    {
        Log.debug(getClass().getName(), "copy", "Copying UserWorkspaceObjects to " + Arrays.toString(destUsers));
        if (wkspcObjects == null || wkspcObjects.size() == 0)
        {
            Log.error(getClass().getName(), "copy", "no objects to copy");
            throw new IOException("no objects to copy");
        }
        if (destUsers == null || destUsers.length == 0)
        {
            Log.info(getClass().getName(), "copy", "cannot copy to users " + ArrayUtils.toString(destUsers));
            throw new IOException("cannot copy to users " + ArrayUtils.toString(destUsers));
        }

        // Deployable name to the results gathered for it across all source users. It becomes the
        // overall result only when something was gathered.
        Map<String, List<Object>> resultsToSet = new HashMap<String, List<Object>>();
        ResultObject allResultObject = new ResultObject();
        for (UserWorkspaceObject object : wkspcObjects)
        {
            String srcUser = object.getUserName();
            Map<Deployable, List<WorkspaceObject>> workspaceMap = object.getWorkspaceMap();
            if (workspaceMap == null || workspaceMap.isEmpty())
            {
                Log.debug(getClass().getName(), "copy",
                        "Copying the whole user workspace as the workspacemap is null/empty");
                // Whole-workspace copies add only their exceptions; they add no entry to
                // resultsToSet.
                ResultObject resultObject = copyUserWorkspace(srcUser, destUsers);
                allResultObject.appendExceptionMap(resultObject.getExceptionMap());
                continue;
            }
            Set<Deployable> deployables = workspaceMap.keySet();
            if (deployables != null)
            {
                for (Deployable deployable : deployables)
                {
                    Log.debug(getClass().getName(), "copy", "Ccopying " + deployable);
                    List<WorkspaceObject> workspaceObjects = workspaceMap.get(deployable);

                    try
                    {
                        if (workspaceObjects == null || workspaceObjects.isEmpty())
                        {
                            Log.debug(getClass().getName(), "copy",
                                    "Copying whole deployable, as the workspaceobjects are null/empty" + deployable);
                            ResultObject resultObject = copyDeployable(srcUser, destUsers,
                                    new String[] { deployable.getName() }, deployable.hasDependency());
                            allResultObject.appendExceptionMap(resultObject.getExceptionMap());
                            updateResultMap(resultsToSet, resultObject, deployable.getName(), true);
                        }
                        else
                        {
                            if (workspaceObjects != null)
                            {
                                ResultObject resultObject = copy(srcUser, destUsers,
                                        workspaceObjects.toArray(new WorkspaceObject[workspaceObjects.size()]));
                                allResultObject.appendExceptionMap(resultObject.getExceptionMap());
                                // The object-array copy sets its result to a map from deployable
                                // name to list. Passing true takes only this deployable's list out
                                // of that map and appends it; with false the whole map would
                                // become a single element.
                                updateResultMap(resultsToSet, resultObject, deployable.getName(), true);
                            }
                        }

                    }
                    catch (Exception ex)
                    {
                        // A failure in one deployable is recorded under a message naming it, and
                        // the loop goes on with the next deployable.
                        allResultObject.addException("Error in copying deployable's workspace objects "
                                + deployable.getName(), ex);
                    }
                }
            }

        }

        if (!resultsToSet.isEmpty())
        {
            allResultObject.setResult(resultsToSet);
        }
        return allResultObject;
    }
    
    /**
     * Variant in which each destination user has its own selection: each entry's objects are
     * copied deployable by deployable to that one user only. A UserWorkspaceObject with no
     * deployables is skipped, and so is a null object list. An empty but non-null list reaches the
     * object-array copy, which throws "no objects to copy", and that is recorded as this
     * deployable's error.
     */
    public ResultObject copy(Map<String, List<UserWorkspaceObject>> destUserToWkspcObjectsMap) throws IOException
    {
        if (MapUtils.isEmpty(destUserToWkspcObjectsMap))
        {
            Log.error(getClass().getName(), "copy", "No objects to copy");
            throw new IOException("No objects to copy");
        }

        Map<String, List<Object>> resultsToSet = new HashMap<String, List<Object>>();
        ResultObject allResultObject = new ResultObject();
        for (Entry<String, List<UserWorkspaceObject>> entry : destUserToWkspcObjectsMap.entrySet())
        {
            // The key is wrapped in a one-element array because the object-array copy takes its
            // destination users as an array.
            String[] destUser = { entry.getKey() };
            for (UserWorkspaceObject object : entry.getValue())
            {
                Log.debug(getClass().getName(), "copy", "Copying UserWorkspaceObjects to " + destUser);
                String srcUser = object.getUserName();
                Map<Deployable, List<WorkspaceObject>> workspaceMap = object.getWorkspaceMap();                
                Set<Deployable> deployables = workspaceMap.keySet();
                if (CollectionUtils.isEmpty(deployables))
                {
                    continue;
                }
                for (Deployable deployable : deployables)
                {
                    Log.debug(getClass().getName(), "copy", "Ccopying " + deployable);
                    List<WorkspaceObject> workspaceObjects = workspaceMap.get(deployable);
                    try
                    {
                        if (workspaceObjects != null)
                        {
                            ResultObject resultObject = copy(srcUser, destUser, workspaceObjects.toArray(
                                    new WorkspaceObject[workspaceObjects.size()]));
                            allResultObject.appendExceptionMap(resultObject.getExceptionMap());
                            updateResultMap(resultsToSet, resultObject, deployable.getName(), true);
                        }
                    }
                    catch (Exception ex)
                    {
                        allResultObject.addException("Error in copying deployable's workspace objects "
                                + deployable.getName(), ex);
                    }
                }
            }
        }
        if (!resultsToSet.isEmpty())
        {
            allResultObject.setResult(resultsToSet);
        }
        return allResultObject;

    }

    /**
     * Copies objects of one source user to all destination users, sending each object to the
     * manager its path names. Managers that support single-object operations copy each object
     * immediately. The others get their objects grouped by deployable name and copied as one list
     * later. The result maps each deployable name to the list of child results gathered for it.
     */
    public ResultObject copy(String srcUser, String[] destUsers, WorkspaceObject[] objects)
        throws IOException
    {

        Map<String, List<Object>> resultsToSet = new HashMap<String, List<Object>>();
        Log.debug(getClass().getName(), "copy", "Copying from user " + srcUser);

        if (objects == null || objects.length == 0)
        {
            Log.error(getClass().getName(), "copy", "no objects to copy");
            throw new IOException("no objects to copy");
        }

        if (srcUser == null || destUsers == null || destUsers.length == 0)
        {
            Log.info(getClass().getName(), "copy", "cannot copy from " + srcUser + " to "
                    + ArrayUtils.toString(destUsers));
            throw new IOException("cannot copy from " + srcUser + " to " + ArrayUtils.toString(destUsers));
        }

        // Arrays.asList gives a fixed-size view over destUsers, and that view is passed to every
        // manager call below.
        List<String> users = Arrays.asList(destUsers);
        ResultObject masterRObj = new ResultObject();
        Map<String, List<WorkspaceObject>> deployableToObjectsMap = new HashMap<String, List<WorkspaceObject>>();
        IDeployableManager manager = null;
        // Held in a set, so each manager's bulk step runs once in the loop below, however many
        // objects it received.
        Set<IDeployableManager> managers = new HashSet<IDeployableManager>();

        for (WorkspaceObject object : objects)
        {
            manager = getManager(object);
            managers.add(manager);

            // Looked up from the object's own path; its dependency flag decides whether the
            // single-object copy also copies dependencies.
            Deployable deployable = nameToDeployableMap.get(getDeployableName(object));

            if (!manager.supportSingleObjectOperation())
            {
                // The grouping key is the manager's own deployable name, which getManager(String)
                // later turns back into the same cached manager.
                String key = manager.getDeployable().getName();
                if (deployableToObjectsMap.containsKey(key))
                {
                    List<WorkspaceObject> deployableObjs = deployableToObjectsMap.get(key);
                    deployableObjs.add(object);
                }
                else
                {
                    List<WorkspaceObject> deployableObjs = new ArrayList<WorkspaceObject>();
                    deployableObjs.add(object);
                    deployableToObjectsMap.put(key, deployableObjs);
                }
            }
            else
            {
                Log.info(getClass().getName(), "copy", "Copying " + object + " from " + srcUser + " to " + users);
                try
                {

                    ResultObject childRObj = manager.copy(srcUser, users, object, deployable.hasDependency());
                    masterRObj.appendExceptionMap(childRObj.getExceptionMap());
                    updateResultMap(resultsToSet, childRObj, deployable.getName(), false);
                }
                catch (Exception ex)
                {
                    // The failure is keyed by the object itself, and the loop goes on with the
                    // next object.
                    masterRObj.addException(object, ex);
                }
            }
        }

        // The bulk step runs for every manager touched, whether or not any object was grouped.
        for (IDeployableManager touched : managers)
        {
            // A grouping manager's bulk copy runs here, before its list copy, with false. It runs
            // a second time below, after the list copy, with the deployable's own dependency flag.
            ResultObject resObj = touched.bulkCopyOfWorkspaceObjects(srcUser, users, false);
            if (resObj != null)
            {
                masterRObj.appendExceptionMap(resObj.getExceptionMap());
                updateResultMap(resultsToSet, resObj, touched.getDeployable().getName(), false);
            }
        }

        if (!deployableToObjectsMap.isEmpty())
        {
            for (Map.Entry<String, List<WorkspaceObject>> entry : deployableToObjectsMap.entrySet())
            {
                // Example: "/A/x" and "/A/y" under a grouping manager become the single entry "A"
                // with [x, y], and that entry gets one list copy here.
                IDeployableManager deployableManager = getManager(entry.getKey());
                ResultObject childRObj = deployableManager.copy(srcUser, users, entry.getValue(), deployableManager
                        .getDeployable().hasDependency());
                masterRObj.appendExceptionMap(childRObj.getExceptionMap());
                updateResultMap(resultsToSet, childRObj, deployableManager.getDeployable().getName(), false);
                ResultObject bulkResultObj = deployableManager.bulkCopyOfWorkspaceObjects(srcUser, users,
                        deployableManager.getDeployable().hasDependency());
                if (bulkResultObj != null)
                {
                    masterRObj.appendExceptionMap(bulkResultObj.getExceptionMap());
                    updateResultMap(resultsToSet, bulkResultObj, deployableManager.getDeployable().getName(), false);
                }

            }
        }

        if (!resultsToSet.isEmpty())
        {
            masterRObj.setResult(resultsToSet);
        }

        return masterRObj;
    }

    /**
     * Copies objects whose dependants are given explicitly. A key with no dependants is copied
     * with the dependency flag true, which leaves dependency resolution to its manager. A key with
     * dependants is copied with the flag false, and then its listed dependants are copied as one
     * list, also with false.
     */
    public ResultObject copy(String srcUser, String[] destUsers, Map<WorkspaceObject, List<WorkspaceObject>> dependencyMap)
        throws IOException
    {
        Log.info(getClass().getName(), "copy", "Copying from user " + srcUser);

        if (dependencyMap == null || dependencyMap.isEmpty())
        {
            Log.error(getClass().getName(), "copy", "no objects to copy");
            throw new IOException("no objects to copy");
        }

        if (srcUser == null || destUsers == null || destUsers.length == 0)
        {
            Log.info(getClass().getName(), "copy", "cannot copy from " + srcUser + " to "
                    + ArrayUtils.toString(destUsers));
            throw new IOException("cannot copy from " + srcUser + " to " + ArrayUtils.toString(destUsers));
        }

        List<String> users = Arrays.asList(destUsers);
        ResultObject masterRObj = new ResultObject();

        Set<WorkspaceObject> objects = dependencyMap.keySet();
        for (WorkspaceObject object : objects)
        {
            IDeployableManager manager = getManager(object);

            Log.info(getClass().getName(), "copy", "Copying " + object + " from " + srcUser + " to " + users);
            try
            {
                List<WorkspaceObject> dependants = dependencyMap.get(object);
                ResultObject childRObj = null;
                if (dependants == null || dependants.size() == 0)
                {
                    childRObj = manager.copy(srcUser, users, object, true);
                }
                else
                {
                    childRObj = manager.copy(srcUser, users, object, false);
                    masterRObj.appendExceptionMap(childRObj.getExceptionMap());
                    // The dependants go to the key object's manager, whatever deployables their
                    // own paths name.
                    childRObj = manager.copy(srcUser, users, dependants, false);
                }
                // Appends the exceptions of the last copy made; for a key with dependants, the
                // first copy's exceptions were appended above.
                masterRObj.appendExceptionMap(childRObj.getExceptionMap());
            }
            catch (Exception ex)
            {
                Log.error(getClass().getName(), "copy", "Exception while copying" + object + " from " + srcUser + " to " + users);
                masterRObj.addException(object, ex);
            }

        }

        return masterRObj;
    }

    /**
     * Deletes objects for one user, routed the same way as the object-array copy: immediate
     * per-object deletes, then the bulk delete of each touched manager, then, per grouping
     * deployable, one list delete and a second bulk delete. deleteDependencies is passed unchanged
     * to every call.
     */
    public ResultObject delete(String userID, WorkspaceObject[] objects, boolean deleteDependencies)
        throws IOException
    {
        Log.info(getClass().getName(), "delete", "Deleting  objects " + Arrays.toString(objects));

        if (objects == null || objects.length == 0)
        {
            Log.error(getClass().getName(), "delete", "no objects to delete");
            throw new IOException("no objects to delete");
        }

        ResultObject masterRObj = new ResultObject();
        Map<String, List<WorkspaceObject>> deployableToObjectsMap = new HashMap<String, List<WorkspaceObject>>();
        IDeployableManager manager = null;
        Set<IDeployableManager> managers = new HashSet<IDeployableManager>();

        for (WorkspaceObject object : objects)
        {
            manager = getManager(object);
            managers.add(manager);
            if (!manager.supportSingleObjectOperation())
            {
                String key = manager.getDeployable().getName();
                if (deployableToObjectsMap.containsKey(key))
                {
                    List<WorkspaceObject> deployableObjs = deployableToObjectsMap.get(key);
                    deployableObjs.add(object);
                }
                else
                {
                    List<WorkspaceObject> deployableObjs = new ArrayList<WorkspaceObject>();
                    deployableObjs.add(object);
                    deployableToObjectsMap.put(key, deployableObjs);
                }
            }
            else
            {
                Log.info(getClass().getName(), "delete", "Deleting object " + object);
                try
                {
                    ResultObject childRObj = manager.delete(userID, object, deleteDependencies);
                    masterRObj.appendExceptionMap(childRObj.getExceptionMap());
                }
                catch (Exception ex)
                {
                    // The failure is keyed by the object, and deleting continues with the rest.
                    masterRObj.addException(object, ex);
                }
            }
        }

        // As in the copy variant, the bulk delete runs for every manager touched, before the
        // grouped deletes.
        for (IDeployableManager touched : managers)
        {
            ResultObject resObj = touched.bulkDeleteOfWorkspaceObjects(userID, deleteDependencies);
            if (resObj != null)
            {
                masterRObj.appendExceptionMap(resObj.getExceptionMap());
            }
        }
        if (!deployableToObjectsMap.isEmpty())
        {
            for (Map.Entry<String, List<WorkspaceObject>> entry : deployableToObjectsMap.entrySet())
            {
                IDeployableManager deployableManager = getManager(entry.getKey());
                // Only grouping managers reach this point, so each gets one list delete for all
                // its objects.
                ResultObject childRObj = deployableManager.delete(userID, entry.getValue(), deleteDependencies);
                masterRObj.appendExceptionMap(childRObj.getExceptionMap());
                ResultObject bulkResultObj = deployableManager.bulkDeleteOfWorkspaceObjects(userID, deleteDependencies);
                if (bulkResultObj != null)
                {
                    masterRObj.appendExceptionMap(bulkResultObj.getExceptionMap());
                }
            }
        }

        return masterRObj;

    }

    /**
     * Deletes with explicit dependants, in the same way as the dependency-map copy. No dependants
     * means deleting with the flag true; otherwise the object and then its listed dependants are
     * deleted with the flag false, both through the key object's manager.
     */
    public ResultObject delete(String userID, Map<WorkspaceObject, List<WorkspaceObject>> dependencyMap)
        throws IOException
    {
        Log.info(getClass().getName(), "delete", "Deleting  objects " + dependencyMap);

        if (dependencyMap == null || dependencyMap.isEmpty())
        {
            Log.error(getClass().getName(), "delete", "no objects to delete");
            throw new IOException("no objects to delete");
        }

        ResultObject masterRObj = new ResultObject();

        Set<WorkspaceObject> objects = dependencyMap.keySet();
        for (WorkspaceObject object : objects)
        {
            IDeployableManager manager = getManager(object);
            Log.info(getClass().getName(), "delete", "Deleting object " + object);
            try
            {
                List<WorkspaceObject> dependants = dependencyMap.get(object);
                ResultObject childRObj = null;
                if (dependants == null || dependants.size() == 0)
                {
                    childRObj = manager.delete(userID, object, true);
                }
                else
                {
                    childRObj = manager.delete(userID, object, false);
                    masterRObj.appendExceptionMap(childRObj.getExceptionMap());
                    childRObj = manager.delete(userID, dependants, false);
                }
                masterRObj.appendExceptionMap(childRObj.getExceptionMap());
            }
            catch (Exception ex)
            {
                masterRObj.addException(object, ex);
            }
        }

        return masterRObj;
    }

    /**
     * Returns the manager's RemoteInputStream, the RMIIO stream type, for a non-null object; the
     * object's path picks the manager.
     */
    public RemoteInputStream getInputStream(String userID, WorkspaceObject object)
        throws IOException
    {
        Log.info(getClass().getName(), "getInputStream", "Getting inputstream for object " + object);
        if (object == null)
        {
            Log.info(getClass().getName(), "getInputStream", "cannot get inputstream of a null object");
            throw new IOException("cannot get inputstream of a null object");
        }
        IDeployableManager manager = getManager(object);
        return manager.getRMIIOInputStream(userID, object);
    }

    /**
     * Builds one user's workspace by listing every deployable recursively from its root. A listing
     * failure is logged and leaves an empty list for that deployable, so one failing deployable
     * doesn't stop the rest. Returns null only when no deployables are configured.
     */
    public UserWorkspaceObject loadAllFileObjectsPerUser(String userID)
        throws IOException
    {
        Set<String> deploybleNames = nameToDeployableMap.keySet();
        if (deploybleNames == null || deploybleNames.isEmpty())
        {
            return null;
        }

        Map<Deployable, List<WorkspaceObject>> workspaceMap = new HashMap<Deployable, List<WorkspaceObject>>();

        for (String deployableName : deploybleNames)
        {
            IDeployableManager manager = getManager(deployableName);
            WorkspaceObject root = getDeployableRootFileObject(deployableName);
            WorkspaceObject[] objects = null;
            try
            {
                Log.debug(getClass().getName(), "loadAllFileObjectsPerUser", "Listing files recursively for deployable "
                        + deployableName);
                objects = manager.listFilesRecursively(userID, root, getFileNameFilter(root));
            }
            catch (Exception ex)
            {
                Log.error(getClass().getName(), "loadAllFileObjectsPerUser",
                        "error in loading all workspace objects for user  " + userID + " for deployable "
                                + deployableName);
            }

            // Arrays.asList gives a fixed-size view, so callers can't add to these lists.
            workspaceMap.put(nameToDeployableMap.get(deployableName), objects == null ? new ArrayList<WorkspaceObject>()
                    : Arrays.asList(objects));
        }

        return new UserWorkspaceObject(userID, workspaceMap);
    }

    /**
     * Loads the requested deployables for several users at once. Deployables requested by every
     * user are loaded in a single loadObjects call covering all users, and the rest are loaded
     * user by user. For example, A→{X,Y} and B→{X} loads X once for A and B, then Y for A alone.
     * Each user's map lists every configured deployable, with null for those not loaded.
     */
    public List<UserWorkspaceObject> loadDeployablesForUsers(Map<String, Set<String>> userDeployablesMap)
            throws IOException
    {
        long startTime = System.currentTimeMillis();
        List<UserWorkspaceObject> userworkspaceObjList = new ArrayList<UserWorkspaceObject>();
        Iterator<Set<String>> mapIterator = userDeployablesMap.values().iterator();
        // Starts from every configured name and keeps only those in every user's set. With an
        // empty input map no retainAll runs and all names remain, but there are then no users to
        // load them for.
        Set<String> sets = new HashSet<String>(deployableNameToManagerMap.keySet());
        while (mapIterator.hasNext())
        {
            Set<String> value = mapIterator.next();
            sets.retainAll(value);
        }
        // Folders for all requested users are created for every deployable before any loading.
        DeploymentUtils.createUsersFolders(userDeployablesMap.keySet().toArray(new String[0]), getDeployables());
        Map<UserDeployableKey, List<WorkspaceObject>> map = new HashMap<UserDeployableKey, List<WorkspaceObject>>();
        try
        {
            for (String deployableName : sets)
            {
                IDeployableManager manager = getManager(deployableName);
                WorkspaceObject root = getDeployableRootFileObject(deployableName);
                // The shared map is passed in and replaced by what loadObjects returns, so entries
                // keyed by user and deployable build up across deployables.
                map = manager.loadObjects(root, getFileNameFilter(root), map, (userDeployablesMap.keySet()
                        .toArray(new String[0])));
            }

            for (Entry<String, Set<String>> entry : userDeployablesMap.entrySet())
            {
                for (String deployableName : entry.getValue())
                {
                    // Names in sets were already loaded in the shared pass above.
                    if (sets.contains(deployableName))
                    {
                        continue;
                    }
                    IDeployableManager manager = getManager(deployableName);
                    WorkspaceObject root = getDeployableRootFileObject(deployableName);
                    map = manager.loadObjects(root, getFileNameFilter(root), map, entry.getKey());
                }
                Map<Deployable, List<WorkspaceObject>> workspaceMap = new HashMap<Deployable, List<WorkspaceObject>>();
                for (Entry<String, Deployable> subEntry : nameToDeployableMap.entrySet())
                {
                    if (map != null)
                    {
                        List<WorkspaceObject> objs = map.get(new UserDeployableKey(entry.getKey(), subEntry.getValue()));
                        workspaceMap.put(subEntry.getValue(), objs);
                    }
                }
                userworkspaceObjList.add(new UserWorkspaceObject(entry.getKey(), workspaceMap));
            }
        }
        catch (Exception e)
        {
            // A failure is logged, and the users finished so far are returned. The finally block
            // logs the elapsed time and calls DeploymentUtils.clear, whether or not loading
            // succeeded.
            Log.error(getClass().getName(), "loadDeployablesForUsers", e.getMessage(), e);
        }
        finally
        {
            long endTime = System.currentTimeMillis();
            // Elapsed time uses integer division, so 1999 ms is reported as 1 second.
            Log.notice(
                    getClass().getName(),
                    "loadDeployablesForUsers",
                    "Time taken to load all the objects on server side :"
                            + ((endTime - startTime) / 1000) + "seconds.");
            DeploymentUtils.clear();
        }
        return userworkspaceObjList;
    }

    /**
     * Builds one UserWorkspaceObject per user, taking users from selectedUsers when set or from
     * getUsers otherwise. With load false nothing is read and every user gets an empty map. With
     * load true, user folders are created, every deployable is loaded for all users through one
     * loadObjects call each, and missing entries become empty lists.
     */
    public List<UserWorkspaceObject> loadAllFileObjects(boolean load)
        throws IOException
    {
        long startTime = System.currentTimeMillis();
        List<UserWorkspaceObject> userworkspaceObjList = new ArrayList<UserWorkspaceObject>();
        String[] sharedUsers = selectedUsers;
        if (sharedUsers == null || sharedUsers.length == 0)
        {
            sharedUsers = getUsers();
        }

        Map<UserDeployableKey, List<WorkspaceObject>> map = null;
        // This loading runs before the try block, so an exception from it goes straight to the
        // caller and the finally block below does not run.
        if (load)
        {
            DeploymentUtils.createUsersFolders(sharedUsers, getDeployables());
            map = new HashMap<UserDeployableKey, List<WorkspaceObject>>();
            Set<String> deployableNames = nameToDeployableMap.keySet();
            if (deployableNames == null || deployableNames.isEmpty())
            {
                // This null return comes after the user folders have already been created.
                return null;
            }

            for (String deployableName : deployableNames)
            {
                IDeployableManager manager = getManager(deployableName);
                WorkspaceObject root = getDeployableRootFileObject(deployableName);
                map = manager.loadObjects(root, getFileNameFilter(root), map, sharedUsers);
            }
        }
        try
        {
            for (String user : sharedUsers)
            {
                Map<Deployable, List<WorkspaceObject>> workspaceMap = new HashMap<Deployable, List<WorkspaceObject>>();
                if (load)
                {
                    for (Entry<String, Deployable> entry : nameToDeployableMap.entrySet())
                    {
                        if (map != null)
                        {
                            List<WorkspaceObject> objs = map.get(new UserDeployableKey(user, entry.getValue()));
                            workspaceMap.put(entry.getValue(), objs == null ? new ArrayList<WorkspaceObject>() : objs);
                        }
                    }
                }
                userworkspaceObjList.add(new UserWorkspaceObject(user, workspaceMap));
            }
        }
        catch (Exception e)
        {
            // A failure while building the per-user objects is logged, and the list built so far
            // is returned.
            Log.error(getClass().getName(), "loadAllFileObjects", e.getMessage(), e);
        }
        finally
        {
            long endTime = System.currentTimeMillis();
            Log.notice(
                    getClass().getName(),
                    "loadAllFileObjects",
                    "Time taken to load all the objects on server side :"
                            + ((endTime - startTime) / 1000) + "seconds.");
            DeploymentUtils.clear();
        }
        return userworkspaceObjList;
    }

    /**
     * Lists one level from the deployable's root. Returns null rather than an empty list when
     * nothing is found.
     */
    public List<WorkspaceObject> getWorkspaceObjectsPerDeployable(String userID, String deployableName)
        throws IOException
    {
        Log.info(getClass().getName(), "getWorkspaceObjectsPerDeployable", "Fetching Workspace per Deployable "
                + deployableName + " for user " + userID);
        IDeployableManager manager = getManager(deployableName);
        WorkspaceObject root = getDeployableRootFileObject(deployableName);

        WorkspaceObject[] objects = manager.listFiles(userID, root, getFileNameFilter(root));
        if (objects == null || objects.length == 0)
        {
            Log.info(getClass().getName(), "getWorkspaceObjectsPerDeployable", "No workspace objects found for deployable "
                    + deployableName + " user " + userID);
            return null;
        }

        return Arrays.asList(objects);
    }

    /**
     * Recursive variant, also returning null when nothing is found; createExportDumpOfDeployable
     * and checkDuplicatesForUser check for that null.
     */
    public List<WorkspaceObject> getWorkspaceObjectsPerDeployableRecursively(String userID, String deployableName)
        throws IOException
    {
        Log.info(getClass().getName(), "getWorkspaceObjectsPerDeployableRecursively", "Fetching Workspace per Deployable "
                + deployableName + " for user " + userID);
        IDeployableManager manager = getManager(deployableName);
        WorkspaceObject root = getDeployableRootFileObject(deployableName);

        WorkspaceObject[] objects = manager.listFilesRecursively(userID, root, getFileNameFilter(root));
        if (objects == null || objects.length == 0)
        {
            Log.info(getClass().getName(), "getWorkspaceObjectsPerDeployableRecursively",
                    "No workspace objects found for deployable " + deployableName + " user " + userID);
            return null;
        }

        return Arrays.asList(objects);
    }

    /**
     * Copies whole deployables by copying each one's synthetic root folder through its manager.
     * All names are checked before any copy starts, so one unknown name throws an IOException and
     * nothing is copied. Failures in the copies themselves are recorded per root object and don't
     * stop the loop.
     */
    public ResultObject copyDeployable(String srcUser, String[] destUsers, String[] deployableNames,
            boolean copyDependencies)
        throws IOException
    {
        Log.info(getClass().getName(), "copyDeployable", "Copying from user " + srcUser + " to " + destUsers
                + " deployables " + deployableNames);

        if (deployableNames == null || deployableNames.length == 0)
        {
            Log.info(getClass().getName(), "copyDeployable", "no deployables to copy");
            throw new IOException("no deployables to copy");
        }

        if (srcUser == null || destUsers == null || destUsers.length == 0)
        {
            Log.info(getClass().getName(), "copyDeployable", "cannot copy from " + srcUser + " to " + destUsers);
            throw new IOException("cannot copy from " + srcUser + " to " + destUsers);
        }

        List<String> users = Arrays.asList(destUsers);

        List<WorkspaceObject> objects = new ArrayList<WorkspaceObject>();
        for (String deployableName : deployableNames)
        {
            Deployable deployable = nameToDeployableMap.get(deployableName);
            if (deployable == null)
            {
                Log.error(getClass().getName(), "copyDeployable", "no deployable found for " + deployableName);
                throw new IOException("no deployable found for " + deployableName);
            }
            objects.add(getDeployableRootFileObject(deployableName));
        }

        ResultObject masterRObj = new ResultObject();
        for (WorkspaceObject object : objects)
        {
            IDeployableManager manager = getManager(object);

            Log.info(getClass().getName(), "copyDeployable", "Copying " + object + " from " + srcUser + " to " + users);
            try
            {
                ResultObject childRObj = manager.copy(srcUser, users, object, copyDependencies);
                masterRObj.appendExceptionMap(childRObj.getExceptionMap());
            }
            catch (Exception ex)
            {
                masterRObj.addException(object, ex);
            }
        }

        return masterRObj;
    }

    /**
     * Same as the array variant, except that each deployable carries its own dependency flag in
     * the map.
     */
    public ResultObject copyDeployable(String srcUser, String[] destUsers, Map<String, Boolean> dependencyMap)
        throws IOException
    {
        Log.info(getClass().getName(), "copyDeployable", "Copying from user " + srcUser + " to " + destUsers
                + " deployables " + dependencyMap);

        if (dependencyMap == null || dependencyMap.isEmpty())
        {
            Log.info(getClass().getName(), "copyDeployable", "no deployables to copy");
            throw new IOException("no deployables to copy");
        }

        if (srcUser == null || destUsers == null || destUsers.length == 0)
        {
            Log.info(getClass().getName(), "copyDeployable", "cannot copy from " + srcUser + " to " + destUsers);
            throw new IOException("cannot copy from " + srcUser + " to " + destUsers);
        }

        List<String> users = Arrays.asList(destUsers);

        List<WorkspaceObject> objects = new ArrayList<WorkspaceObject>();
        Set<String> deployableNames = dependencyMap.keySet();
        for (String deployableName : deployableNames)
        {
            Deployable deployable = nameToDeployableMap.get(deployableName);
            if (deployable == null)
            {
                Log.error(getClass().getName(), "copyDeployable", "no deployable found for " + deployableName);
                throw new IOException("no deployable found for " + deployableName);
            }
            objects.add(getDeployableRootFileObject(deployableName));
        }

        ResultObject masterRObj = new ResultObject();
        for (WorkspaceObject object : objects)
        {
            IDeployableManager manager = getManager(object);

            Log.info(getClass().getName(), "copyDeployable", "Copying " + object + " from " + srcUser + " to " + users);
            try
            {
                String deployableName = getDeployableName(object);
                // Unboxing a null flag throws NullPointerException, which the catch block below
                // records as this root's error.
                boolean copyDependencies = dependencyMap.get(deployableName);
                ResultObject childRObj = manager.copy(srcUser, users, object, copyDependencies);
                masterRObj.appendExceptionMap(childRObj.getExceptionMap());
            }
            catch (Exception ex)
            {
                masterRObj.addException(object, ex);
            }
        }

        return masterRObj;
    }

    /**
     * Copies every configured deployable from srcUser, without dependencies, through
     * copyDeployable.
     */
    public ResultObject copyUserWorkspace(String srcUser, String[] destUsers)
        throws IOException
    {
        if (srcUser == null || destUsers == null || destUsers.length == 0)
        {
            Log.info(getClass().getName(), "copyUserWorkspace", "cannot copy from " + srcUser + " to " + destUsers);
            throw new IOException("cannot copy from " + srcUser + " to " + destUsers);
        }
        Set<String> deployableNames = nameToDeployableMap.keySet();
        if (deployableNames == null || deployableNames.size() == 0)
        {
            Log.info(getClass().getName(), "copyUserWorkspace", " No deployables to be copied");
            throw new IOException(" No deployables to be copied");
        }
        return copyDeployable(srcUser, destUsers, deployableNames.toArray(new String[0]), false);
    }

    /**
     * Asks the object's manager for dependencies, passing true, and flattens the per-key arrays it
     * returns into one WorkspaceObject array that replaces the result. For example, {"A": [o1,
     * null], "B": null} becomes [o1]. Null objects and folders are rejected before the manager is
     * asked.
     */
    public ResultObject getDependencies(String userID, WorkspaceObject wkspcObject)
        throws IOException
    {
        Log.info(getClass().getName(), "getDependencies", "Calling getDependencies for userID " + userID
                + " WorkspaceObject " + wkspcObject);
        if (wkspcObject == null)
        {
            Log.error(getClass().getName(), "getDependencies", "Cannot get dependencies for a nul object");
            throw new IOException("Cannot get dependencies for a null object ");
        }

        if (wkspcObject.isFolder())
        {
            Log.error(getClass().getName(), "getDependencies", "Cannot get dependencies for a folder object "
                    + wkspcObject);
            throw new IOException("Cannot get dependencies for a folder object " + wkspcObject);
        }

        try
        {
            IDeployableManager manager = getManager(wkspcObject);
            ResultObject resultObject = manager.getDependencies(userID, wkspcObject, true);

            if (resultObject == null)
            {
                return null;
            }

            List<WorkspaceObject> allDependencies = new ArrayList<WorkspaceObject>();
            // The manager's result is cast to a map of string to array; any other type fails here
            // with a ClassCastException, which the catch block below logs and rethrows.
            Map<String, WorkspaceObject[]> dependencyMap = (Map<String, WorkspaceObject[]>) resultObject.getResult();
            if (dependencyMap == null)
            {
                return resultObject;
            }

            Collection<WorkspaceObject[]> dependencies = dependencyMap.values();
            // Even with no values, the result is replaced by an empty array, so callers can always
            // cast it to WorkspaceObject[].
            if (dependencies == null || dependencies.size() == 0)
            {
                Log.info(getClass().getName(), "getDependencies", "No dependencies exist for " + wkspcObject);
                WorkspaceObject[] allDependencyArray = allDependencies
                        .toArray(new WorkspaceObject[allDependencies.size()]);
                resultObject.setResult(allDependencyArray);
                return resultObject;
            }

            for (WorkspaceObject[] arr : dependencies)
            {
                if (arr == null || arr.length == 0)
                {
                    continue;
                }
                for (WorkspaceObject workspaceObject : arr)
                {
                    if (workspaceObject == null)
                    {
                        continue;
                    }
                    allDependencies.add(workspaceObject);
                }
            }
            WorkspaceObject[] allDependencyArray = allDependencies.toArray(new WorkspaceObject[allDependencies
                    .size()]);
            resultObject.setResult(allDependencyArray);
            return resultObject;
        }
        catch (RuntimeException ex)
        {
            // Only runtime exceptions are logged here; IOExceptions from the manager pass through
            // unlogged.
            Log.error(getClass().getName(), "getDependencies", "Error in fetching dependencies for " + wkspcObject, ex);
            throw ex;
        }

    }

    /**
     * Resolves an object to its deployable's manager through the first segment of its path.
     */
    private synchronized IDeployableManager getManager(WorkspaceObject object)
        throws IOException
    {
        String deployableName = getDeployableName(object);
        return getManager(deployableName);
    }

    /**
     * Returns the cached manager, or creates one from the deployable's persistence manager class.
     * A "FileSystem" persistence type requires a FileSystemDeployableManager; any other type
     * requires a DBDeployableManager or UserConfigManager. Only an unknown deployable name yields
     * an IOException. Class loading, construction and both type checks end as RuntimeException,
     * because the catch block wraps every exception thrown in the try, including the IOExceptions
     * thrown there.
     */
    private IDeployableManager getManager(String deployableName)
        throws IOException
    {
        IDeployableManager manager = deployableNameToManagerMap.get(deployableName);
        if (manager == null)
        {
            Deployable deployable = nameToDeployableMap.get(deployableName);
            if (deployable == null)
            {
                Log.error(getClass().getName(), "getManager", "No deployable set for " + deployableName);
                throw new IOException("No deployable set for " + deployableName);
            }
            String className = deployable.getPersistenceManagerClassName();
            try
            {
                Log.info(getClass().getName(), "getManager", "Registering manager for deployable " + deployableName
                        + " Manager class name is " + className);
                Class<?> clazz = Class.forName(className);

                // getConstructor throws NoSuchMethodException when the class has no public
                // constructor taking exactly a Deployable.
                manager = (IDeployableManager) clazz.getConstructor(Deployable.class).newInstance(deployable);

                // equals is called on the persistence type, so a deployable must have one set.
                if (deployable.getPersistenceType().equals("FileSystem"))
                {
                    if (!(manager instanceof FileSystemDeployableManager))
                    {
                        Log.error(getClass().getName(), "getManager", "FileSystem"
                                + " Deployable cannot have  " + className + " as its manager class name");
                        throw new IOException("FileSystem"
                                + " Deployable cannot have  " + className + " as its manager class name");
                    }
                }
                else
                {
                    if (!(manager instanceof DBDeployableManager || manager instanceof UserConfigManager))
                    {
                        Log.error(getClass().getName(), "getManager", "Database"
                                + " Deployable cannot have  " + className + " as its manager class name");
                        throw new IOException("Database"
                                + " Deployable cannot have  " + className + " as its manager class name");
                    }
                }
            }
            catch (Exception ex)
            {
                Log.error(getClass().getName(), "getManager", "Could not load class " + className, ex);
                throw new RuntimeException("Could not load class " + className, ex);
            }
            // A manager is cached only after passing the type checks, so a rejected class is built
            // again on the next call and fails again.
            deployableNameToManagerMap.put(deployableName, manager);
        }
        return manager;
    }

    /**
     * Examples: "/Layouts/grid/a.xml" gives "Layouts". "/" splits into an empty array and "" into
     * one empty element, so both are rejected. A path without a leading slash, such as
     * "Layouts/a", gives "a".
     */
    private String getDeployableName(WorkspaceObject object)
        throws IOException
    {
        String filePath = object.getPath();

        String[] pathParts = filePath.split("/");
        // pathParts[0] is empty because the path starts with "/", hence the deployable name is pathParts[1]
        if (pathParts == null || pathParts.length < 2)
        {
            Log.error(getClass().getName(), "getDeployableName", " Invalid path. Cannot find deployable name from the path "
                    + object);
            throw new IOException("Invalid path " + filePath);
        }
        return pathParts[1];
    }

    /**
     * Builds an in-memory folder object "/" + name with its name attribute set; nothing is created
     * in storage.
     */
    private WorkspaceObject getDeployableRootFileObject(String deployableName)
    {
        WorkspaceObject fObject = new WorkspaceObject(ROOT + deployableName);
        fObject.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, true);
        fObject.addAttribute(WorkspaceObject.DefaultAttributes.NAME, deployableName);
        return fObject;
    }

    /**
     * The filter belongs to the deployable named by the object's first path segment; an unknown
     * name throws.
     */
    private FilenameFilter getFileNameFilter(WorkspaceObject object)
        throws IOException
    {
        String deployableName = getDeployableName(object);
        Deployable deployable = nameToDeployableMap.get(deployableName);
        if (deployable == null)
        {
            Log.error(getClass().getName(), "getFileNameFilter", "No deployable exists for the object " + object);
            throw new IOException("No deployable exists for the object " + object);
        }
        return deployable.getFileNameFilter();
    }

    /**
     * Returns null, not an empty array, when no deployables exist; listFilesRecursively turns that
     * null into an IOException at ROOT.
     */
    private WorkspaceObject[] getDeployableFolderFileObjects()
    {
        Set<String> deployableNames = nameToDeployableMap.keySet();
        if (deployableNames.isEmpty())
        {
            Log.info(getClass().getName(), "getDeployableFolderFileObjects", "No deployables configured ");
            return null;
        }
        List<WorkspaceObject> fObjList = new ArrayList<WorkspaceObject>();
        for (String deployableName : deployableNames)
        {
            fObjList.add(getDeployableRootFileObject(deployableName));
        }
        return fObjList.toArray(new WorkspaceObject[0]);
    }

    /**
     * Maps an object path into the zip layout: the user name, then the deployable's configured
     * path with forward slashes, one leading slash and no trailing slash, then the object path
     * after the deployable name. Example: user "u1", object "/Layouts/grid/a.xml" and deployable
     * path "conf\\layouts\\" give "u1/conf/layouts/grid/a.xml".
     */
    public String getZipEntryName(String userName, WorkspaceObject workspaceObject, Deployable deployable)
    {
        String originalPath = workspaceObject.getPath();
        // Drops "/" plus the deployable name but keeps the remainder's leading slash:
        // "/Layouts/grid/a.xml" with "Layouts" (length 7) becomes substring(8), "/grid/a.xml".
        originalPath = originalPath.substring(deployable.getName().length() + 1);
        String deployablePath = deployable.getPath();
        deployablePath = deployablePath.replace("\\", "/");
        deployablePath = deployablePath.replace("/", "/");
        // Only one trailing slash is removed.
        if (deployablePath.endsWith("/"))
        {
            deployablePath = deployablePath.substring(0, deployablePath.length() - 1);
        }
        if (!deployablePath.startsWith("/"))
        {
            deployablePath = "/" + deployablePath;
        }

        return userName + deployablePath + originalPath;
    }

    /**
     * Adds one user's objects from every deployable to the zip. Each deployable is listed
     * recursively from its root, may be reformatted by its manager, and then each object is added.
     * A failing object is recorded and skipped; a failing listing is recorded under the
     * deployable's name.
     */
    private ResultObject createExportDump(String user, Zipper zipper)
        throws IOException
    {
        Log.debug(getClass().getName(), "createExportDump", "Creating export dump for " + user + " In zipper " + zipper);
        Set<String> deployableNames = nameToDeployableMap.keySet();
        ResultObject resultObject = new ResultObject();
        for (String deployableName : deployableNames)
        {
            Deployable deployable = nameToDeployableMap.get(deployableName);
            IDeployableManager manager = getManager(deployableName);
            try
            {
                WorkspaceObject[] objects = listFilesRecursively(user, getDeployableRootFileObject(deployableName));
                if (objects != null)
                {
                    WorkspaceObject[] formattedObjects = null;
                    // A null from format means the listing is used as it is.
                    if ((formattedObjects = manager.format(Arrays.asList(objects))) != null)
                    {
                        objects = formattedObjects;
                    }
                    for (WorkspaceObject object : objects)
                    {
                        try
                        {
                            addWorkspaceObjectToZippedStream(zipper, object, user, deployable, manager);
                        }
                        catch (Exception ex)
                        {
                            Log.error(getClass().getName(), "createExportDump", "Cannot add workspace object " + object, ex);
                            resultObject.addException(object, ex);
                        }
                    }

                }
            }
            catch (Exception ex)
            {
                Log.error(getClass().getName(), "createExportDump", "Cannot list workspace objects for deployable "
                        + deployableName, new Object[] { ex.getMessage() });
                resultObject.addException(deployableName, ex);
            }

        }

        return resultObject;
    }

    /**
     * Folders produce no zip entry. For a file, the manager's stream is copied into an entry named
     * by getZipEntryName, and the manager may then add more files to the same zip. The stream is
     * closed even when either step fails.
     */
    private void addWorkspaceObjectToZippedStream(Zipper zipper, WorkspaceObject wkspcObject, String userName,
            Deployable deployable, IDeployableManager manager)
        throws IOException
    {
        if (!wkspcObject.isFolder())
        {
            String entryName = getZipEntryName(userName, wkspcObject, deployable);
            InputStream iStream = null;
            try
            {
                iStream = manager.getInputStream(userName, wkspcObject);
                zipper.addZipEntryToZippedStream(entryName, iStream);
                // Runs only after the main entry has been written, so additional files follow
                // their object in the zip.
                manager.exportAdditionalFiles(userName, wkspcObject, zipper);
            }
            finally
            {
                if (iStream != null)
                {
                    iStream.close();
                }
            }

        }
    }

    /**
     * Exports every user's workspace into one zip in the logged-in user's temp area. The returned
     * ResultObject is built on the temp file's workspace object and collects every user's
     * exceptions. The zip is closed and the export flag cleared in the finally block.
     */
    public ResultObject createExportDumpOfAllUsers(String loggedInUser)
        throws IOException
    {
        fileExportSupported = true;
        Log.debug(getClass().getName(), "createExportDumpOfAllUsers",
                "Creating export dump of all users in " + loggedInUser + " tmp directory");
        String[] users = getUsers();

        WorkspaceObject tmpObject = workspaceObjectSystemService.createTmpFile(loggedInUser);
        // The zip is written straight to the file system path of the temp object.
        String tmpFileAbsolutePath = FileSystemUtil.getAbsolutePath(loggedInUser, tmpObject);
        File tmpFile = new File(tmpFileAbsolutePath);
        Zipper zipper = new Zipper(tmpFile);

        ResultObject allResultObject = new ResultObject(tmpObject);
        try
        {
            if (users != null)
            {
                for (String userName : users)
                {
                    // All users go into the same zipper, with entry names starting with each
                    // user's name.
                    ResultObject resultObject = createExportDump(userName, zipper);
                    allResultObject.appendExceptionMap(resultObject.getExceptionMap());
                }
            }
            // Reached only when no exception escaped the loop, so a failed export has no marker
            // entry.
            markExportZipFile(zipper);
        }
        catch (Exception e)
        {
            Log.error(getClass().getName(), "createExportDumpOfAllUsers",
                    "Error in creating export dup of all users" + e.getMessage());
            allResultObject.addException("Error in creating export dump of all users", e);
        }
        finally
        {
            zipper.close();
            fileExportSupported = false;
        }

        return allResultObject;
    }

    /**
     * Exports a selection. An empty workspace map exports the whole user, an empty object list the
     * whole deployable, and a list exports each listed object. A folder adds all its children with
     * their dependencies; a file adds itself, its children and, for deployables with dependencies,
     * its dependencies.
     */
    public ResultObject createExportDump(String loggedInUser, List<UserWorkspaceObject> wkspcObjects)
        throws IOException
    {
        Log.debug(getClass().getName(), "createExportDump", "Creating export dump of " + wkspcObjects + " in "
                + loggedInUser + " tmp directory");
        fileExportSupported = true;
        WorkspaceObject tmpObject = workspaceObjectSystemService.createTmpFile(loggedInUser);
        String tmpFileAbsolutePath = FileSystemUtil.getAbsolutePath(loggedInUser, tmpObject);
        File tmpFile = new File(tmpFileAbsolutePath);
        Zipper zipper = new Zipper(tmpFile);
        ResultObject allResultObject = new ResultObject(tmpObject);
        // Absolute paths already added, shared across all users and deployables in this call, so
        // an object shared between selections goes in once.
        Set<String> exportedPaths = new HashSet<String>();
        try
        {
            if (wkspcObjects != null)
            {
                for (UserWorkspaceObject object : wkspcObjects)
                {

                    Log.debug(getClass().getName(), "createExportDump", "Creating export dump of " + object);
                    String userName = object.getUserName();
                    Map<Deployable, List<WorkspaceObject>> workspaceMap = object.getWorkspaceMap();
                    if (workspaceMap == null || workspaceMap.isEmpty())
                    {
                        Log.debug(getClass().getName(), "createExportDump",
                                "Creating a dump of the whole user workspace as the workspacemap is null/empty");
                        // The whole-user branch goes through createExportDump(String, Zipper),
                        // which doesn't use exportedPaths, so objects exported there can be added
                        // again by other selections.
                        ResultObject resultObject = createExportDump(userName, zipper);
                        allResultObject.appendExceptionMap(resultObject.getExceptionMap());
                        continue;
                    }
                    Set<Deployable> deployables = workspaceMap.keySet();
                    if (deployables != null)
                    {
                        for (Deployable deployable : deployables)
                        {
                            Log.debug(getClass().getName(), "createExportDump", "Creating export dump of " + deployable);
                            IDeployableManager manager = getManager(deployable.getName());
                            List<WorkspaceObject> workspaceObjects = workspaceMap.get(deployable);

                            if (workspaceObjects == null || workspaceObjects.isEmpty())
                            {
                                Log.debug(getClass().getName(), "createExportDump",
                                        "Creating export dump of whole deployable, as the workspaceobjects are null/empty"
                                                + deployable);
                                ResultObject resultObject = createExportDumpOfDeployable(userName, deployable, zipper,
                                        exportedPaths);
                                allResultObject.appendExceptionMap(resultObject.getExceptionMap());
                            }
                            else
                            {
                                if (workspaceObjects != null)
                                {
                                    // Formatting may be useful if the list contains nested objects.
                                    WorkspaceObject[] formattedObjects = null;
                                    // format receives the list as given by the caller; a null
                                    // result keeps it unchanged.
                                    if ((formattedObjects = manager.format(workspaceObjects)) != null)
                                    {
                                        workspaceObjects = Arrays.asList(formattedObjects);
                                    }

                                    for (WorkspaceObject workspaceObject : workspaceObjects)
                                    {
                                        Log.debug(getClass().getName(), "createExportDump", "Creating export dump of " + workspaceObject);
                                        if (workspaceObject.isFolder())
                                        {
                                            try
                                            {
                                                addChildrenToZipperWithDependency(userName, workspaceObject, exportedPaths, zipper, deployable,
                                                        manager);
                                            }
                                            catch (Exception ex)
                                            {
                                                Log.error(getClass().getName(), "createExportDump", "Cannot add workspace object "
                                                        + workspaceObject, ex);
                                                allResultObject.addException(workspaceObject, ex);
                                            }
                                        }
                                        else
                                        {
                                            try
                                            {
                                                // Skips files already added in this call, for
                                                // example as another object's dependency.
                                                if (exportedPaths.contains(FileSystemUtil.getAbsolutePath(userName, workspaceObject)))
                                                {
                                                    continue;
                                                }
                                                addWorkspaceObjectToZippedStream(zipper, workspaceObject, userName, deployable, manager);
                                                exportedPaths.add(FileSystemUtil.getAbsolutePath(userName, workspaceObject));
                                                // Children of a file are added without checking or
                                                // recording exportedPaths.
                                                addChildrenToZipper(userName, workspaceObject, zipper, deployable, manager);
                                                if (deployable.hasDependency() && (!workspaceObject.isFolder()))
                                                {
                                                    addDependencyToZipper(userName, workspaceObject, exportedPaths, zipper);
                                                }
                                            }

                                            catch (Exception ex)
                                            {
                                                Log.error(getClass().getName(), "createExportDump", "Cannot add workspace object "
                                                        + workspaceObject, new Object[] { ex.getMessage() });
                                                allResultObject.addException(workspaceObject, ex);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The marker is written only when the loop finishes without an escaping exception.
            markExportZipFile(zipper);
        }
        catch (Exception e)
        {
            Log.error(getClass().getName(), "createExportDump", "Error in creating the export Dump",
                    new Object[] { e.getMessage() });
            allResultObject.addException("Error in creating the export Dump", e);
        }
        finally
        {
            zipper.close();
            fileExportSupported = false;
        }
        return allResultObject;
    }

    /**
     * Writes an empty entry named "deploymentMarkFile" into the zip. A failure is only logged as a
     * warning, so the export still completes without the marker; errors closing the in-memory
     * stream are ignored.
     */
    private void markExportZipFile(Zipper zipper)
    {
        InputStream inputStream = null;
        try
        {
            inputStream = new ByteArrayInputStream(new byte[0]);
            zipper.addZipEntryToZippedStream("deploymentMarkFile", inputStream);
        }
        catch (IOException ex)
        {
            Log.warning(getClass().getName(), "markExportZipFile", "Could not mark the export zip " + zipper);
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (Exception ex)
                {
                }
            }

        }
    }

    /**
     * Exports one deployable of a user together with its dependencies, skipping paths already in
     * exportedPaths and recording each path it adds. A null exportedPaths is replaced by a fresh
     * set, which then covers only this call. Dependencies come from getDependencies and are added
     * under their own deployable, found from their paths.
     */
    private ResultObject createExportDumpOfDeployable(String userName, Deployable deployable, Zipper zipper,
            Set<String> exportedPaths)
        throws IOException
    {
        Log.info(getClass().getName(), "createExportDumpOfDeployable", "Creating dump of deployable " + deployable);
        IDeployableManager manager = getManager(deployable.getName());
        List<WorkspaceObject> workspaceObjects = getWorkspaceObjectsPerDeployableRecursively(userName, deployable.getName());
        ResultObject resultObject = new ResultObject();
        if (workspaceObjects == null || workspaceObjects.isEmpty())
        {
            Log.info(getClass().getName(), "createExportDumpOfDeployable", "No workspace objects exist for  " + deployable);
        }
        if (exportedPaths == null)
        {
            exportedPaths = new HashSet<String>();
        }
        if (workspaceObjects != null)
        {
            // Formatting may be useful if the list contains nested objects.
            WorkspaceObject[] formattedObjects = null;
            if ((formattedObjects = manager.format(workspaceObjects)) != null)
            {
                workspaceObjects = Arrays.asList(formattedObjects);
            }
            for (WorkspaceObject workspaceObject : workspaceObjects)
            {
                try
                {

                    // Skips an object already exported earlier in the same export.
                    if (exportedPaths.contains(FileSystemUtil.getAbsolutePath(userName, workspaceObject)))
                    {
                        continue;
                    }

                    addWorkspaceObjectToZippedStream(zipper, workspaceObject, userName, deployable, manager);
                    exportedPaths.add(FileSystemUtil.getAbsolutePath(userName, workspaceObject));
                    if (deployable.hasDependency() && (!workspaceObject.isFolder()))
                    {
                        // getDependencies flattens the manager's answer into an array, which is
                        // cast below.
                        ResultObject childResultObject = getDependencies(userName, workspaceObject);
                        WorkspaceObject[] dependecies = null;
                        if (childResultObject != null)
                        {
                            resultObject.appendExceptionMap(childResultObject.getExceptionMap());
                            dependecies = (WorkspaceObject[]) childResultObject.getResult();
                        }
                        if (dependecies != null)
                        {
                            for (WorkspaceObject dependentWkspcObject : dependecies)
                            {
                                if (exportedPaths.contains(FileSystemUtil.getAbsolutePath(userName, dependentWkspcObject)))
                                {
                                    continue;
                                }
                                try
                                {
                                    String dependentDeployableName = getDeployableName(dependentWkspcObject);
                                    Deployable dependentDeployable = nameToDeployableMap.get(dependentDeployableName);
                                    // The dependent's manager is read straight from
                                    // deployableNameToManagerMap, not through getManager, so no
                                    // manager is created here for a deployable that isn't already
                                    // cached.
                                    addWorkspaceObjectToZippedStream(zipper, dependentWkspcObject, userName,
                                            dependentDeployable, deployableNameToManagerMap.get(dependentDeployableName));
                                    exportedPaths.add(FileSystemUtil.getAbsolutePath(userName, dependentWkspcObject));
                                }
                                catch (Exception ex)
                                {
                                    Log.error(getClass().getName(), "createExportDumpOfDeployable",
                                            "Cannot add dependent workspace object " + workspaceObject, ex);
                                    // Failures are wrapped in a new Exception before being
                                    // recorded, and the loop moves on to the next dependency.
                                    Exception exception = new Exception(ex);
                                    resultObject.addException(dependentWkspcObject, exception);
                                }

                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    Log.error(getClass().getName(), "createExportDumpOfDeployable",
                            "Cannot add workspace object " + workspaceObject, ex);
                    Exception exception = new Exception(ex);
                    resultObject.addException(workspaceObject, exception);
                }
            }
        }
        return resultObject;
    }

    /**
     * Builds one importer per configured deployable, by reflection, using a constructor that takes
     * the extraction folder path, the Deployable and the ExportImportUtil. An empty importer class
     * name falls back to the default importer. Any failure to load or construct an importer ends
     * the whole import with a RuntimeException.
     */
    private Map<String, IDeployableImporter> getImporterMap(String rootFolderPath, ExportImportUtil expImpUtil)
        throws IOException
    {
        Map<String, IDeployableImporter> importerMap = new HashMap<String, IDeployableImporter>();
        Deployable[] deployables = getDeployables();
        for (Deployable deployable : (deployables == null ? new Deployable[0] : deployables))
        {
            String importerClassName = deployable.getImporterClassName();
            if (StringUtils.isEmpty(importerClassName))
            {
                importerClassName = "com.aldavio.deployment.importer.DefaultDeployableImporter";
            }
            try
            {
                Class<?> clazz = Class.forName(importerClassName);
                IDeployableImporter importer = (IDeployableImporter) clazz.getConstructor(String.class, Deployable.class,
                        ExportImportUtil.class).newInstance(rootFolderPath, deployable, expImpUtil);
                importerMap.put(deployable.getName(), importer);
            }
            catch (Exception ex)
            {
                Log.error(getClass().getName(), "getImporterMap", "Could not load class " + importerClassName, ex);
                throw new RuntimeException("Could not load class " + importerClassName, ex);
            }
        }
        return importerMap;

    }

    /**
     * Imports a zip stored in the logged-in user's area. Every name in toUsers must be among
     * getUsers, checked before extraction. The zip is extracted into a new temp folder, read
     * through ExportImportUtil and passed to the parallel or the single-thread importer. The zip
     * and the extraction folder are deleted in the finally block, whether the import succeeds or
     * fails.
     */
    public ResultObject importDump(String userName, WorkspaceObject zipObject, String[] toUsers)
        throws IOException
    {
        Log.debug(getClass().getName(), "importDump",
                "Importing dump " + zipObject + " to " + ArrayUtils.toString(toUsers) + " logged in user = " + userName);
        if (userName == null || zipObject == null)
        {
            Log.error(getClass().getName(), "importDump", " Invalid arguments userName " + userName + " WorkspaceObject "
                    + zipObject);
            throw new IOException(" Invalid arguments userName " + userName + " WorkspaceObject " + zipObject);
        }

        String zipFilePath = FileSystemUtil.getAbsolutePath(userName, zipObject);
        File tmpFile = new File(zipFilePath);
        File tmpExtractionFolder = null;
        // Marks the zip for deletion at JVM exit, in addition to the delete in the finally block.
        tmpFile.deleteOnExit();

        ResultObject resultObject;
        String[] usersInTheSystem = getUsers();
        Set<String> usersSet = new HashSet<String>();
        for (String user : usersInTheSystem)
        {
            usersSet.add(user);
        }
        Set<String> nonExistingUsers = new HashSet<String>();
        // A null toUsers skips this check, and each importer then receives null.
        if (toUsers != null)
        {
            for (String user : toUsers)
            {
                if (!usersSet.contains(user))
                {
                    nonExistingUsers.add(user);
                }
            }
        }

        if (!nonExistingUsers.isEmpty())
        {
            throw new IOException(" Invalid userNames: " + nonExistingUsers + ". Users do not exist");
        }

        try
        {
            Zipper zipper = new Zipper(tmpFile);
            WorkspaceObject tmpFolderObject = workspaceObjectSystemService.createTmpFolder(userName);
            String tmpExtractionFolderPath = FileSystemUtil.getAbsolutePath(userName, tmpFolderObject);
            tmpExtractionFolder = new File(tmpExtractionFolderPath);
            // Extraction happens inside the try block, so the extraction folder is removed even
            // when extraction fails partway.
            zipper.extractZip(tmpExtractionFolder);

            ExportImportUtil exportImportUtil = null;

            try
            {
                exportImportUtil = new ExportImportUtil(tmpExtractionFolderPath);
            }

            catch (Exception ex)
            {
                Log.error(getClass().getName(), "importDump", "Error in initializing ExportImportUtil", ex);
                // The cause is logged above but not attached to this IOException.
                throw new IOException("Error in initializing ExportImportUtil");
            }

            if (importInParallelThreads)
            {
                resultObject = importInParallelThreads(tmpExtractionFolderPath, exportImportUtil, zipObject, toUsers,
                        usersSet);
            }
            else
            {
                resultObject = importInSingleThread(tmpExtractionFolderPath, exportImportUtil, zipObject, toUsers, usersSet);
            }

        }

        finally
        {

            tmpFile.delete();
            if (tmpExtractionFolder != null)
            {
                GUIUtil.recursiveDelete(tmpExtractionFolder);
            }
        }

        // The stack trace of every recorded exception is printed to standard error before the
        // result is returned.
        if (!resultObject.getExceptionMap().isEmpty())
        {
            for (Exception e : resultObject.getExceptionMap().values())
            {             
                e.printStackTrace();
             
            }
        }

        return resultObject;
    }

    /**
     * Imports user by user and deployable by deployable in the calling thread. A user found in the
     * zip but not in the system is skipped only when toUsers is empty; when destination users are
     * given, every zip user is imported to them. Results are stored with addForDeployable false,
     * so each deployable gets one list element per user.
     */
    private ResultObject importInSingleThread(String extractionFolderPath, ExportImportUtil exportImportUtil,
            WorkspaceObject zipObject, String[] toUsers, Set<String> usersSet)
        throws IOException
    {
        Map<String, IDeployableImporter> importerMap = getImporterMap(extractionFolderPath, exportImportUtil);
        Map<String, List<Object>> resultsToSet = new HashMap<String, List<Object>>();
        Deployable[] deployables = getDeployables();
        String[] userNames = exportImportUtil.getUsers();
        ResultObject resultObject = new ResultObject(zipObject);
        if (userNames != null && userNames.length != 0)
        {
            for (String userInZip : userNames)
            {
                Log.debug(getClass().getName(), "importInSingleThread", "Importing dump of " + userInZip + " to "
                        + ArrayUtils.toString(toUsers));
                if (!usersSet.contains(userInZip) && ArrayUtils.isEmpty(toUsers))
                {
                    Log.error(getClass().getName(), "importInSingleThread", userInZip
                            + " does not exist in the basketserver. Hence cannot import. ");
                    continue;
                }

                for (Deployable deployable : deployables)
                {

                    try
                    {
                        String deployableName = deployable.getName();
                        IDeployableImporter importer = importerMap.get(deployableName);
                        IDeployableManager manager = getManager(deployableName);
                        // Each importer is called once per user in the zip, with the same toUsers
                        // every time.
                        ResultObject childResultObject = importer.importDump(userInZip, toUsers, manager);
                        resultObject.appendExceptionMap(childResultObject.getExceptionMap());
                        updateResultMap(resultsToSet, childResultObject, deployable.getName(), false);
                    }

                    catch (IOException ex)
                    {
                        // Both catch blocks record the failure under the same message, and the
                        // loop continues with the next deployable.
                        Log.error(getClass().getName(), "importInSingleThread", "Could not import " + deployable + " from "
                                + userInZip);
                        resultObject.addException("Could not import " + deployable + " from " + userInZip, ex);
                    }

                    catch (Exception ex)
                    {
                        Log.error(getClass().getName(), "importInSingleThread", "Could not import " + deployable + " from "
                                + userInZip);
                        resultObject.addException("Could not import " + deployable + " from " + userInZip, ex);

                    }
                }

            }
        }
        if (!resultsToSet.isEmpty())
        {
            resultObject.setResult(resultsToSet);
        }
        return resultObject;

    }

    /**
     * Follows the same per-user rules as importInSingleThread, but for each zip user it starts a
     * new fixed pool of numberOfThreads threads and submits one task per deployable, waits for
     * them all, and only then moves on. Users are therefore imported one after another, while one
     * user's deployables import concurrently.
     */
    private ResultObject importInParallelThreads(String extractionFolderPath, ExportImportUtil exportImportUtil,
            WorkspaceObject zipObject, String[] toUsers, Set<String> usersSet)
        throws IOException
    {
        Map<String, IDeployableImporter> importerMap = getImporterMap(extractionFolderPath, exportImportUtil);
        // A ConcurrentHashMap because tasks running at the same time write their results into it.
        Map<String, List<Object>> resultsToSet = new ConcurrentHashMap<String, List<Object>>();
        Deployable[] deployables = getDeployables();
        String[] userNames = exportImportUtil.getUsers();
        ResultObject resultObject = new ResultObject(zipObject);
        if (userNames != null && userNames.length != 0)
        {
            for (final String userInZip : userNames)
            {
                Log.debug(getClass().getName(), "importInParallelThreads", "Importing dump of " + userInZip + " to "
                        + ArrayUtils.toString(toUsers));
                if (!usersSet.contains(userInZip) && ArrayUtils.isEmpty(toUsers))
                {
                    Log.error(getClass().getName(), "importInParallelThreads", userInZip
                            + " does not exist in the basketserver. Hence cannot import. ");
                    continue;
                }
                // Per-user list of task results. Tasks add to it while holding its own lock, and
                // it is read only after the pool has terminated.
                List<ResultObject> childResultObjectArray = new ArrayList<ResultObject>();

                ExecutorService executor = Executors.newFixedThreadPool(numberOfThreads);
                for (final Deployable deployable : deployables)
                {
                    Runnable runnable = new Runnable()
                    {
                        public void run()
                        {
                            // Names the pool thread after the deployable followed by "thread", so
                            // log lines written during the task show which deployable was
                            // importing.
                            Thread.currentThread().setName(deployable.getName() + "thread");
                            // Starts empty, so a failure before importDump returns still has an
                            // object to record into.
                            ResultObject childResultObject = new ResultObject();
                            try
                            {
                                String deployableName = deployable.getName();
                                IDeployableImporter importer = importerMap.get(deployableName);
                                IDeployableManager manager = getManager(deployableName);
                                // Replaces the empty result with the importer's own, which then
                                // carries the importer's exceptions.
                                childResultObject = importer.importDump(userInZip, toUsers, manager);
                                // As in the single-thread path, false: each task's whole result
                                // is stored as one list element, and nothing is merged from a
                                // per-deployable map.
                                updateResultMap(resultsToSet, childResultObject, deployableName, false);
                            }
                            catch (IOException ex)
                            {
                                Log.error(getClass().getName(), "importInParallelThreads", "Could not import " + deployable
                                        + " from " + userInZip);
                                childResultObject.addException("Could not import " + deployable + " from " + userInZip, ex);
                            }
                            catch (Exception ex)
                            {
                                Log.error(getClass().getName(), "importInParallelThreads", "Could not import " + deployable
                                        + " from " + userInZip + " " + ex);
                                childResultObject.addException("Could not import " + deployable + " from " + userInZip, ex);
                            }
                            synchronized (childResultObjectArray)
                            {
                                childResultObjectArray.add(childResultObject);
                            }
                        }
                    };
                    executor.execute(runnable);
                }
                // shutdown accepts no new tasks but lets the submitted ones run to the end.
                executor.shutdown();
                try
                {
                    // Blocks until every task has ended. An interrupt is logged, and the results
                    // collected so far are still merged below.
                    executor.awaitTermination(importTimeOut, TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException e)
                {
                    Log.error(ServerSideDeploymentManagementService.class.getName(), "importInParallelThreads",
                            "Thread importing deployables has been interrupted.", e);
                }
                // Child exceptions are merged in the order the tasks finished, not the order of
                // the deployables.
                for (ResultObject childResultObject : childResultObjectArray)
                {
                    resultObject.appendExceptionMap(childResultObject.getExceptionMap());
                }
            }
        }

        if (!resultsToSet.isEmpty())
        {
            resultObject.setResult(resultsToSet);
        }
        return resultObject;
    }

    /**
     * Imports several zips, each into exactly the one user it is keyed by, through the single-zip
     * importDump. An exception thrown by one entry's import, such as an unknown user, propagates
     * and stops the remaining entries.
     */
    public ResultObject importDump(String userName, Map<String, WorkspaceObject> usetTozipObjectsMap)
        throws IOException
    {

        ResultObject resultObject = new ResultObject();
        for (Entry<String, WorkspaceObject> entry : usetTozipObjectsMap.entrySet())
        {
            ResultObject userResult = importDump(userName, entry.getValue(), new String[] { entry.getKey() });
            resultObject.appendExceptionMap(userResult.getExceptionMap());
            resultObject.setResult(userResult.getResult());
        }
        // Each entry is imported on its own. The exceptions of every entry are returned, the result
        // is the last entry's.
        return resultObject;
    }

    /**
     * Finds which of an object and its given dependencies already exist for each destination user,
     * or for srcUser itself when no destination users are given. The object is checked as a parent
     * and each dependency as its child, without following dependencies or expanding folders.
     */
    public ExistingWorkspaceObjects[] checkForDuplicates(String srcUser, String[] destUsers,
            WorkspaceObject wkspcObject, WorkspaceObject[] dependencies)
        throws IOException
    {
        List<ExistingWorkspaceObjects> duplicatesList = new ArrayList<ExistingWorkspaceObjects>();
        List<WorkspaceObject> dependencyList = new ArrayList<WorkspaceObject>();
        if (dependencies != null)
        {
            dependencyList.addAll(Arrays.asList(dependencies));
        }

        if (destUsers != null && destUsers.length > 0)
        {
            for (String destUser : destUsers)
            {
                ExistingWorkspaceObjects duplicates = new ExistingWorkspaceObjects(destUser);
                duplicatesList.add(duplicates);
                // Passes true to check the parent first and false so that dependencies and folders
                // are not followed.
                checkDuplicatesRecursively(destUser, srcUser, dependencyList, duplicates, wkspcObject, true, false);
            }
        }
        else
        {
            ExistingWorkspaceObjects duplicates = new ExistingWorkspaceObjects(srcUser);
            duplicatesList.add(duplicates);
            checkDuplicatesRecursively(srcUser, srcUser, dependencyList, duplicates, wkspcObject, true, false);
        }
        return duplicatesList.toArray(new ExistingWorkspaceObjects[duplicatesList.size()]);
    }

    /**
     * Duplicate check for selections, giving one ExistingWorkspaceObjects per destination user;
     * both inputs must be non-empty.
     */
    public ExistingWorkspaceObjects[] checkForDuplicates(List<UserWorkspaceObject> wkspcObjects, String[] destUsers)
        throws IOException
    {
        List<ExistingWorkspaceObjects> duplicates = new ArrayList<ExistingWorkspaceObjects>();
        if (wkspcObjects == null || wkspcObjects.isEmpty() || destUsers == null || destUsers.length == 0)
        {
            throw new IOException("Source objects or destination users cannot be empty");
        }

        for (String destUser : destUsers)
        {
            ExistingWorkspaceObjects existingObjs = new ExistingWorkspaceObjects(destUser);
            duplicates.add(existingObjs);
            checkDuplicatesForUser(destUser, wkspcObjects, existingObjs);
        }

        return duplicates.toArray(new ExistingWorkspaceObjects[duplicates.size()]);
    }

    /**
     * Expands each source user's selection into a flat list: formatted lists where objects are
     * given, the whole deployable where its list is empty, and every deployable where the map is
     * empty. It then checks that list with no parent, following dependencies and expanding
     * folders.
     */
    private void checkDuplicatesForUser(String destUser, List<UserWorkspaceObject> userWsObjects,
            ExistingWorkspaceObjects duplicates)
        throws IOException
    {
        for (UserWorkspaceObject userWsObj : userWsObjects)
        {
            String srcUser = userWsObj.getUserName();
            Map<Deployable, List<WorkspaceObject>> wsMap = userWsObj.getWorkspaceMap();
            List<WorkspaceObject> wspaceObjList = new LinkedList<WorkspaceObject>();
            if (wsMap != null && !wsMap.isEmpty())
            {
                for (Entry<Deployable, List<WorkspaceObject>> entry : wsMap.entrySet())
                {
                    Deployable deployable = entry.getKey();
                    List<WorkspaceObject> wsList = entry.getValue();
                    if (wsList != null && !wsList.isEmpty())
                    {
                        WorkspaceObject[] formattedObjects = null;
                        if ((formattedObjects = getManager(deployable.getName()).format(wsList)) != null)
                        {
                            wsList = Arrays.asList(formattedObjects);
                        }
                        for (WorkspaceObject wsObj : wsList)
                        {
                            wspaceObjList.add(wsObj);
                        }

                    }
                    else
                    {
                        // An empty list stands for the whole deployable, listed recursively from
                        // the source user.
                        List<WorkspaceObject> list = getWorkspaceObjectsPerDeployableRecursively(srcUser,
                                deployable.getName());
                        if (list != null)
                        {
                            wspaceObjList.addAll(list);
                        }
                    }
                }
            }
            else
            {
                for (String depName : nameToDeployableMap.keySet())
                {
                    List<WorkspaceObject> wsList = getWorkspaceObjectsPerDeployableRecursively(srcUser, depName);
                    if (wsList != null)
                    {
                        wspaceObjList.addAll(wsList);
                    }
                }
            }
            checkDuplicatesRecursively(destUser, srcUser, wspaceObjList, duplicates, null, false, true);
        }
    }

    /**
     * Records into duplicates the objects that already exist for destUser. manager.exists may
     * return null (nothing to record), a Boolean (whether this object exists) or a List of
     * existing objects, each recorded with no child. A file found to exist is recorded under
     * parent when one is given, otherwise on its own. With digIn, its dependencies are checked
     * recursively, and folders are expanded through listFilesRecursively, keeping the outer parent
     * when there is one.
     */
    private void checkDuplicatesRecursively(String destUser, String srcUser, List<WorkspaceObject> wsObjects,
            ExistingWorkspaceObjects duplicates, WorkspaceObject parent, boolean checkParentsExistence, boolean digIn)
        throws IOException
    {
        // With checkParentsExistence the parent is checked first; a null result ends the whole
        // call, and wsObjects are then not checked at all.
        if (checkParentsExistence && parent != null)
        {

            IDeployableManager manager = getManager(parent);

            // srcUser and destUser are both passed, so the manager compares the source object with
            // what destUser holds.
            ResultObject result = manager.exists(srcUser, destUser, parent);
            if (result.getResult() == null)
            {
                return;
            }
            else if (result.getResult() instanceof Boolean)
            {
                if (Boolean.valueOf(result.getResult().toString()))
                {
                    duplicates.addWorkspaceObject(parent, null);
                }

            }
            else if (result.getResult() instanceof List)
            {
                List<WorkspaceObject> objects = (List<WorkspaceObject>) result.getResult();
                for (WorkspaceObject obj : objects)
                {
                    duplicates.addWorkspaceObject(obj, null);
                }
            }

        }

        if (wsObjects != null)
        {
            for (WorkspaceObject wsObject : wsObjects)
            {
                if (!wsObject.isFolder())
                {
                    IDeployableManager manager = getManager(wsObject);

                    ResultObject result = manager.exists(srcUser, destUser, wsObject);
                    if (result.getResult() == null)
                    {
                        continue;
                    }

                    // Stays null when the file does not exist, so its dependencies are then
                    // checked with no parent, and any that exist are recorded on their own.
                    WorkspaceObject parentObject = null;
                    if (result.getResult() instanceof Boolean)
                    {
                        if (Boolean.valueOf(result.getResult().toString()))
                        {
                            if (parent != null)
                            {
                                parentObject = parent;
                                duplicates.addWorkspaceObject(parent, wsObject);
                            }
                            else
                            {
                                parentObject = wsObject;
                                duplicates.addWorkspaceObject(wsObject, null);
                            }
                        }
                    }
                    else if (result.getResult() instanceof List)
                    {
                        List<WorkspaceObject> objects = (List<WorkspaceObject>) result.getResult();
                        for (WorkspaceObject obj : objects)
                        {
                            duplicates.addWorkspaceObject(obj, null);
                            // For a List result, dependencies are followed from each listed object
                            // rather than from the original file.
                            if (digIn)
                            {
                                try
                                {
                                    ResultObject childResultObject = getDependencies(srcUser, obj);
                                    WorkspaceObject[] dependentWsObjects = null;
                                    if (childResultObject != null)
                                    {
                                        dependentWsObjects = (WorkspaceObject[]) childResultObject.getResult();
                                    }
                                    if (dependentWsObjects != null && dependentWsObjects.length > 0)
                                    {
                                        // checkDependencies
                                        checkDuplicatesRecursively(destUser, srcUser, Arrays.asList(dependentWsObjects),
                                                duplicates, obj, false, true);
                                    }
                                }
                                catch (Exception e)
                                {

                                    // A failure while following dependencies is logged and doesn't
                                    // stop the check of the remaining objects.
                                    Log.error(getClass().getName(), "checkDuplicatesRecursivelymanager name is "
                                            + manager.toString() + wsObject.toString(), e.getMessage(), e);
                                }
                            }
                        }
                        // A List result skips the dependency step below, which was already done
                        // per listed object.
                        continue;
                    }
                    if (digIn)
                    {
                        try
                        {
                            ResultObject childResultObject = getDependencies(srcUser, wsObject);
                            WorkspaceObject[] dependentWsObjects = null;
                            if (childResultObject != null)
                            {
                                dependentWsObjects = (WorkspaceObject[]) childResultObject.getResult();
                            }

                            if (dependentWsObjects != null && dependentWsObjects.length > 0)
                            {
                                // checkDependencies
                                checkDuplicatesRecursively(destUser, srcUser, Arrays.asList(dependentWsObjects),
                                        duplicates, parentObject, false, true);
                            }
                        }

                        catch (Exception e)
                        {
                            Log.error(getClass().getName(),
                                    "checkDuplicatesRecursivelymanager name is " + manager.toString()
                                            + wsObject.toString(), e.getMessage(), e);
                        }

                    }
                }
                else
                {

                    // Without digIn, folders are ignored altogether.
                    if (digIn)
                    {
                        // listfiles recursively
                        WorkspaceObject[] wsChildren = listFilesRecursively(srcUser, wsObject);

                        // call checkduplicatesRecursively
                        if (wsChildren != null && wsChildren.length > 0)
                        {
                            // Children of a nested folder are attached to the outermost parent, so
                            // a whole tree reports under one object.
                            if (parent != null)
                            {
                                checkDuplicatesRecursively(destUser, srcUser, Arrays.asList(wsChildren), duplicates, parent,
                                        false, true);
                            }
                            else
                            {
                                checkDuplicatesRecursively(destUser, srcUser, Arrays.asList(wsChildren), duplicates,
                                        wsObject, false, true);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Copies one object from a source user to a named target object of another user. A null
     * argument throws NullPointerException. An IOException from the manager is recorded in the
     * returned ResultObject; other exceptions propagate.
     */
    public ResultObject copy(String srcUser, WorkspaceObject srcWkspcObject, String targetUser,
            WorkspaceObject targetWkspcObject)
        throws IOException
    {
        if (srcUser == null || srcWkspcObject == null || targetUser == null || targetWkspcObject == null)
        {
            Log.error(getClass().getName(), "Copy", "Invalid arguments ");
            throw new NullPointerException();
        }

        IDeployableManager manager = getManager(srcWkspcObject);
        ResultObject rObj = new ResultObject();
        try
        {
            manager.copy(srcUser, srcWkspcObject, targetUser, targetWkspcObject);
        }
        catch (IOException ex)
        {
            Log.error(getClass().getName(), "copy", "Error in copying " + srcWkspcObject + " of user " + srcUser + " to "
                    + targetWkspcObject + " of user " + targetUser);
            rObj.addException("Error in copying " + srcWkspcObject + " of user " + srcUser + " to " + targetWkspcObject
                    + " of user " + targetUser, ex);
        }

        return rObj;
    }

    /**
     * Adds or replaces a deployable by name; null is ignored. Its manager is created on first use
     * by getManager(String), and no entry is added to deployablePathToManagerMap.
     */
    public void addDeployable(Deployable deployable)
    {
        synchronized (nameToDeployableMap)
        {
            if (deployable != null)
            {
                nameToDeployableMap.put(deployable.getName(), deployable);
            }
        }
    }

    /**
     * Removes a deployable and its cached manager entries; an unknown name does nothing.
     */
    public void removeDeployable(String deployableName)
    {
        Deployable deployable = nameToDeployableMap.get(deployableName);
        if (deployable != null)
        {
            synchronized (nameToDeployableMap)
            {
                nameToDeployableMap.remove(deployableName);
            }
            synchronized (deployableNameToManagerMap)
            {
                deployableNameToManagerMap.remove(deployableName);
            }
            synchronized (deployablePathToManagerMap)
            {
                deployablePathToManagerMap.remove(deployable.getPath());
            }
        }
    }

    /**
     * Asks the ServerSideConnection protocol driver for the connected users. A null set counts as
     * not connected, and any failure becomes an IOException carrying only the message.
     */
    public boolean isUserConnected(String userName)
        throws IOException
    {
        Set<String> users = null;
        try
        {
            users = ServerSideConnection.getProtocolDriver().getConnectedUsers();
        }
        catch (Exception e)
        {
            Log.error(getClass().getName(), "checkIfUserConnected", "Error in checking whether user is connected "
                    + userName, e);
            throw new IOException(e.getMessage());
        }
        return users == null ? false : users.contains(userName);
    }

    /**
     * Imports chosen parts of a dump that is already extracted. For each destination user it
     * collects the files that user's UserWorkspaceObjects select under localUnzippedFolder and
     * zips them into a temp file with a marker entry. It then passes each user's zip to
     * importDump(String, WorkspaceObject, String[]) with that user as the only destination.
     * Returns null when the map is empty, and throws before any zipping if a destination user is
     * unknown.
     */
    public ResultObject importDump(String loggedInUser,
            Map<String, List<UserWorkspaceObject>> destUserToWorkpsaceObjectsMap, File localUnzippedFolder)
        throws IOException
    {
        if (destUserToWorkpsaceObjectsMap == null || destUserToWorkpsaceObjectsMap.size() == 0)
        {
            Log.info(getClass().getName(), "importDump", "No workspace objects to be imported ");
            return null;
        }
        ExportImportUtil eiUtil = null;
        try
        {
            // Reads the extracted dump; any failure becomes an IOException without its cause.
            eiUtil = new ExportImportUtil(localUnzippedFolder.getPath());
        }
        catch (Exception ex)
        {
            Log.error(getClass().getName(), "importDump", "Error in initializing export import util ");
            throw new IOException("Error in initializing export import util ");
        }
        String[] usersInTheSystem = getUsers();
        Set<String> usersSet = new HashSet<String>();
        for (String user : usersInTheSystem)
        {
            usersSet.add(user);
        }
        Set<String> nonExistingUsers = new HashSet<String>();
        for (String user : destUserToWorkpsaceObjectsMap.keySet())
        {
            if (!usersSet.contains(user))
            {
                nonExistingUsers.add(user);
            }
        }

        if (!nonExistingUsers.isEmpty())
        {
            throw new IOException(" Invalid userNames: " + nonExistingUsers + ". Users do not exist");
        }

        ResultObject resultObject = new ResultObject();
        // The per-user zips are written to the logged-in user's temp directory.
        String tmpDir = FileSystemUtil.getTempDir(loggedInUser);
        Map<String, File> userFilteredZips = new HashMap<String, File>();
        for (String user : destUserToWorkpsaceObjectsMap.keySet())
        {
            File tmpFile = null;
            Log.debug(getClass().getName(), "importDump", " Importing export dump from " + localUnzippedFolder + " to "
                    + user + " userWorkspaceObjects " + destUserToWorkpsaceObjectsMap.toString() + " logged in user is "
                    + loggedInUser);
            // Files collect across all of this user's workspace objects. The zip is built after
            // each workspace object has been processed.
            Set<File> filesToBeZipped = new HashSet<File>();
            List<UserWorkspaceObject> userWorkspaceObjects = destUserToWorkpsaceObjectsMap.get(user);
            for (UserWorkspaceObject userWkspcObject : userWorkspaceObjects)
            {
                // The file name carries a formatted date; when a file of that name already exists
                // it is reused rather than created.
                tmpFile = new File(tmpDir, "tmp_"
                        + DeploymentUtils.getFormattedDateForTempFile(new Date()) + ".zip");
                if (!tmpFile.exists())
                {
                    tmpFile.createNewFile();
                    tmpFile.deleteOnExit();
                }
                Zipper zipper = new Zipper(tmpFile);
                // The source folder is named after the workspace object's own user, not after the
                // destination user.
                String userName = userWkspcObject.getUserName();
                File userFolder = new File(localUnzippedFolder, userName);
                // Rejects a user name that resolves outside the extracted folder, such as "../x".
                checkInsideFolder(localUnzippedFolder, userFolder);
                Map<Deployable, List<WorkspaceObject>> workspaceMap = userWkspcObject.getWorkspaceMap();
                if (workspaceMap == null || workspaceMap.isEmpty())
                {
                    // An empty map selects the whole user folder.
                    filesToBeZipped.add(userFolder);
                }
                else
                {
                    Set<Deployable> deployables = workspaceMap.keySet();
                    for (Deployable deployable : deployables)
                    {
                        List<WorkspaceObject> workspaceObjects = workspaceMap.get(deployable);
                        if (workspaceObjects == null || workspaceObjects.size() == 0)
                        {
                            // With no objects listed, every object the dump holds for that user
                            // and deployable is taken.
                            WorkspaceObject[] allWorkspaceObjects = eiUtil.getWorkspaceObjects(userName, deployable);
                            if (allWorkspaceObjects != null)
                            {
                                for (WorkspaceObject wkspcObj : allWorkspaceObjects)
                                {
                                    addWorkspaceObject(userName, userFolder, deployable, wkspcObj, eiUtil, filesToBeZipped);
                                }
                            }
                        }
                        else
                        {
                            List<String> selectedPaths = new ArrayList<String>();
                            for(WorkspaceObject obj : workspaceObjects)
                            {
                               selectedPaths.addAll(DeploymentUtils.getSelectedPaths(obj));
                            }
                            // Adds the custom column objects for the selected paths to the
                            // caller's own list, and the loop below walks the extended list.
                            workspaceObjects.addAll(DeploymentUtils.getCustomColumnObjects(selectedPaths));
                            for (WorkspaceObject workspaceObject : workspaceObjects)
                            {
                                addWorkspaceObject(userName, userFolder, deployable, workspaceObject, eiUtil, filesToBeZipped);
                            }
                        }
                    }
                }
                markImportZipFile(zipper);
                // Each UserWorkspaceObject rebuilds the zip from every file gathered so far for
                // this user, and the put below keeps only the last zip, which holds all of them.
                zipper.makeZip(localUnzippedFolder, filesToBeZipped, Deflater.BEST_COMPRESSION);
                userFilteredZips.put(user, tmpFile);

            }
        }
        for (Entry<String, File> entry : userFilteredZips.entrySet())
        {
            File tmpFile = entry.getValue();
            try
            {
                // DeploymentUtils.clear is called before each user's import.
                DeploymentUtils.clear();
                resultObject.appendExceptionMap(importDump(loggedInUser,
                        FileSystemUtil.getWorkspaceObject(loggedInUser, tmpFile), new String[]
                        { entry.getKey() }).getExceptionMap());
            }
            finally
            {
                if (tmpFile != null)
                {
                    // The zip is deleted after each user's import, whether it succeeds or throws;
                    // an exception still propagates and skips the remaining users.
                    tmpFile.delete();
                }
            }
        }

        return resultObject;
    }

    /**
     * True only while an export runs in this instance.
     */
    public boolean isFileExportSupported()
    {
        return fileExportSupported;
    }

    /**
     * Adds a file and what it needs to filesToBeZipped, resolved under userFolder: the object
     * after special-character and deployable-to-actual path translation, the dependents eiUtil
     * reports when the deployable has dependencies, and eiUtil's dependent files. Folders add
     * nothing. Each translated path is checked to stay inside userFolder before it is added.
     */
    private void addWorkspaceObject(String userID, File userFolder, Deployable parentDeployable, WorkspaceObject parentObject,
            ExportImportUtil eiUtil, Set<File> filesToBeZipped)
        throws IOException
    {
        parentObject = WorkspaceObjectUtil.translateSpecialCharPath(parentObject);
        if (!parentObject.isFolder())
        {
            WorkspaceObject translatedObject = WorkspaceObjectUtil.translateDeployableToActual(parentDeployable, parentObject);
            String childPath = translatedObject.getPath();
            File workspaceObjectFile = appendFileName(userFolder, childPath);
            checkInsideFolder(userFolder, workspaceObjectFile);
            filesToBeZipped.add(workspaceObjectFile);
            if (parentDeployable.hasDependency())
            {
                ResultObject resultObject = eiUtil.getDependencies(userID, parentObject, true);
                if (resultObject != null)
                {
                    WorkspaceObject[] dependentObjects = (WorkspaceObject[]) resultObject.getResult();
                    if (dependentObjects != null)
                    {
                        for (WorkspaceObject dependent : dependentObjects)
                        {
                            dependent = WorkspaceObjectUtil.translateSpecialCharPath(dependent);
                            // The dependent's deployable comes from its own path, so it can differ
                            // from parentDeployable.
                            Deployable dependentDeployable = getDeployable(dependent);
                            WorkspaceObject translatedDependentObject = WorkspaceObjectUtil.translateDeployableToActual(
                                    dependentDeployable, dependent);
                            String dependentChildPath = translatedDependentObject.getPath();
                            File dependentWorkspaceObjectFile = appendFileName(userFolder, dependentChildPath);
                            checkInsideFolder(userFolder, dependentWorkspaceObjectFile);
                            filesToBeZipped.add(dependentWorkspaceObjectFile);
                        }
                    }
                }
            }

            // Added for every file, whether or not its deployable has dependencies.
            List<File> dependentFiles = eiUtil.getDependentFiles(userID, parentObject, true);
            if (dependentFiles != null)
            {
                filesToBeZipped.addAll(dependentFiles);
            }
        }
    }

    /**
     * Turns a workspace path into a file under parent, using the platform separator and dropping
     * one leading separator. On Unix, "/grid/a.xml" becomes parent/grid/a.xml instead of the
     * absolute "/grid/a.xml".
     */
    private File appendFileName(File parent, String childName)
    {
        childName = childName.replace("/", File.separator);
        childName = childName.replace("\\", File.separator);
        if (childName.startsWith(File.separator))
        {
            childName = childName.substring(1);
        }

        return new File(parent, childName);
    }

    /**
     * Throws unless file, once "..", links and relative parts are resolved, equals baseFolder or
     * lies inside it. The separator added to the prefix matters: with base "/tmp/x", "/tmp/x/a"
     * passes, "/tmp/x/../y" resolves to "/tmp/y" and fails, and "/tmp/xy" fails even though it
     * starts with "/tmp/x".
     */
    private void checkInsideFolder(File baseFolder, File file)
        throws IOException
    {
        String basePath = baseFolder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix))
        {
            Log.error(getClass().getName(), "checkInsideFolder", "Path " + file + " is outside of " + baseFolder);
            throw new IOException("Path " + file + " is outside of " + baseFolder);
        }
    }



    /**
     * Returns null when the object's first path segment names no configured deployable.
     */
    private Deployable getDeployable(WorkspaceObject dependentObject)
        throws IOException
    {
        String deployableName = getDeployableName(dependentObject);
        return nameToDeployableMap.get(deployableName);
    }

    /**
     * Writes the same empty "deploymentMarkFile" entry into each filtered import zip, before
     * makeZip adds the files. A failure is only logged as a warning.
     */
    private void markImportZipFile(Zipper zipper)
    {
        InputStream inputStream = null;
        try
        {
            inputStream = new ByteArrayInputStream(new byte[0]);
            zipper.addZipEntryToZippedStream("deploymentMarkFile", inputStream);
        }
        catch (IOException ex)
        {
            Log.warning(getClass().getName(), "markImportZipFile", "Could not mark the export zip " + zipper);
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (Exception ex)
                {
                }
            }

        }
    }

    /**
     * Copies the set into an array; from then on loadAllFileObjects uses it in place of all users.
     */
    public void setSelectedUsers(Set<String> selectedUsers)
        throws Exception
    {
        this.selectedUsers = selectedUsers.toArray(new String[selectedUsers.size()]);
    }

    /**
     * Adds an object's dependencies to the zip, each under its own deployable and cached manager,
     * skipping and recording paths through exportedPaths. Failures are added to the ResultObject
     * from getDependencies, which is also what is returned; the callers in this class don't use
     * it.
     */
    private ResultObject addDependencyToZipper(String userName, WorkspaceObject object, Set<String> exportedPaths, Zipper zipper)
        throws IOException
    {
        ResultObject resultObject = getDependencies(userName, object);
        WorkspaceObject[] dependencies = null;
        if (resultObject != null)
        {
            dependencies = (WorkspaceObject[]) resultObject.getResult();
        }
        if (dependencies != null)
        {
            for (WorkspaceObject dependency : dependencies)
            {
                if (exportedPaths.contains(FileSystemUtil.getAbsolutePath(userName, dependency)))
                {
                    continue;
                }
                try
                {
                    String dependentDeployableName = getDeployableName(dependency);
                    Deployable dependentDeployable = nameToDeployableMap.get(dependentDeployableName);
                    addWorkspaceObjectToZippedStream(zipper, dependency, userName, dependentDeployable,
                            deployableNameToManagerMap.get(dependentDeployableName));
                    exportedPaths.add(FileSystemUtil.getAbsolutePath(userName, dependency));
                }
                catch (Exception ex)
                {
                    Log.error(getClass().getName(), "createExportDump", "Cannot add dependent workspace object " + dependency,
                            new Object[] { ex.getMessage() });
                    resultObject.addException(dependency, ex);
                }
            }
        }
        return resultObject;
    }

    /**
     * Adds each descendant of a folder that isn't yet in exportedPaths, recording it and, for file
     * children of a deployable with dependencies, adding their dependencies. An exception stops
     * the remaining children and reaches the caller.
     */
    private void addChildrenToZipperWithDependency(String userName, WorkspaceObject workspaceObject, Set<String> exportedPaths,
            Zipper zipper, Deployable deployable, IDeployableManager manager)
        throws IOException
    {
        WorkspaceObject[] children = listFilesRecursively(userName, workspaceObject);
        if (children != null)
        {
            for (WorkspaceObject child : children)
            {
                if (!exportedPaths.contains(FileSystemUtil.getAbsolutePath(userName, child)))
                {
                    addWorkspaceObjectToZippedStream(zipper, child, userName, deployable, manager);
                    exportedPaths.add(FileSystemUtil.getAbsolutePath(userName, child));
                    if (deployable.hasDependency() && (!child.isFolder()))
                    {
                        addDependencyToZipper(userName, child, exportedPaths, zipper);
                    }
                }
            }
        }
    }

    /**
     * Adds every descendant of an object without consulting or updating exportedPaths;
     * addWorkspaceObjectToZippedStream skips folders itself.
     */
    private void addChildrenToZipper(String userName, WorkspaceObject workspaceObject, Zipper zipper, Deployable deployable,
            IDeployableManager manager)
        throws IOException
    {
        WorkspaceObject[] children = listFilesRecursively(userName, workspaceObject);
        if (children != null)
        {
            for (WorkspaceObject child : children)
            {
                addWorkspaceObjectToZippedStream(zipper, child, userName, deployable, manager);
            }
        }
    }

    /**
     * Appends srcObj's result to resultsToSet under deployableName, creating the list on first
     * use; a null srcObj or null result adds nothing. With addForDeployable the result must be a
     * Map<String, List<Object>>, and only its list for deployableName is appended: {"A": [r1, r2]}
     * adds r1 and r2 under "A". Otherwise the whole result is appended as one element.
     */
    private void updateResultMap(Map<String, List<Object>> resultsToSet, ResultObject srcObj, String deployableName,
            boolean addForDeployable)
    {
        if (srcObj != null && srcObj.getResult() != null)
        {
            if (resultsToSet.get(deployableName) != null)
            {
                if (addForDeployable)
                {
                    Map<String, List<Object>> resultMap = (Map<String, List<Object>>) srcObj.getResult();
                    resultsToSet.get(deployableName).addAll(resultMap.get(deployableName));
                }
                else
                {
                    resultsToSet.get(deployableName).add(srcObj.getResult());
                }
            }
            else
            {
                List<Object> deployableVals = new ArrayList<Object>();
                if (addForDeployable)
                {
                    Map<String, List<Object>> resultMap = (Map<String, List<Object>>) srcObj.getResult();
                    deployableVals.addAll(resultMap.get(deployableName));
                }
                else
                {
                    deployableVals.add(srcObj.getResult());
                }
                resultsToSet.put(deployableName, deployableVals);
            }
        }
    }
    
    /**
     * Builds a ConfigUtil from the DB_URL, DB_User and DB_Password system properties; a failure is
     * logged and null is returned.
     */
    private ConfigUtil getConfigUtilInstance()
    {                 
        ConfigUtil configUtil = null;
        try
        {
            String dbURL = System.getProperty("DB_URL");
            String dbUser = System.getProperty("DB_User");
            String dbPassword = System.getProperty("DB_Password");
            configUtil = ConfigUtil.getInstance(dbURL,dbUser,dbPassword);
        }
        catch (Exception ex)
        {
            Log.error("ServerSideDeploymentManagementService", "getConfigUtilInstance",
                    "Not able to create an instance of configUtil due to exception " + ex);
        }
        return configUtil;
    }

    /**
     * Returns the shared users that ConfigUtil reports for the BS_User system property. Any
     * Throwable, including a NullPointerException when getConfigUtilInstance returned null, is
     * logged and gives an empty array.
     */
    public String[] getConnectedToBSUsers()
    {
        try
        {
            return getConfigUtilInstance().getSharedUsers(System.getProperty("BS_User"));
        }
        catch (Throwable ex)
        {
            Log.error("ServerSideDeploymentManagementService", "getSharedUsers",
                    "Not able to create an instance of configUtil due to exception " + ex);
            return new String[0];
        }
    }
  
}
