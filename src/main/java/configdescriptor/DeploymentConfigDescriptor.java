/*
 * Describes, seeds and restores the configuration tree that the deployment system runs on.
 * DeploymentConfig lists the built-in deployables, each with its storage type, path, manager,
 * importer, sync flags and prebuilt alias and strategy tables. Construction first deletes any node
 * named by OldDeploymentConfig under DEPLOYMENT_KEY. It then writes each deployable that is absent
 * from the config store, with children keyed by DeploymentAttribute labels. getConfigDescriptions
 * exposes a multi-instance per-deployable description and a single-instance system-parameter
 * description; their validators, value providers and custom editors drive the configuration UI.
 * DeployableConfigDefaultValueProvider rebuilds defaults for the selected tree node, reusing the
 * same child layout through getDefaultConfigForDeployable.
 */
package configdescriptor;

import com.indigo.utils.Log;
import com.aldavio.configuration.AbstractValueProvider;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigDescription;
import com.aldavio.configuration.ConfigDescriptionFactory;
import com.aldavio.configuration.ConfigDescriptor;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.ConfigPath;
import com.aldavio.configuration.EditorProperty;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.configuration.IDefaultValueProvider;
import com.aldavio.configuration.IPropertyValidator;
import com.aldavio.configuration.ValueProvider;
import com.aldavio.configuration.data.ConfigTreeNode;
import com.aldavio.configuration.ui.editor.IConfigEditor;
import com.aldavio.configuration.ui.editor.ICustomEditorValueProvider;
import com.aldavio.configuration.ui.table.TableEditorUtilities;
import com.aldavio.configuration.util.ConfigHelper;
import com.aldavio.configuration.util.ConfigUIUtil;
import com.aldavio.deployment.gui.actions.CustomActionsProvider;
import com.aldavio.deployment.gui.actions.UserConfigActionsProvider;
import com.aldavio.deployment.gui.components.DetailedViewProvider;
import com.aldavio.deployment.gui.components.detailviews.CustomColumnDetailProvider;
import com.aldavio.deployment.gui.components.detailviews.FileObjectDetailProvider;
import com.aldavio.deployment.gui.components.detailviews.LayoutsDetailProvider;
import com.aldavio.deployment.gui.components.detailviews.ViewDetailProvider;
import com.aldavio.deployment.importer.CustomColumnImporter;
import com.aldavio.deployment.importer.DefaultDeployableImporter;
import com.aldavio.deployment.importer.FilterImporter;
import com.aldavio.deployment.importer.IDeployableImporter;
import com.aldavio.deployment.importer.LayoutImporter;
import com.aldavio.deployment.importer.SideBarDataImporter;
import com.aldavio.deployment.importer.UserConfigurationsImporter;
import com.aldavio.deployment.importer.ViewImporter;
import com.aldavio.deployment.manager.AlgorithmManager;
import com.aldavio.deployment.manager.ConfigTableManager;
import com.aldavio.deployment.manager.CustomColumnManager;
import com.aldavio.deployment.manager.FileSystemDeployableManager;
import com.aldavio.deployment.manager.FilterManager;
import com.aldavio.deployment.manager.IDeployableManager;
import com.aldavio.deployment.manager.LayoutManager;
import com.aldavio.deployment.manager.ProfileManager;
import com.aldavio.deployment.manager.SideBarManager;
import com.aldavio.deployment.manager.UserConfigManager;
import com.aldavio.deployment.manager.ViewManager;
import com.aldavio.deployment.sync.DefaultDeploymentInstaller;
import com.aldavio.deployment.sync.Installer;
import com.aldavio.deployment.utils.DeploymentCDUtil;
import com.aldavio.library.ui.editor.AbstractPropertyEditor;
import com.aldavio.library.ui.editor.BooleanEditor;
import com.aldavio.library.ui.editor.StringEditor;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * Creating an instance touches the config store at once through createDeploymentConfigs.
 * getConfigDescriptions is the only public instance method. The nested types and static helpers
 * can be used without constructing this class.
 */
public class DeploymentConfigDescriptor implements ConfigDescriptor {
    private static final long serialVersionUID = 1L;

    /**
     * Parent key of every deployable node, used both when seeding the store and when building the
     * per-deployable description. A deployable is told apart by its id, which is the
     * DeploymentConfig display key such as "Algorithms". The old nodes removed on construction are
     * also looked up under this key.
     */
    public static final String DEPLOYMENT_KEY = "/Products/AldavioEnterprise/Deployment";

    //the key under which config parameters related to deployment management system will be stored
    public static final String DEPLOYMENT_CONFIG_PARAM = "/Products/AldavioEnterprise/Deployment/ConfigParams";

    //the name of the deployment config params node
    public static final String DEPLOYMENT_CONFIG_PARAM_NAME = "ConfigParams";

    public static final String DEPLOYMENT_RELOAD_CONFIG = "Reload Automatically";

    public static final String PATH_SEPARATOR = "/";

    /**
     * Read from the running JVM, so help texts built with it, such as the deployment path and
     * installer descriptions, carry the platform's own line break before formatMessage is applied.
     */
    public static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * @see        The Enum constant reprsenting the Attributes of a Deployable Config Node
     *
     */
    public enum DeploymentAttribute {
        /**
         * Each constant pairs an external key with a GUI label. The code here names stored child
         * nodes and description children by the label from getAttribute, not by the key. Renaming
         * a label therefore changes the stored child key and the names that getChild looks up for
         * ALIAS and STRATEGY while the default tables are built.
         */
        SUPPORTED_ON_SERVER("SUPPORTED", "Supported on Server"),//1
        PERSISTENCE_TYPE("PERSISTENCE_TYPE", "Persistence Type"),//2
        PATH("PATH", "Deployment Path"),//3
        INSTALLER("INSTALLER", "Installer Class"),//4
        EXCLUSION("EXCLUSION", "File Exclusion List"),//5
        DEPENDENCY("DEPENDENCY", "Dependency"),//6
        UPLOAD("UPLOAD", "UpLoad"),//7
        DOWNLOAD("DOWNLOAD", "DownLoad"),//8
        PERSISTENCE_MANAGER("PERSISTENCE MANAGER", "Persistence Manager"),//9
        DETAIL_VIEW_MANAGER("DETAIL_VIEW_MANAGER", "Detail View Provider"),//10
        HIDDEN_PATHS("HIDDEN_PATHS", "Hidden Paths"),//11
        CUSTOM_ACTION_PROVIDER("CUSTOM_ACTION_PROVIDER", "Custom Action Provider"),//12
        ALIAS("ALIAS", "Configure Alias"),//13
        STRATEGY("STRATEGY", "Configure Strategy"),//14
        IMPORTER("IMPORTER", "Importer Class");//15

        /**
         * The external string representation of a given Attribute
         */
        private final String key;

        /**
         * The GUI label of a given Attribute
         */
        private final String attribute;

        private DeploymentAttribute(String key, String attribute) {
            this.key = key;
            this.attribute = attribute;
        }

        public String getKey() {
            return key;
        }

        public String getAttribute() {
            return attribute;
        }
    }

    /**
     * @see    The Enum constant reprsenting the older Deployable Configs
     */
    public enum OldDeploymentConfig {
        //Config Folder
        CONF_FOLDER("ConfFolder"), //1
        /**
         * Ids that createDeploymentConfigs looks up under DEPLOYMENT_KEY; each one found is
         * deleted before the current deployables are seeded.
         */
        CONFIGS("Configs"), //2
        CUSTOM_COLUMNS("CustomColumns");//3

        private String key;

        private OldDeploymentConfig(String key) {
            this.key = key;
        }

        /**
         * Although private, this is callable from createDeploymentConfigs, because members of
         * nested types are accessible throughout the enclosing top-level class.
         */
        private String getKey() {
            return key;
        }

        /**
         * Returns a fresh array on every call, as values() does, so callers may iterate it or
         * change it without affecting the constants.
         */
        public static OldDeploymentConfig[] getAllValues() {
            return values();
        }
    }

    /***
     *
     * @see   The Enum constant reprsenting the different Deployables possible
     *
     */
    public enum DeploymentConfig {
        /**
         * Constant arguments follow the constructor order: key, persistence type, path, installer,
         * persistence manager, detail view provider, exclusion list, upload, download, dependency,
         * importer, custom action provider, hidden paths, alias table, strategy table, supported
         * on server. Only ALGORITHMS, CONFIGURATION_FILES and CUSTOM_ICONS pass true for the last
         * flag. The tables are built while the enum initialises. Each alias builder, and each
         * strategy builder that finds a strategy config, calls getDeploymentConfigDescription, so
         * the first use of DeploymentConfig builds a fresh description tree per table.
         */
        ALGORITHMS(
            "Algorithms",
            PERSISTENCETYPE.FILESYSTEM,
            "/data/workspace/algorithms",
            "", //installer class
            AlgorithmManager.class.getName(), //persistence manager
            FileObjectDetailProvider.class.getName(), //ui provider
            new LinkedList<String>(Arrays.asList(new String[] { "*.pwdeployment" })), //exclusion list
            true, //upload
            true, //download
            false, //dependency
            "", //importer class
            "", //action provider
            null, //hidden paths
            getAlgoAliasTableData(),
            getDefaultStrategies("Algorithms"), true), CONFIGURATION_FILES("Configuration Files",
                PERSISTENCETYPE.FILESYSTEM, "/conf",
                "", //installer class
                FileSystemDeployableManager.class.getName(), //persistence manager
                FileObjectDetailProvider.class.getName(), //ui provider
                new LinkedList<String>(Arrays.asList(new String[] { "*.pwdeployment", "resourcecache.txt" })),
                true, //upload
                true, //download
                false, "", "", new LinkedList<String>(Arrays.asList(new String[] { "/ssl", "/resourcecache.txt" })),
                null, getDefaultStrategies("Configuration Files"), true),
        /**
         * The only constant stored in both file system and database. Neither branch of
         * DeploymentPathEditor matches this type, so the path field keeps whatever enabled state
         * it had when this type is chosen.
         */
        CUSTOM_COLUMNS("Custom Columns", PERSISTENCETYPE.FILESYSTEM_AND_DATABASE,
            "/data/workspace/customcols",
            "", //installer class
            CustomColumnManager.class.getName(), //persistence manager
            CustomColumnDetailProvider.class.getName(), //ui provider
            new LinkedList<String>(Arrays.asList(new String[] { "*.pwdeployment" })), true, //upload
            true, //download
            false, CustomColumnImporter.class.getName(), "", null, getCustomAliasTableData(),
            getDefaultStrategies("Custom Columns"), false),
        CUSTOM_ICONS("Custom Icons", PERSISTENCETYPE.FILESYSTEM, "/data/workspace/img",
            "", //installer class
            FileSystemDeployableManager.class.getName(), //persistence manager
            FileObjectDetailProvider.class.getName(), //ui provider
            new LinkedList<String>(Arrays.asList(new String[] { "*.pwdeployment" })), true, //upload
            true, //download
            false, " ", //importer class
            "", null, getAlgoAliasTableData(), getDefaultStrategies("Custom Icons"), true),
        /**
         * The only file-system deployable here that passes true for dependency. All other
         * FILESYSTEM constants pass false, and this one pairs it with FilterImporter.
         */
        FILTERS("Filters", PERSISTENCETYPE.FILESYSTEM, "/data/workspace/filters",
            "", //installer class
            FilterManager.class.getName(), FileObjectDetailProvider.class.getName(),
            new LinkedList<String>(Arrays.asList(new String[] { "*.pwdeployment" })), true, //upload
            true, //download
            true, FilterImporter.class.getName(), "", null, getFiltersAliasTableData(),
            getDefaultStrategies("Filters"), false),
        /**
         * Every DATABASE constant here passes false for upload and download and a null exclusion
         * list. Hidden paths such as /config are paths inside this deployable that the Deployment
         * Manager should not show.
         */
        LAYOUTS("Layouts", PERSISTENCETYPE.DATABASE, "/data/workspace/layouts",
            "", //installer class
            LayoutManager.class.getName(), LayoutsDetailProvider.class.getName(), null, false, //upload
            false, //download
            true, LayoutImporter.class.getName(), "", new LinkedList<String>(Arrays
                    .asList(new String[] { "/config" })), getCustomAliasTableData(),
            getDefaultStrategies("Layouts"), false),
        /**
         * Has no detail view provider and no alias table. The stored ALIAS child of this
         * deployable therefore carries a null value.
         */
        SIDEBARDATA("SideBarData", PERSISTENCETYPE.DATABASE, "/data/workspace/apps/SideBarData",
            "", //installer class
            SideBarManager.class.getName(), "", null, false, //upload
            false, //download
            true, SideBarDataImporter.class.getName(), "", null, null,
            getDefaultStrategies("SideBarData"), false),
        SORTS("Sorts", PERSISTENCETYPE.FILESYSTEM, "/data/workspace/sorts",
            "", //installer class
            FileSystemDeployableManager.class.getName(), FileObjectDetailProvider.class.getName(),
            new LinkedList<String>(Arrays.asList(new String[] { "*.pwdeployment" })), true, //upload
            true, //download
            false, "", "", null, getSortsAliasTableData(), getDefaultStrategies("Sorts"), false),
        /**
         * Has no importer or detail view; the single hidden path /properties is kept out of the
         * Deployment Manager view.
         */
        USERSETTINGS("User Settings", PERSISTENCETYPE.DATABASE, "/data/workspace/configs",
            "", //installer class
            ConfigTableManager.class.getName(), "", null, false, //upload
            false, //download
            false, "", "", new LinkedList<String>(Arrays.asList(new String[] { "/properties" })), null,
            getDefaultStrategies("User Settings"), false),
        /**
         * Carries the longest hidden-path list, eleven entries, mixing top-level entries such as
         * /quote.prefs with nested ones under /gui.preferences and /view.
         */
        VIEWS("Views", PERSISTENCETYPE.DATABASE, "/data/workspace/views",
            "", //installer class
            ViewManager.class.getName(), ViewDetailProvider.class.getName(), null, false, //upload
            false, //download
            true, ViewImporter.class.getName(), "", new LinkedList<String>(Arrays
                    .asList(new String[] { "/view/selectedView", "/GuiComponentManager",
                        "/blotterorderbutseq.prefs", "/gui.preferences/filters",
                        "/gui.preferences/toolbar.algorithm", "/gui.preferences/columns",
                        "/quote.watchlists", "/quote.prefs", "/view/[Shutdown]",
                        "/GUI_CONFIGURATION_TYPE", "/blotter.defaultname" })), getViewsAliasTableData(),
            getDefaultStrategies("Views"), false),
        /**
         * The only constant that names a custom action provider, UserConfigActionsProvider. Its
         * hidden-path and alias values are both null.
         */
        USERCONFIGURATIONS("User Configurations", PERSISTENCETYPE.DATABASE,
            "/data/workspace/userconfigurations",
            "", //installer class
            UserConfigManager.class.getName(), "", null, false, //upload
            false, //download
            false, UserConfigurationsImporter.class.getName(), UserConfigActionsProvider.class
                .getName(), null, null, getDefaultStrategies("User Configurations"), false);

        /***
         *
         * @see          The external string representation of a given Deployment Config
         *
         */
        private String key;

        /***
         *
         * @see          The persistence type of a given Deployable Config
         *
         *               Values : FileSystem , Database , FileSystem and Database
         */
        private String persistenceType;

        /***
         *
         * @see          The relative path of a given Deployable Config on disk
         *
         */
        private String deploymentPath;

        /***
         *
         * @see          Installer Class for a given Deployable Config
         *
         */
        private String installerClass;

        /***
         *
         * @see          Persistence Manager Class for a given Deployable Config
         *
         */
        private String persistenceManager;

        /***
         *
         * @see          The Gui Detail Class for a given Deployable Config
         *
         */
        private String detailViewProvider;

        /***
         *
         * @see          Files with the Extension in File Exclusion List shall not be
         *               Uploaded or downloaded between the Client and the Server.
         *
         */
        private LinkedList fileExcluisonList;

        /***
         *
         * @see          Whether the Deployable Config is uploaded / downloaded
         *
         */
        private boolean upload;
        private boolean download;

        /***
         *
         * @see          Configs may depend on Otther Configs
         *
         */
        private boolean dependency;

        /***
         *
         * @see          The importer class for a given Deployable Config
         *
         */
        private String importerClass;
        /**
         * Class name of a CustomActionsProvider, or an empty string when the deployable adds no
         * custom actions.
         */
        private String customActionProvider;
        /**
         * Paths inside the deployable to hide in the Deployment Manager, stored as the
         * HIDDEN_PATHS child. Null when nothing is hidden.
         */
        private LinkedList hiddenPaths;
        /**
         * Prebuilt alias table of Path/Alias rows, stored as the value of the ALIAS child. Null
         * for deployables without aliases.
         */
        private Config tableData;
        /**
         * Prebuilt strategy table, stored as the value of the STRATEGY child. Null when
         * StrategyConfigFactory has no strategy config for the deployable's display key.
         */
        private Config startegyTableData;
        /**
         * Stored as the SUPPORTED_ON_SERVER child. True only for ALGORITHMS, CONFIGURATION_FILES
         * and CUSTOM_ICONS.
         */
        private boolean supportedOnServer;

        public String getKey() {
            return this.key;
        }

        public String getPersistenceType() {
            return this.persistenceType;
        }

        public String getDeploymentPath() {
            return this.deploymentPath;
        }

        public String getInstallerClass() {
            return installerClass;
        }

        public String getPersistenceManager() {
            return persistenceManager;
        }

        public String getImporterClass() {
            return importerClass;
        }

        public LinkedList getFileExcluisonList() {
            return fileExcluisonList;
        }

        public boolean isDependency() {
            return dependency;
        }

        public String getDetailViewProvider() {
            return detailViewProvider;
        }

        public String getCustomActionProvider() {
            return customActionProvider;
        }

        public LinkedList getHiddenPaths() {
            return hiddenPaths;
        }

        public Config getTableData() {
            return tableData;
        }

        public Config getStrategyTableData() {
            return startegyTableData;
        }

        public boolean isSupportedOnServer() {
            return supportedOnServer;
        }

        public boolean isUpload() {
            return upload;
        }

        public boolean isDownload() {
            return download;
        }

        /**
         * Linear scan over the constants comparing display keys, with exact and case-sensitive
         * matching. For example, "Custom Columns" returns CUSTOM_COLUMNS, while "CUSTOM_COLUMNS"
         * or "customcols" return null. A null argument also returns null, because each key's
         * equals(null) is false.
         */
        public static DeploymentConfig getConfigFromKey(String key) {
            for (DeploymentConfig config : getAllValues()) {
                if (config.getKey().equals(key)) {
                    return config;
                }
            }
            return null;
        }

        /**
         * Keeps the passed lists and table Configs by reference; no copy is made here. The objects
         * later placed in config nodes are therefore the ones each constant holds.
         */
        private DeploymentConfig(String key, String persistenceType, String deploymentPath,
                                 String installerClass, String persistenceManager, String detailViewProvider,
                                 LinkedList fileExcluisonList, boolean upload, boolean download,
                                 boolean dependency, String importerClass, String customActionProvider,
                                 LinkedList hiddenPaths, Config tableData, Config startegyTableData,
                                 boolean supportedOnServer) {
            this.key = key;
            this.persistenceType = persistenceType;
            this.deploymentPath = deploymentPath;
            this.installerClass = installerClass;
            this.persistenceManager = persistenceManager;
            this.detailViewProvider = detailViewProvider;
            this.fileExcluisonList = fileExcluisonList;
            this.upload = upload;
            this.download = download;
            this.dependency = dependency;
            this.importerClass = importerClass;
            this.customActionProvider = customActionProvider;
            this.hiddenPaths = hiddenPaths;
            this.tableData = tableData;
            this.startegyTableData = startegyTableData;
            this.supportedOnServer = supportedOnServer;
        }

        public static DeploymentConfig[] getAllValues() {
            return values();
        }

        /**
         * Turns each {path, alias} pair into a row map keyed "Path" and "Alias", the column names
         * of the ALIAS table description. TableEditorUtilities then builds a table Config shaped
         * by that description child. For example, {"/menu/basket", "Basket"} becomes
         * {Path=/menu/basket, Alias=Basket}. ALGORITHMS and CUSTOM_ICONS share this table.
         */
        private static Config getAlgoAliasTableData() {
            // create the table DATA
            List<Map<String, Object>> tableData = new ArrayList<Map<String, Object>>();
            String[][] rows = new String[][] {
                { "/toplevel", "Toplevel" },
                { "/menu", "menu" },
                { "/destination", "Destination" },
                { "/menu/activity", "Activity" },
                { "/menu/basket", "Basket" },
                { "/menu/basketdetail", "Basket Detail" },
                { "/menu/inboundticket", "Inbound Ticket" },
                { "/menu/index", "Index" },
                { "/menu/indexdetail", "Index Detail" },
                { "/menu/indexwave", "Index Wave" },
                { "/menu/indexwavedetail", "Index wave Detail" },
                { "/menu/indication", "Indication" },
                { "/menu/outboundticket", "Outbound Ticket" },
                { "/menu/position", "Position" },
                { "/menu/quote", "Quote" },
                { "/menu/wave", "Wave" },
                { "/menu/wavedetail", "Wave Detail" },
                { "/menu/indexbasketdetail", "Index Basket Detail" },
                { "/menu/indexbasket", "Index Basket" } };

            for (int i = 0; i < rows.length; i++) {
                // create a row data.
                Map<String, Object> rowData = new HashMap<String, Object>();
                rowData.put("Path", rows[i][0]);
                rowData.put("Alias", rows[i][1]);
                tableData.add(rowData);
            }
            // The lookup uses the ALIAS label, which must stay equal to the name passed to
            // addTableConfigDescription in getDeploymentConfigDescription. The other alias
            // builders rely on the same match.
            Config tableConfig = TableEditorUtilities.getTableConfig(tableData,
                DeploymentConfigDescriptor.getDeploymentConfigDescription().getChild(
                    DeploymentAttribute.ALIAS.getAttribute()));
            return tableConfig;
        }

        /**
         * Builds the strategy table for one deployable from its default rows. Each {type, value}
         * pair becomes a map keyed "Strategy Type" and "Strategy Value", the CustomConfig strategy
         * column names. Each constant passes its own display key as a literal, so the literal must
         * match the constant's key.
         */
        private static Config getDefaultStrategies(String deployable) {
            List<Map<String, Object>> tableData = new ArrayList<Map<String, Object>>();
            // Called here with the display key string. SelectionStrategyKeyProvider calls the same
            // factory with the selected UI node object instead.
            IStrategyConfig strategyConfig = StrategyConfigFactory.getStrategy(deployable);
            // With no strategy config, a warning is logged and null is returned before any
            // description is built. The STRATEGY child of that deployable is then stored with a
            // null value.
            if (strategyConfig == null) {
                Log.warning(DeploymentConfigDescriptor.class.getName(), "getDefaultStrategies",
                    "No startegyConfig found for deployable: " + deployable);
                return null;
            }
            // Each row must hold at least two entries, the type first and the value second;
            // anything beyond index 1 is ignored.
            String[][] rows = strategyConfig.getDefaultStrategies();
            // all the rows in the map are matched with the columns.
            for (int i = 0; i < rows.length; i++) {
                // create a row data.
                Map<String, Object> rowData = new HashMap<String, Object>();
                rowData.put("Strategy Type", rows[i][0]);
                rowData.put("Strategy Value", rows[i][1]);
                tableData.add(rowData);
            }
            // As with the alias tables, the STRATEGY label must match the name of the strategy
            // table description added in getDeploymentConfigDescription.
            Config tableConfig = TableEditorUtilities.getTableConfig(tableData,
                DeploymentConfigDescriptor.getDeploymentConfigDescription().getChild(
                    DeploymentAttribute.STRATEGY.getAttribute()));
            return tableConfig;
        }

        /**
         * Same conversion as getAlgoAliasTableData, but with top-level paths that use underscores,
         * such as /index_wave_detail. CUSTOM_COLUMNS and LAYOUTS share this table.
         */
        private static Config getCustomAliasTableData() {
            // create the table DATA
            List<Map<String, Object>> tableData = new ArrayList<Map<String, Object>>();
            String[][] rows = new String[][] {
                { "/activity", "Activity" },
                { "/basket", "Basket" },
                { "/basket_detail", "Basket Detail" },
                { "/inboundticket", "Inbound Ticket" },
                { "/index", "Index" },
                { "/index_detail", "Index Detail" },
                { "/index_wave", "Index Wave" },
                { "/index_wave_detail", "Index wave Detail" },
                { "/indication", "Indication" },
                { "/order_entry", "Order Entry" },
                { "/outboundticket", "Outbound Ticket" },
                { "/position", "Position" },
                { "/quote", "Quote" },
                { "/wave", "Wave" },
                { "/wave_detail", "Wave Detail" },
                { "/index_basket_detail", "Index Basket Detail" },
                { "/index_basket", "Index Basket" } };

            for (int i = 0; i < rows.length; i++) {
                // create a row data.
                Map<String, Object> rowData = new HashMap<String, Object>();
                rowData.put("Path", rows[i][0]);
                rowData.put("Alias", rows[i][1]);
                tableData.add(rowData);
            }
            Config tableConfig = TableEditorUtilities.getTableConfig(tableData,
                DeploymentConfigDescriptor.getDeploymentConfigDescription().getChild(
                    DeploymentAttribute.ALIAS.getAttribute()));
            return tableConfig;
        }

        /**
         * Some aliases appear under two path spellings. For example, /basketdetail and
         * /basket_detail both map to "Basket Detail", and /inboundticket and /inbound_ticket both
         * map to "Inbound Ticket". Both forms therefore show the same friendly name.
         */
        private static Config getFiltersAliasTableData() {
            // create the table DATA
            List<Map<String, Object>> tableData = new ArrayList<Map<String, Object>>();
            String[][] rows = new String[][] {
                { "/basketdetail", "Basket Detail" },
                { "/inboundticket", "Inbound Ticket" },
                { "/activity", "Activity" },
                { "/basket", "Basket" },
                { "/basket_detail", "Basket Detail" },
                { "/inbound_ticket", "Inbound Ticket" },
                { "/index", "Index" },
                { "/indexdetail", "Index Detail" },
                { "/indexwave", "Index Wave" },
                { "/indexwavedetail", "Index wave Detail" },
                { "/indication", "Indication" },
                { "/outboundticket", "Outbound Ticket" },
                { "/position", "Position" },
                { "/quote", "Quote" },
                { "/wave", "Wave" },
                { "/wavedetail", "Wave Detail" },
                { "/indexbasketdetail", "Index Basket Detail" },
                { "/indexbasket", "Index Basket" } };

            for (int i = 0; i < rows.length; i++) {
                // create a row data.
                Map<String, Object> rowData = new HashMap<String, Object>();
                rowData.put("Path", rows[i][0]);
                rowData.put("Alias", rows[i][1]);
                tableData.add(rowData);
            }
            Config tableConfig = TableEditorUtilities.getTableConfig(tableData,
                DeploymentConfigDescriptor.getDeploymentConfigDescription().getChild(
                    DeploymentAttribute.ALIAS.getAttribute()));
            return tableConfig;
        }

        /**
         * Paths mix capitalised and lower-case forms, such as /Basket beside /inboundticket; each
         * row is kept exactly as written.
         */
        private static Config getSortsAliasTableData() {
            // create the table DATA
            List<Map<String, Object>> tableData = new ArrayList<Map<String, Object>>();
            String[][] rows = new String[][] {
                { "/Basket", "Basket" },
                { "/BasketDetail", "Basket Detail" },
                { "/inboundticket", "Inbound Ticket" },
                { "/index", "Index" },
                { "/IndexDetail", "Index Detail" },
                { "/IndexWave", "Index Wave" },
                { "/IndexWaveDetail", "Index wave Detail" },
                { "/indication", "Indication" },
                { "/outboundticket", "Outbound Ticket" },
                { "/Position", "Position" },
                { "/wave", "Wave" },
                { "/WaveDetail", "Wave Detail" },
                { "/IndexBasketDetail", "Index Basket Detail" },
                { "/IndexBasket", "Index Basket" } };

            for (int i = 0; i < rows.length; i++) {
                // create a row data.
                Map<String, Object> rowData = new HashMap<String, Object>();
                rowData.put("Path", rows[i][0]);
                rowData.put("Alias", rows[i][1]);
                tableData.add(rowData);
            }
            Config tableConfig = TableEditorUtilities.getTableConfig(tableData,
                DeploymentConfigDescriptor.getDeploymentConfigDescription().getChild(
                    DeploymentAttribute.ALIAS.getAttribute()));
            return tableConfig;
        }

        /**
         * Nested and parent paths are separate rows. For example, /gui.preferences is
         * "Preferences" while /gui.preferences/screen.settings is "Blotter Settings", so each
         * level carries its own alias.
         */
        private static Config getViewsAliasTableData() {
            // create the table DATA
            List<Map<String, Object>> tableData = new ArrayList<Map<String, Object>>();
            String[][] rows = new String[][] { { "/gui.preferences/advanced", "Advanced" },
                    { "/gui.preferences", "Preferences" },
                    { "/gui.preferences/lnf.settings", "LnF Settings" },
                    { "/gui.preferences/screen.settings", "Blotter Settings" }, { "/view", "View" },
                    { "/gui.preferences/profiles.defaults", "Default Profiles" } };

            for (int i = 0; i < rows.length; i++) {
                // create a row data.
                Map<String, Object> rowData = new HashMap<String, Object>();
                rowData.put("Path", rows[i][0]);
                rowData.put("Alias", rows[i][1]);
                tableData.add(rowData);
            }
            Config tableConfig = TableEditorUtilities.getTableConfig(tableData,
                DeploymentConfigDescriptor.getDeploymentConfigDescription().getChild(
                    DeploymentAttribute.ALIAS.getAttribute()));
            return tableConfig;
        }
    }

    /**
     * Errors from the config store do not escape construction: createDeploymentConfigs logs and
     * swallows them, so an instance is returned even when nothing could be seeded.
     */
    public DeploymentConfigDescriptor() {
        // if the configs don't exist then create them. (Just in case user deletes these)
        createDeploymentConfigs();
    }

    /**
     * Creates all configs of "DEPLOYMENT_KEY". Used when these configs are not present in
     * the DB. This MAY happen if user deletes these configs from the DB. Also while
     * creating DeploymentConfigNodes this method removes the old deploys configs ie.,
     * configs,ConfFolder,CustomColumns.
     *
     */
    private void createDeploymentConfigs() {
        // One manager serves both the cleanup and the seeding. Any exception from the factory, a
        // load, the delete or a save jumps to the catch below. Deployables after the failing one
        // are then not seeded during this construction.
        IConfigManager configManager = null;
        try {
            configManager = ConfigManagerFactory.getInstance().getConfigManager();
            // Deletion is batched into a single deleteConfig call. The set holds a ConfigPath per
            // old id found, for example DEPLOYMENT_KEY with id "ConfFolder".
            Set<ConfigPath> configsToBeDeleted = new HashSet<ConfigPath>();
            for (OldDeploymentConfig oldConfig : OldDeploymentConfig.getAllValues()) {
                Config existingOldConfigInDb = configManager.loadConfig(new ConfigPath(
                    DEPLOYMENT_KEY, oldConfig.getKey()));
                if (existingOldConfigInDb != null) {
                    configsToBeDeleted.add(new ConfigPath(DEPLOYMENT_KEY, oldConfig.getKey()));
                }
            }
            // The delete call and its notice are skipped when no old node exists, so a store
            // already cleaned up sees only loads.
            if (!configsToBeDeleted.isEmpty()) {
                Log
                    .notice(
                        DeploymentConfigDescriptor.class.getName(),
                        "createDeploymentConfigs",
                        "Attempting to delete old deployable configs ., ie., configs,ConfFolder, CustomColumns");
                configManager.deleteConfig(configsToBeDeleted);
            }
            // Seeding is per deployable and happens only when the node is absent. A node the user
            // has edited is never overwritten, and a deleted one comes back with the enum defaults
            // on the next construction.
            for (DeploymentConfig config : DeploymentConfig.getAllValues()) {
                Config mainConfig = configManager.loadConfig(new ConfigPath(DEPLOYMENT_KEY, config
                        .getKey()));

                if (mainConfig == null) {
                    // The new node gets DEPLOYMENT_KEY as key and the constant's display key as
                    // id, for example DEPLOYMENT_KEY and "Algorithms". This is the same pair used
                    // in the existence check just above.
                    Config parentConfig = new Config();

                    //
                    // meta data info
                    //

                    // 1 - key
                    parentConfig.setKey(DEPLOYMENT_KEY);

                    // 2 - id
                    parentConfig.setId(config.getKey());

                    // 3 - persistence type
                    Config persistConfig = new Config();
                    // Child keys are DeploymentAttribute labels, such as "Persistence Type" and
                    // "Deployment Path". They match the names given to the corresponding children
                    // in getDeploymentConfigDescription.
                    persistConfig.setKey(DeploymentAttribute.PERSISTENCE_TYPE.getAttribute());
                    persistConfig.setValue(config.getPersistenceType());
                    parentConfig.addChild(persistConfig);

                    //4 - path
                    Config pathconfig = new Config();
                    pathconfig.setKey(DeploymentAttribute.PATH.getAttribute());
                    pathconfig.setValue(config.getDeploymentPath());
                    parentConfig.addChild(pathconfig);

                    //5 - installer class
                    Config installerConfig = new Config();
                    installerConfig.setKey(DeploymentAttribute.INSTALLER.getAttribute());
                    installerConfig.setValue(config.getInstallerClass());
                    parentConfig.addChild(installerConfig);

                    //6 - persistence manager
                    Config managerConfig = new Config();
                    managerConfig.setKey(DeploymentAttribute.PERSISTENCE_MANAGER.getAttribute());
                    managerConfig.setValue(config.getPersistenceManager());
                    parentConfig.addChild(managerConfig);

                    //7 - detail view provider
                    Config viewProviderConfig = new Config();
                    viewProviderConfig.setKey(DeploymentAttribute.DETAIL_VIEW_MANAGER.getAttribute());
                    viewProviderConfig.setValue(config.getDetailViewProvider());
                    parentConfig.addChild(viewProviderConfig);

                    //8 - exclusion
                    Config exclusionConfig = new Config();
                    exclusionConfig.setKey(DeploymentAttribute.EXCLUSION.getAttribute());
                    // The exclusion and hidden-path values are the LinkedList objects the constant
                    // holds, or null where the constant passed null, as every DATABASE constant
                    // does for exclusions.
                    exclusionConfig.setValue(config.getFileExcluisonList());
                    parentConfig.addChild(exclusionConfig);

                    //9 - upload
                    Config uploadConfig = new Config();
                    uploadConfig.setKey(DeploymentAttribute.UPLOAD.getAttribute());
                    // The primitive flags are autoboxed to Boolean values in the child Config.
                    uploadConfig.setValue(config.isUpload());
                    parentConfig.addChild(uploadConfig);

                    //10 - download
                    Config downloadConfig = new Config();
                    downloadConfig.setKey(DeploymentAttribute.DOWNLOAD.getAttribute());
                    downloadConfig.setValue(config.isDownload());
                    parentConfig.addChild(downloadConfig);

                    //11 - dependency
                    Config dependencyConfig = new Config();
                    dependencyConfig.setKey(DeploymentAttribute.DEPENDENCY.getAttribute());
                    dependencyConfig.setValue(config.isDependency());
                    parentConfig.addChild(dependencyConfig);

                    //12 - importer class
                    Config importerConfig = new Config();
                    importerConfig.setKey(DeploymentAttribute.IMPORTER.getAttribute());
                    importerConfig.setValue(config.getImporterClass());
                    parentConfig.addChild(importerConfig);

                    //13 - custom action provider
                    Config customActionConfig = new Config();
                    customActionConfig.setKey(DeploymentAttribute.CUSTOM_ACTION_PROVIDER.getAttribute());
                    customActionConfig.setValue(config.getCustomActionProvider());
                    parentConfig.addChild(customActionConfig);

                    //14 - hidden paths
                    Config hiddenConfig = new Config();
                    hiddenConfig.setKey(DeploymentAttribute.HIDDEN_PATHS.getAttribute());
                    hiddenConfig.setValue(config.getHiddenPaths());
                    parentConfig.addChild(hiddenConfig);

                    //15 - alias table config
                    Config aliasConfig = new Config();
                    aliasConfig.setKey(DeploymentAttribute.ALIAS.getAttribute());
                    // The alias and strategy values are whole table Configs nested as the value of
                    // a single child, and either may be null.
                    aliasConfig.setValue(config.getTableData());
                    parentConfig.addChild(aliasConfig);

                    //16 - strategy table config
                    Config strategyConfig = new Config();
                    strategyConfig.setKey(DeploymentAttribute.STRATEGY.getAttribute());
                    strategyConfig.setValue(config.getStrategyTableData());
                    parentConfig.addChild(strategyConfig);

                    //17 - supported on server
                    Config serverConfig = new Config();
                    serverConfig.setKey(DeploymentAttribute.SUPPORTED_ON_SERVER.getAttribute());
                    serverConfig.setValue(config.isSupportedOnServer());
                    parentConfig.addChild(serverConfig);

                    // Saved only after all fifteen children are attached. This layout must stay
                    // identical to getDefaultConfigForDeployable, which rebuilds the same node
                    // from the same enum data when defaults are restored.
                    configManager.saveConfig(parentConfig);
                }
            }
        } catch (Exception e) {
            // Only the exception message is logged, without the stack trace, and the exception
            // goes no further.
            Log
                .error(DeploymentConfigDescriptor.class.getName(), "createDeploymentConfigs", e
                        .getMessage());
        }
    }

    /**
     * Builds both descriptions anew on every call: first the per-deployable one keyed
     * DEPLOYMENT_KEY, then the system parameters keyed DEPLOYMENT_CONFIG_PARAM.
     */
    public List<ConfigDescription> getConfigDescriptions() {
        List<ConfigDescription> configDescriptions = new ArrayList<ConfigDescription>();
        configDescriptions.add(getDeploymentConfigDescription());
        configDescriptions.add(getSystemConfigParams());
        return configDescriptions;
    }

    /**
     * returns a {@link ConfigDescription} containing all the configuration parameters
     * required by Deployment System.
     */
    private ConfigDescription getSystemConfigParams() {
        // Holds eight system settings plus the six GUI preference entries that
        // addGuiConfigDescriptionsTo adds, all under one node.
        ConfigDescription deploymentConfigDescription = new ConfigDescription();
        deploymentConfigDescription.setKey(DEPLOYMENT_CONFIG_PARAM);
        // Single instance: there is one system-parameter node, unlike the deployable description,
        // which allows one instance per deployable.
        deploymentConfigDescription.setMultipleInstances(false);

        String supportDeploymentDescription = "Turn on/off the Deployment Management. If this is turned off (i.e. not selected), the services associated with the Deployment Management System would not work on startup of Server and Client (this includes performing sync on startup). If this property is turned on (i.e. selected), the Deployment Management System would be up and running on the next Server and Client restart.";
        supportDeploymentDescription = DeploymentCDUtil.formatMessage(supportDeploymentDescription, true);
        ConfigDescription supportDeploymentManagement = ConfigDescriptionFactory
            .createBooleanConfigDescription("Support Deployment Management",
                DeploymentConfigDescriptor.Category.GENERAL, true, supportDeploymentDescription, false);
        deploymentConfigDescription.addChild(supportDeploymentManagement);

        String deleteOnDownloadStr = "If it is selected the sync operation attempts to delete those files from the Client which are not present on the Server. Otherwise no such attempt is made i.e. such files are not deleted.";
        deleteOnDownloadStr = DeploymentCDUtil.formatMessage(deleteOnDownloadStr, false);
        ConfigDescription deleteFilesOnDownload = ConfigDescriptionFactory
            .createBooleanConfigDescription("Delete Files On Download",
                DeploymentConfigDescriptor.Category.GENERAL, true, deleteOnDownloadStr, false);
        deploymentConfigDescription.addChild(deleteFilesOnDownload);

        String deleteOnUploadStr = "If this is selected the sync operation attempts to delete those files from the Server which are not present on the Client. Otherwise no such attempt is made i.e. such files are not deleted.";
        deleteOnUploadStr = DeploymentCDUtil.formatMessage(deleteOnUploadStr, false);

        ConfigDescription deleteFilesOnUpload = ConfigDescriptionFactory.createBooleanConfigDescription(
            "Delete Files On Upload", DeploymentConfigDescriptor.Category.GENERAL, true,
            deleteOnUploadStr, false);
        deploymentConfigDescription.addChild(deleteFilesOnUpload);

        String rootDirDesc = "The root directory for the Deployment System. All directories/sub-directories under this root may only be managed by the System.";
        rootDirDesc = DeploymentCDUtil.formatMessage(rootDirDesc, false);

        ConfigDescription deploymentRootDir = ConfigDescriptionFactory.createConfigDescription(
            "Deployment Root Dir", String.class, DeploymentConfigDescriptor.Category.GENERAL,
            "XXXXXXX", rootDirDesc, true, null);
        deploymentConfigDescription.addChild(deploymentRootDir);

        String exportLocDesc = "The directory in which the automatic (or scheduled) export dumps are archived. This can be any directory (and not necessarily a directory within the Aldavio installation directory).";
        exportLocDesc = DeploymentCDUtil.formatMessage(exportLocDesc, false);
        ConfigDescription exportLocation = ConfigDescriptionFactory.createConfigDescription(
            "Export Location", String.class,
            DeploymentConfigDescriptor.Category.EXPORT_IMPORT_CONFIGURATION, "XXXXXXX",
            exportLocDesc, false, null);
        deploymentConfigDescription.addChild(exportLocation);

        String exportZipPrefDesc = "The file name of the scheduled archives (zip files) would be prefixed with the mentioned string.";
        exportZipPrefDesc = DeploymentCDUtil.formatMessage(exportZipPrefDesc, false);
        ConfigDescription exportZipFilePrefix = ConfigDescriptionFactory.createConfigDescription(
            "Export Zip FileName Prefix", String.class,
            DeploymentConfigDescriptor.Category.EXPORT_IMPORT_CONFIGURATION, "deployment_export",
            exportZipPrefDesc, false, null);
        deploymentConfigDescription.addChild(exportZipFilePrefix);

        // The same pattern string feeds both the help text and the validator, so the format shown
        // to users matches the one checked. The default "12:00:00" fits that pattern.
        String formatStr = "HH:mm:ss";
        String scheduledExportTimeDescStr = "The time of the day the export task shall be scheduled to be executed. The time should be in "
                                            + formatStr + " format.";
        scheduledExportTimeDescStr = DeploymentCDUtil.formatMessage(scheduledExportTimeDescStr, false);

        ConfigDescription scheduledExportTime = ConfigDescriptionFactory.createConfigDescription(
            "Scheduled Export Time ", String.class,
            DeploymentConfigDescriptor.Category.EXPORT_IMPORT_CONFIGURATION, "12:00:00",
            scheduledExportTimeDescStr, false, null);
        // The time check is delegated to DeploymentCDUtil.validateTime. Any Throwable it raises is
        // logged and null is returned, so a failing check never propagates out of validate.
        scheduledExportTime.setPropertyValidator(new IPropertyValidator() {
            private static final long serialVersionUID = 1L;

            public String validate(Config config) {
                try {
                    return DeploymentCDUtil.validateTime(config, formatStr);
                } catch (Throwable t) {
                    Log
                        .error(
                            DeploymentConfigDescriptor.class.getName(),
                            "getSystemConfigParams",
                            "Error while validating Scheduled Export Time: "
                                    + t.getMessage());
                    return null;
                }

            }
        });
        deploymentConfigDescription.addChild(scheduledExportTime);

        String numDaysDesc = "Number of days for which the automatic scheduled archives are maintained.";
        numDaysDesc = DeploymentCDUtil.formatMessage(numDaysDesc, false);
        // Integer setting with a default of 15, the number of days scheduled archives are kept.
        ConfigDescription numDaysToArchive = ConfigDescriptionFactory.createConfigDescription(
            "Number Of Days To archive", Integer.class,
            DeploymentConfigDescriptor.Category.EXPORT_IMPORT_CONFIGURATION, 15, numDaysDesc, false,
            null);
        deploymentConfigDescription.addChild(numDaysToArchive);

        // The GUI colour and raw-content preferences are appended to the same node, after the
        // export settings.
        addGuiConfigDescriptionsTo(deploymentConfigDescription);
        // Registers DeployableConfigDefaultValueProvider for restoring defaults. This node's key,
        // or a missing id, sends it down the ConfigHelper.getDefaultConfig branch rather than the
        // deployable defaults.
        deploymentConfigDescription.addCustomProperty(
            ConfigDescription.CUSTOM_PROPERTY.DEFAULT_CONFIG_PROVIDER_IMPL.getKey(),
            DeployableConfigDefaultValueProvider.class);
        return deploymentConfigDescription;
    }

    /**
     * @param parent : The parent config description under which the configDescriptions
     *               related to gui preferences are added
     */
    private void addGuiConfigDescriptionsTo(ConfigDescription parent) {
        // Server-only states, both changed and existing, default to green. Client-only states
        // default to magenta, and changes on both sides to red.
        String changedOnBothStr = "Choose in which color the objects changed on both Server and Client should be shown.";
        changedOnBothStr = DeploymentCDUtil.formatMessage(changedOnBothStr, true);
        ConfigDescription changedOnBoth = ConfigDescriptionFactory.createConfigDescription(
            "Changed on both Server and Client", Color.class,
            DeploymentConfigDescriptor.Category.GUI_PREFERENCES, Color.RED, changedOnBothStr, false,
            null);

        String changedOnlyOnServerStr = "Choose in which color the objects changed only on Server should be shown.";
        changedOnlyOnServerStr = DeploymentCDUtil.formatMessage(changedOnlyOnServerStr, true);
        ConfigDescription changedOnlyOnServer = ConfigDescriptionFactory.createConfigDescription(
            "Changed only on Server", Color.class,
            DeploymentConfigDescriptor.Category.GUI_PREFERENCES, Color.GREEN, changedOnlyOnServerStr,
            false, null);

        String existingOnlyOnServer = "Choose in which color the objects existing only on Server should be shown.";
        existingOnlyOnServer = DeploymentCDUtil.formatMessage(existingOnlyOnServer, true);
        ConfigDescription existsOnlyOnServer = ConfigDescriptionFactory.createConfigDescription(
            "Exists only on Server", Color.class,
            DeploymentConfigDescriptor.Category.GUI_PREFERENCES, Color.GREEN, existingOnlyOnServer,
            false, null);

        String changedOnlyOnClientStr = "Choose in which color the objects changed only on Client should be shown.";
        changedOnlyOnClientStr = DeploymentCDUtil.formatMessage(changedOnlyOnClientStr, true);
        ConfigDescription changedOnlyOnClient = ConfigDescriptionFactory
            .createConfigDescription("Changed only on Client", Color.class,
                DeploymentConfigDescriptor.Category.GUI_PREFERENCES, Color.MAGENTA,
                changedOnlyOnClientStr, false, null);

        String existsOnlyOnClientStr = "Choose in which color the objects existing only on Client should be shown.";
        existsOnlyOnClientStr = DeploymentCDUtil.formatMessage(existsOnlyOnClientStr, true);
        ConfigDescription existsOnlyOnClient = ConfigDescriptionFactory.createConfigDescription(
            "Exists only on Client", Color.class,
            DeploymentConfigDescriptor.Category.GUI_PREFERENCES, Color.MAGENTA,
            existsOnlyOnClientStr, false, null);

        String showRawFileContentStr = "If selected, the raw content of the object is also shown along with the user-friendly view of the raw data. Otherwise, the raw content is not shown wherever inapplicable.";
        showRawFileContentStr = DeploymentCDUtil.formatMessage(showRawFileContentStr, true);
        ConfigDescription showRawFileContent = ConfigDescriptionFactory.createConfigDescription(
            "Show raw content", Boolean.class,
            DeploymentConfigDescriptor.Category.GUI_PREFERENCES, true, showRawFileContentStr, false,
            null);

        // The six entries are added together at the end, after every system setting the caller
        // added before this call.
        parent.addChild(changedOnBoth);
        parent.addChild(changedOnlyOnServer);
        parent.addChild(existsOnlyOnServer);
        parent.addChild(changedOnlyOnClient);
        parent.addChild(existsOnlyOnClient);
        parent.addChild(showRawFileContent);
    }

    /**
     * Static because the enum's table builders call it during class initialisation. Each call
     * creates a new tree with its own value providers and validators, so no description objects
     * are shared between calls.
     */
    private static ConfigDescription getDeploymentConfigDescription() {
        ConfigDescription deploymentConfigDescription = new ConfigDescription();
        deploymentConfigDescription.setKey(DEPLOYMENT_KEY);
        // Multiple instances: each deployable is one instance of this description, told apart by
        // its id.
        deploymentConfigDescription.setMultipleInstances(true);

        String persistenceStr = DeploymentCDUtil
            .formatMessage(
                "Choose the persistence storage of Deployable i.e. where the deployable is stored in Database, on File System, or Both.",
                false);

        // Set up field by field. The three choices come from PersistenceTypeValueProvider, and the
        // entry is marked required with non-editable values.
        ConfigDescription persistenceTypeDescription = new ConfigDescription();
        persistenceTypeDescription.setKey(DeploymentAttribute.PERSISTENCE_TYPE.getAttribute());
        persistenceTypeDescription.setType(String.class);
        persistenceTypeDescription.setValueProvider(new PersistenceTypeValueProvider());
        persistenceTypeDescription.setCategory(DeploymentConfigDescriptor.Category.GENERAL);
        persistenceTypeDescription.setDescription(persistenceStr);
        persistenceTypeDescription.setRequired(true);
        persistenceTypeDescription.setEditableValues(false);

        // Used only to build the example paths in the help text. The examples match the deployment
        // paths of ALGORITHMS, CUSTOM_COLUMNS, FILTERS and SORTS.
        String prefixPath = "/data/workspace/";

        String pathDescStr = "Represents the root folder for the given deployable. Below are few examples:";
        pathDescStr += NEW_LINE + " Algorithms -> " + prefixPath + "algorithms";
        pathDescStr += NEW_LINE + " CustomColumns -> " + prefixPath + "customcols";
        pathDescStr += NEW_LINE + " Filters -> " + prefixPath + "filters";
        pathDescStr += NEW_LINE + " Sorts -> " + prefixPath + "sorts";
        pathDescStr = DeploymentCDUtil.formatMessage(pathDescStr, false);

        ConfigDescription pathDescription = ConfigDescriptionFactory.createConfigDescription(
            DeploymentAttribute.PATH.getAttribute(), String.class,
            DeploymentConfigDescriptor.Category.GENERAL, null, pathDescStr, true, null);
        // Checks the path through DeploymentCDUtil.validateDeploymentPath. As in every validator
        // here, a Throwable is logged and turned into a null result, so it never leaves validate.
        pathDescription.setPropertyValidator(new IPropertyValidator() {
            private static final long serialVersionUID = 1L;

            public String validate(Config config) {
                try {
                    return DeploymentCDUtil.validateDeploymentPath(config);
                } catch (Throwable t) {
                    Log.error(DeploymentConfigDescriptor.class.getName(),
                        "getDeploymentConfigDescription",
                        "Error while validating deployment path: " + t.getMessage());
                    return null;
                }
            }
        });

        //
        // Installer class
        //

        String installerStr = "Default Installer is " + DefaultDeploymentInstaller.class.getName() + "."
                              + NEW_LINE + "Please leave it blank if installation is not supported.";
        installerStr = DeploymentCDUtil.formatMessage(installerStr, false);

        // Combo entries come from InstallerValueProvider, whose first entry is a single space.
        // That entry offers the blank choice the help text asks for when installation is not
        // supported.
        ConfigDescription installerClassDescription = ConfigDescriptionFactory
            .createComboBoxConfigDescription(DeploymentAttribute.INSTALLER.getAttribute(),
                String.class, new InstallerValueProvider(), DeploymentConfigDescriptor.Category.GENERAL,
                installerStr, false, true);
        installerClassDescription.setPropertyValidator(new IPropertyValidator() {
            private static final long serialVersionUID = 1L;

            public String validate(Config config) {
                try {
                    // The chosen name is checked against the Installer type by
                    // DeploymentCDUtil.validateClass.
                    return DeploymentCDUtil.validateClass(config, Installer.class);
                } catch (Throwable t) {
                    Log.error(DeploymentConfigDescriptor.class.getName(),
                        "getDeploymentConfigDescription",
                        "Error while validating Installer class: " + t.getMessage());
                    return null;
                }
            }
        });

        //
        // Persistence Manager class
        //

        String managerDescStr = "Provide implementation of " + IDeployableManager.class.getName()
                                + " which will be used by the System to " + "manage the operations on the objects of this Deployable.";
        managerDescStr = DeploymentCDUtil.formatMessage(managerDescStr, false);

        // Combo entries come from PersistenceValueProvider. The chosen class is checked against
        // IDeployableManager, the interface named in the help text.
        ConfigDescription managerClassDescription = ConfigDescriptionFactory
            .createComboBoxConfigDescription(DeploymentAttribute.PERSISTENCE_MANAGER.getAttribute(),
                String.class, new PersistenceValueProvider(), DeploymentConfigDescriptor.Category.GENERAL,
                managerDescStr, true, true);
        managerClassDescription.setPropertyValidator(new IPropertyValidator() {
            private static final long serialVersionUID = 1L;

            public String validate(Config config) {
                try {
                    return DeploymentCDUtil.validateClass(config, IDeployableManager.class);
                } catch (Throwable t) {
                    Log.error(DeploymentConfigDescriptor.class.getName(),
                        "getDeploymentConfigDescription",
                        "Error while validating Persistence Manager class: " + t.getMessage());
                    return null;
                }
            }
        });

        String importerDescStr = "Provide the name of the class that implements the import functionality for the Deployable. "
                                 + "This must be an implementation of " + IDeployableImporter.class.getName() + " interface.";
        importerDescStr = DeploymentCDUtil.formatMessage(importerDescStr, false);

        // Combo entries come from ImporterValueProvider. The chosen class is checked against
        // IDeployableImporter below.
        ConfigDescription importerClassDescription = ConfigDescriptionFactory
            .createComboBoxConfigDescription(DeploymentAttribute.IMPORTER.getAttribute(), String.class,
                new ImporterValueProvider(), DeploymentConfigDescriptor.Category.GENERAL,
                importerDescStr, false, true);

        importerClassDescription.setPropertyValidator(new IPropertyValidator() {
            private static final long serialVersionUID = 1L;

            public String validate(Config config) {
                try {
                    return DeploymentCDUtil.validateClass(config, IDeployableImporter.class);
                } catch (Throwable t) {
                    Log.error(DeploymentConfigDescriptor.class.getName(),
                        "getDeploymentConfigDescription",
                        "Error while validating Importer class: " + t.getMessage());
                    return null;
                }
            }
        });

        //
        // Gui Detail class
        //

        String guiDetailViewStr = "Provide the name of the class that implements " + DetailedViewProvider.class.getName()
                                  + ". This class provides the user-friendly view of the raw data in Deployment Manager GUI.";
        guiDetailViewStr = DeploymentCDUtil.formatMessage(guiDetailViewStr, true);

        ConfigDescription detailViewClassDescription = ConfigDescriptionFactory
            .createComboBoxConfigDescription(DeploymentAttribute.DETAIL_VIEW_MANAGER.getAttribute(),
                String.class, new DetailViewValueProvider(),
                DeploymentConfigDescriptor.Category.GUI_CONFIGURATION, guiDetailViewStr, false, true);

        detailViewClassDescription.setPropertyValidator(new IPropertyValidator() {
            private static final long serialVersionUID = 1L;

            public String validate(Config config) {
                try {
                    return DeploymentCDUtil.validateClass(config, DetailedViewProvider.class);
                } catch (Throwable t) {
                    Log.error(DeploymentConfigDescriptor.class.getName(),
                        "getDeploymentConfigDescription",
                        "Error while validating Detail View Provider class: " + t.getMessage());
                    return null;
                }
            }
        });
        // Custom Action Provider
        String customActionDescStr = "Provide the custom action provider's class name, if there needs to be any custom actions "
                                     + "to be included (or any default actions to be excluded). This class must be an implementation "
                                     + "of " + CustomActionsProvider.class.getName() + ".";
        customActionDescStr = DeploymentCDUtil.formatMessage(customActionDescStr, true);

        // A plain text entry defaulting to an empty string, not a combo. The typed class name is
        // checked against CustomActionsProvider.
        ConfigDescription customActionProviderDescription = ConfigDescriptionFactory
            .createConfigDescription(DeploymentAttribute.CUSTOM_ACTION_PROVIDER.getAttribute(),
                String.class, DeploymentConfigDescriptor.Category.GUI_CONFIGURATION, "",
                customActionDescStr, false, null);
        customActionProviderDescription.setPropertyValidator(new IPropertyValidator() {
            private static final long serialVersionUID = 1L;

            public String validate(Config config) {
                try {
                    return DeploymentCDUtil.validateClass(config, CustomActionsProvider.class);
                } catch (Throwable t) {
                    Log.error(DeploymentConfigDescriptor.class.getName(),
                        "getDeploymentConfigDescription",
                        "Error while validating Custom Action Provider class: " + t.getMessage());
                    return null;
                }
            }
        });

        // Hidden Paths
        String hiddenDescStr = "Define paths to be hidden in the Deployment Manager. Each node needs to be seperated by '/' "
                               + "e.g. /gui.preferences/toolbar.algorithm.";
        hiddenDescStr = DeploymentCDUtil.formatMessage(hiddenDescStr, true);

        // The value provider returns a new empty list on each call, so no preset entries are
        // offered; paths are typed by users and checked by validateHiddenPaths.
        ConfigDescription hiddenPathsDescription = ConfigDescriptionFactory
            .createOrderableListConfigDescription(DeploymentAttribute.HIDDEN_PATHS.getAttribute(),
                new AbstractValueProvider() {
                    private static final long serialVersionUID = 1L;

                    public List<?> getValue() {
                        return new ArrayList<Object>();
                    }
                }, DeploymentConfigDescriptor.Category.GUI_CONFIGURATION, hiddenDescStr, false, true,
                null);

        hiddenPathsDescription.setPropertyValidator(new IPropertyValidator() {
            private static final long serialVersionUID = 1L;

            public String validate(Config config) {
                try {
                    return DeploymentCDUtil.validateHiddenPaths(config);
                } catch (Throwable t) {
                    Log.error(DeploymentConfigDescriptor.class.getName(),
                        "getDeploymentConfigDescription",
                        "Error while validating hidden paths: " + t.getMessage());
                    return null;
                }
            }
        });

        String exDescStr = "Files with the given extensions are excluded for download/upload operations. Extensions of format (e.g: *.class, *.txt , etc.) are  supported.";
        exDescStr = DeploymentCDUtil.formatMessage(exDescStr, false);

        // Same empty-provider orderable list as the hidden paths. Entries are extension patterns
        // such as *.pwdeployment, the pattern every FILESYSTEM constant seeds.
        ConfigDescription exclusionDescription = ConfigDescriptionFactory
            .createOrderableListConfigDescription(DeploymentAttribute.EXCLUSION.getAttribute(),
                new AbstractValueProvider() {
                    private static final long serialVersionUID = 1L;

                    public List<?> getValue() {
                        return new ArrayList<Object>();
                    }
                }, DeploymentConfigDescriptor.Category.GENERAL, exDescStr, false, true, null);

        //Supported on Server
        String supportedOnServerStr = "If selected, this deployable is considered by the Server while trying to sync "
                                      + "the default workspace with the workspace managed by the Deployment System for "
                                      + "the \"server\" user. If unselected, this deployable is not considered for syncing.";
        supportedOnServerStr = DeploymentCDUtil.formatMessage(supportedOnServerStr, false);

        // Boolean in the SYNC category that defaults to false, while most constants seed false
        // too; only three constants seed true.
        ConfigDescription supportedOnServerCD = ConfigDescriptionFactory.createBooleanConfigDescription(
            DeploymentAttribute.SUPPORTED_ON_SERVER.getAttribute(), DeploymentConfigDescriptor.Category.SYNC,
            false, supportedOnServerStr, true);

        //
        // Upload
        //

        String uploadDescStr = DeploymentCDUtil.formatMessage(
            "Select this if you want to upload the files from Client to Server", false);
        // The description default is true, while every DATABASE constant seeds false for both
        // upload and download; LAYOUTS, for example, stores false for each.
        ConfigDescription uploadDescription = ConfigDescriptionFactory.createBooleanConfigDescription(
            DeploymentAttribute.UPLOAD.getAttribute(), DeploymentConfigDescriptor.Category.SYNC, true,
            uploadDescStr, true);

        //
        // Download
        //
        String downloadDescStr = DeploymentCDUtil.formatMessage(
            "Select this if you want to download the files from Server to Client", false);
        ConfigDescription downloadDescription = ConfigDescriptionFactory.createBooleanConfigDescription(
            DeploymentAttribute.DOWNLOAD.getAttribute(), DeploymentConfigDescriptor.Category.SYNC, true,
            downloadDescStr, true);

        //
        // Dependency
        //

        String dependencyDescStr = DeploymentCDUtil.formatMessage(
            "Select this if this Deployable may have dependency.", false);
        ConfigDescription dependencyDescription = ConfigDescriptionFactory.createBooleanConfigDescription(
            DeploymentAttribute.DEPENDENCY.getAttribute(), DeploymentConfigDescriptor.Category.GENERAL,
            true, dependencyDescStr, true);

        // Children are added in this sequence. Persistence type, path, installer, manager, detail
        // view, custom action and hidden paths come first. The alias table follows through
        // addTableConfigDescription, then the strategy table, the importer, exclusions and the
        // four flags.
        deploymentConfigDescription.addChild(persistenceTypeDescription);
        deploymentConfigDescription.addChild(pathDescription);
        deploymentConfigDescription.addChild(installerClassDescription);
        deploymentConfigDescription.addChild(managerClassDescription);
        deploymentConfigDescription.addChild(detailViewClassDescription);
        deploymentConfigDescription.addChild(customActionProviderDescription);
        deploymentConfigDescription.addChild(hiddenPathsDescription);

        // Two string columns, "Path" and "Alias", matching the row-map keys the enum alias
        // builders write and the CustomConfig alias constants.
        List<ConfigDescription> aliasTableColumns = new ArrayList<ConfigDescription>();
        aliasTableColumns.add(ConfigDescriptionFactory.createConfigDescription("Path", String.class, null));
        aliasTableColumns
            .add(ConfigDescriptionFactory.createConfigDescription("Alias", String.class, null));
        // Keyed on Path, so each path has one row. The name must remain the ALIAS label, because
        // the enum alias builders fetch this child with getChild by that label.
        ConfigDescription aliasConfigDescription = deploymentConfigDescription.addTableConfigDescription(
            DeploymentAttribute.ALIAS.getAttribute(), aliasTableColumns, "Path");
        aliasConfigDescription.setCategory(DeploymentConfigDescriptor.Category.GUI_CONFIGURATION);
        String aliasDescStr = "Configure user-friendly names of objects for the Deployment Manager. Each node path needs "
                              + "to be seperated by '/' e.g. /gui.preferences/toolbar.algorithm. The alias name must NOT "
                              + "contain '/'.";
        aliasDescStr = DeploymentCDUtil.formatMessage(aliasDescStr, true);
        aliasConfigDescription.setDescription(aliasDescStr);
        // The alias rules in the help text, node paths separated by '/' and aliases without '/',
        // are checked by DeploymentCDUtil.validateAlias.
        aliasConfigDescription.setPropertyValidator(new IPropertyValidator() {
            private static final long serialVersionUID = 1L;

            public String validate(Config config) {
                try {
                    return DeploymentCDUtil.validateAlias(config);
                } catch (Throwable t) {
                    Log.error(DeploymentConfigDescriptor.class.getName(),
                        "getDeploymentConfigDescription",
                        "Error while validating alias: " + t.getMessage());
                    return null;
                }
            }
        });

        // Columns come from getTableColumns, and rows are keyed on
        // CustomConfig.STRATEGY_TABLE_KEY_COLUMN ("Strategy Type"). The STRATEGY label must match
        // the name getDefaultStrategies uses with getChild.
        ConfigDescription strategyConfigDescription = ConfigDescriptionFactory
            .createTableConfigDescription(DeploymentAttribute.STRATEGY.getAttribute(), getTableColumns(),
                new String[] { CustomConfig.STRATEGY_TABLE_KEY_COLUMN });
        strategyConfigDescription.setCategory(DeploymentConfigDescriptor.Category.STRATEGY);
        String strategyDescStr = "Configure strategies used while copying/importing objects.";
        strategyDescStr = DeploymentCDUtil.formatMessage(strategyDescStr, true);
        strategyConfigDescription.setDescription(strategyDescStr);
        // Returns null whatever the table holds, so strategy rows pass through without any check
        // here.
        strategyConfigDescription.setPropertyValidator(new IPropertyValidator() {
            private static final long serialVersionUID = 1L;

            public String validate(Config config) {
                return null;
            }

        });
        deploymentConfigDescription.addChild(strategyConfigDescription);

        deploymentConfigDescription.addChild(importerClassDescription);

        deploymentConfigDescription.addChild(exclusionDescription);
        deploymentConfigDescription.addChild(supportedOnServerCD);
        deploymentConfigDescription.addChild(uploadDescription);
        deploymentConfigDescription.addChild(downloadDescription);
        deploymentConfigDescription.addChild(dependencyDescription);

        deploymentConfigDescription.setSupportUDFs(true);
        deploymentConfigDescription.addCustomProperty(
            ConfigDescription.CUSTOM_PROPERTY.DEFAULT_CONFIG_PROVIDER_IMPL.getKey(),
            DeployableConfigDefaultValueProvider.class);

        return deploymentConfigDescription;
    }

    /**
     * Various categories in DeploymentConfigDescriptor
     */
    public interface Category {
        /**
         * General Category
         */
        public static final String GENERAL = "GENERAL";
        /**
         * Sync Configuration
         */
        public static final String SYNC = "SYNC";

        /**
         * Server Sync Configuration
         */
        public static final String SERVER = "SERVER";

        /**
         * Client Sync Configuration
         */
        public static final String CLIENT = "CLIENT";

        /**
         * GUI Configuration
         */
        public static final String GUI_CONFIGURATION = "GUI CONFIGURATION";

        /**
         * GUI Preferences
         */
        public static final String GUI_PREFERENCES = "GUI PREFERENCES";

        /**
         * Export & Import Configuration
         */
        public static final String EXPORT_IMPORT_CONFIGURATION = "EXPORT & IMPORT CONFIGURATION";

        /**
         * Strategy config
         */
        public static final String STRATEGY = "STRATEGY";
    }

    /**
     * The Possible importers
     */
    static class ImporterValueProvider extends AbstractValueProvider {
        private static final long serialVersionUID = 1L;

        /**
         * Builds a new list on every call: a single-space entry first, then five importer class
         * names in fixed order.
         */
        public List<?> getValue() {
            List<String> importers = new ArrayList<String>();
            importers.add(" ");
            importers.add(DefaultDeployableImporter.class.getName());
            importers.add(ViewImporter.class.getName());
            importers.add(LayoutImporter.class.getName());
            importers.add(FilterImporter.class.getName());
            importers.add(SideBarDataImporter.class.getName());
            return importers;
        }
    }

    /**
     * The Provider provides the set of possible installers
     */
    static class InstallerValueProvider implements ValueProvider {
        private static final long serialVersionUID = 1L;

        /**
         * Implements ValueProvider directly and answers false to isSortable. A caller that honours
         * that flag, as ComboBoxEditor.getValueProviderValues does, keeps the blank entry first
         * and the default installer second.
         */
        public List<?> getValue() {
            List<String> installers = new ArrayList<String>();
            installers.add(" ");
            installers.add(DefaultDeploymentInstaller.class.getName());
            return installers;
        }

        public boolean isSortable() {
            return false;
        }
    }

    /**
     * The Provider provides the set of possible persistence managers
     */
    static class PersistenceValueProvider extends AbstractValueProvider {
        private static final long serialVersionUID = 1L;

        /**
         * Builds a new list per call: a single-space entry, then seven manager class names.
         */
        public List<?> getValue() {
            List<String> perseistenceManagers = new ArrayList<String>();
            perseistenceManagers.add(" ");
            perseistenceManagers.add(AlgorithmManager.class.getName());
            perseistenceManagers.add(FileSystemDeployableManager.class.getName());
            perseistenceManagers.add(ViewManager.class.getName());
            perseistenceManagers.add(LayoutManager.class.getName());
            perseistenceManagers.add(ProfileManager.class.getName());
            perseistenceManagers.add(FilterManager.class.getName());
            perseistenceManagers.add(SideBarManager.class.getName());

            return perseistenceManagers;
        }
    }

    static class DetailViewValueProvider extends AbstractValueProvider {
        private static final long serialVersionUID = 1L;

        /**
         * Builds a new list per call: a single-space entry, then four detail provider class names.
         */
        public List<?> getValue() {
            List<String> viewManagers = new ArrayList<String>();
            viewManagers.add(" ");
            viewManagers.add(FileObjectDetailProvider.class.getName());
            viewManagers.add(LayoutsDetailProvider.class.getName());
            viewManagers.add(CustomColumnDetailProvider.class.getName());
            viewManagers.add(ViewDetailProvider.class.getName());

            return viewManagers;
        }
    }

    /**
     * The Provider provides the set of possible persistence types
     */
    static class PersistenceTypeValueProvider extends AbstractValueProvider {
        private static final long serialVersionUID = 1L;
        /**
         * Filled once per provider instance and returned as the same list on every getValue call,
         * so a caller that changes the returned list changes later results.
         */
        private List<String> persistenceTypes = new ArrayList<String>();

        public PersistenceTypeValueProvider() {
            persistenceTypes.add(PERSISTENCETYPE.FILESYSTEM);
            persistenceTypes.add(PERSISTENCETYPE.DATABASE);
            persistenceTypes.add(PERSISTENCETYPE.FILESYSTEM_AND_DATABASE);
        }

        public List<?> getValue() {
            return persistenceTypes;
        }
    }

    /**
     * This editor is used in Deployment Config to turn the flag off when the
     * PersistenceType changes to DataBase.
     */
    public static class DirectionalityEditor extends BooleanEditor implements IConfigEditor {
        /**
         * Acts only on the Persistence Type label and only on String values. Switching to DataBase
         * sets the box to false; FileSystem or FileSystem And Database leave it alone. A flag
         * cleared by a DataBase choice therefore stays cleared after switching back.
         */
        public void onConfigChange(final String configPath, final Object newValue) {
            if (configPath != null
                && (DeploymentAttribute.PERSISTENCE_TYPE.getAttribute().equals(configPath))) {
                if (newValue instanceof String == false) {
                    return;
                }
                if (PERSISTENCETYPE.DATABASE.equals(newValue)) {
                    this.set(false);
                }
            }
        }
    }

    /**
     * This Editor is used in Deployment Confif to set the value of Deployment Path based on
     * PersistenceType FileSystem-->Editable and DataBase--> Non-Editable
     */
    public static class DeploymentPathEditor extends StringEditor implements IConfigEditor {
        /**
         * FileSystem enables the path field and DataBase disables it. FileSystem And Database
         * matches neither branch, so the field keeps the state the previous choice left; DataBase
         * followed by FileSystem And Database leaves it disabled. Non-String values and other
         * config paths are ignored.
         */
        public void onConfigChange(final String configPath, final Object newValue) {
            if (configPath == null) {
                return;
            }
            if (!configPath.equals(DeploymentAttribute.PERSISTENCE_TYPE.getAttribute())) {
                return;
            }
            if (newValue instanceof String) {
                String value = (String) newValue;
                if (PERSISTENCETYPE.FILESYSTEM.equals(value)) {
                    getEditorComponent().setEnabled(true);
                } else if (PERSISTENCETYPE.DATABASE.equals(value)) {
                    getEditorComponent().setEnabled(false);
                }
            }
        }
    }

    /**
     * The Provider provides the strategy types, values and descriptions of the
     * selected deployable
     */
    static class SelectionStrategyKeyProvider extends AbstractValueProvider {
        private static final long serialVersionUID = 1L;

        /**
         * Reads the selected config node at call time, not at construction, so one provider
         * instance answers for whichever deployable is selected when an editor asks. It returns an
         * empty list when no strategy config matches.
         */
        public List<?> getValue() {
            Object nodeSelected = ConfigUIUtil.getSelectedConfigNode();
            IStrategyConfig strategyConfig = StrategyConfigFactory.getStrategy(nodeSelected);
            if (strategyConfig != null) {
                return strategyConfig.getStrategyTypes();
            }
            return new ArrayList<Object>();

        }

        /**
         * Map from strategy type to its allowed values, read by ComboBoxEditor.onConfigChange to
         * refill the value column. Empty when no strategy config matches the selection.
         */
        public Map<String, String[]> getStrategyValues() {
            Object nodeSelected = ConfigUIUtil.getSelectedConfigNode();
            IStrategyConfig strategyConfig = StrategyConfigFactory.getStrategy(nodeSelected);
            if (strategyConfig != null) {
                return strategyConfig.getStrategyValuesForStrategy();
            }
            return new HashMap<String, String[]>();
        }

        /**
         * Map from value text to its description, used by the combo renderer for tooltips. Empty
         * when nothing matches.
         */
        public Map<String, String> getStrategyDescriptions() {
            Object nodeSelected = ConfigUIUtil.getSelectedConfigNode();
            IStrategyConfig strategyConfig = StrategyConfigFactory.getStrategy(nodeSelected);
            if (strategyConfig != null) {
                return strategyConfig.getValueDescriptions();
            }
            return new HashMap<String, String>();

        }
    }

    /**
     * Utility method that returns the column descriptions of the strategy table.
     *
     * @return the strategy type and strategy value columns
     */
    private static List<ConfigDescription> getTableColumns() {

        // Both columns share one SelectionStrategyKeyProvider, passed as the state argument of
        // each EditorProperty; ComboBoxEditor.init keeps any such provider it receives. Only the
        // type column also uses it as value provider, while the value column is filled when the
        // type changes.
        List<ConfigDescription> strategyTableColumns = new ArrayList<ConfigDescription>();
        SelectionStrategyKeyProvider strategyProvider = new SelectionStrategyKeyProvider();
        EditorProperty editorProperty = new EditorProperty(ComboBoxEditor.class.getName(), null,
            strategyProvider);
        ConfigDescription strategyTypeConfigDescription = ConfigDescriptionFactory
            .createCustomEditorConfigDescription(CustomConfig.STRATEGY_TABLE_KEY_COLUMN, editorProperty,
                String.class, null, null, "Specifies the object on which the strategy will be applicable",
                false);
        strategyTypeConfigDescription.setValueProvider(strategyProvider);
        strategyTypeConfigDescription.setDisplayName(CustomConfig.STRATEGY_TABLE_KEY_COLUMN);
        // Restricts the type column to the values the provider offers; the value column below is
        // restricted the same way.
        strategyTypeConfigDescription.setAllowOnlyProviderValues(true);
        strategyTableColumns.add(strategyTypeConfigDescription);

        // A separate EditorProperty, but the same provider instance, so both column editors read
        // the same selection-driven strategy data.
        EditorProperty valueProperty = new EditorProperty(ComboBoxEditor.class.getName(), null,
            strategyProvider);
        ConfigDescription strategyValueConfigDescription = ConfigDescriptionFactory
            .createCustomEditorConfigDescription(CustomConfig.STRATEGY_TABLE_VALUE_COLUMN, valueProperty,
                String.class, null, null, "Specifies the strategy selected for the type", false);
        strategyValueConfigDescription.setDisplayName(CustomConfig.STRATEGY_TABLE_VALUE_COLUMN);
        strategyValueConfigDescription.setAllowOnlyProviderValues(true);
        strategyTableColumns.add(strategyValueConfigDescription);
        return strategyTableColumns;
    }

    /**
     * Non-editable Swing combo used for both strategy columns. Items arrive through initialize,
     * setItems or setValueProvider. The strategy provider, when present, supplies tooltips and the
     * values reloaded after a Strategy Type change.
     */
    public static class ComboBoxEditor extends AbstractPropertyEditor implements ICustomEditorValueProvider,
            IConfigEditor {
        /**
         * Model and combo are replaced together each time initComponents runs, so these two always
         * refer to each other.
         */
        private DefaultComboBoxModel editorModel;
        private JComboBox editor;
        private ValueProvider valueProvider;
        /**
         * The last array built by getValueProviderValues, kept after each rebuild.
         */
        private Object[] valueProviderValues;
        /**
         * Set by the second constructor or by init. Must be non-null before onConfigChange handles
         * a Strategy Type change.
         */
        private SelectionStrategyKeyProvider startegyProvider;

        /**
         * Whether the data inserted needs to be sorted or not
         */
        private boolean sort = false;

        /**
         * Constructor.
         */
        public ComboBoxEditor() {
            // Starts with an empty model and no strategy provider; init or the provider
            // constructor must supply one before the editor reacts to type changes.
            this(new Object[0]);
        }

        /**
         * The items start empty; only the provider reference is kept, and it is read later by the
         * renderer and onConfigChange.
         */
        public ComboBoxEditor(SelectionStrategyKeyProvider startegyProvider) {
            this(new Object[0]);
            this.startegyProvider = startegyProvider;
        }

        /**
         * Initializes the editor.
         *
         * @param state represents a state of an editor.
         */
        public void init(Object state) {
            // Any other state type is ignored, and a provider set earlier is kept.
            if (state instanceof SelectionStrategyKeyProvider) {
                this.startegyProvider = (SelectionStrategyKeyProvider) state;
            }
        }

        /**
         * Constructor.
         *
         * @param values the items to show in this combo box
         */
        public ComboBoxEditor(Object[] values) {
            this(values, false);
        }

        /**
         * Constructor.
         *
         * @param values the items to show in this combo box
         */
        public ComboBoxEditor(Object[] values, boolean sort) {
            // sort only affects initialize(Collection). The array path never sorts, and the
            // value-provider path follows the provider's isSortable.
            this.sort = sort;
            initComponents(values);
        }
        //~ Methods --------------------------------------------------------------------------------------------------------

        /**
         * Subclasses can override this method to get a value from the underlying object
         *
         * @param value is the value of underlying object
         *
         * @return the given <code>value</code>
         */
        protected Object getValue(Object value) {
            // Identity here. The renderer passes each cell value through it before
            // getDisplayString.
            return value;
        }

        /**
         * Initializes the components of the combo box.
         *
         * @param values values for the initialization of the combo box.
         */
        private void initComponents(Object[] values) {
            // Creates a fresh model and combo on each call. A second call, as from
            // setValueProvider, replaces the component that getEditorComponent returns, and a
            // holder of the old component keeps a combo this editor no longer updates.
            editorModel = new DefaultComboBoxModel();
            editor = createComboBox(editorModel);
            editor.setEditable(false);

            // The renderer is attached through getEditor, so it lands on the combo just created.
            getEditor().setRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList list, Object value, int index,
                                                              boolean isSelected, boolean cellHasFocus) {
                    Component c = super.getListCellRendererComponent(list, value, index, isSelected,
                        cellHasFocus);
                    // The label comes from getValue, then getDisplayString, both overridable. A
                    // null display string leaves the text the default renderer set from toString.
                    String str = getDisplayString(ComboBoxEditor.this.getValue(value));
                    if (str != null) {
                        setText(str);
                    }
                    // The tooltip is set on the list, not the cell. Each rendered cell overwrites
                    // it with the description keyed by the value's text, or with an empty string
                    // when no description exists. Each lookup asks the provider, and so the
                    // selected node, again.
                    if (value != null) {
                        String val = "";
                        if (startegyProvider != null
                            && startegyProvider.getStrategyDescriptions().get(value.toString()) != null) {
                            val = startegyProvider.getStrategyDescriptions().get(value.toString());
                        }
                        list.setToolTipText(val);
                    }
                    return c;
                }
            });
            initialize(values);
        }

        /**
         * Sets the given value for the editor.
         *
         * @param value value to set for the editor
         */
        public void set(Object value) {
            // Maps the value through getViewObject before selecting. Per Swing, on this
            // non-editable combo an item absent from the model leaves the current selection
            // unchanged.
            Object item = getViewObject(value);
            editor.setSelectedItem(item);
        }

        /**
         * Gets the selected item from the combo box.
         *
         * @return selected value.
         *
         * @throws Exception when some error occurs while getting the value
         */
        public Object get() throws Exception {
            // Returns the item as held in the model, that is the view object, without mapping it
            // back.
            return editor.getSelectedItem();
        }

        /**
         * Sets the editor component in the editable state.
         *
         * @param editable <code>true</code> to set the editor component to the editable state, <code>false</code> otherwise
         */
        public void setEditable(boolean editable) {
            editor.setEditable(editable);
        }

        /**
         * Sets the default value of the editor.
         */
        public void clear() {
            // Resets to the first item rather than to no selection; on an empty model nothing
            // changes.
            selectFirstItem();
        }

        /**
         * Returns the editor component.
         *
         * @return editor component.
         */
        public JComponent getEditorComponent() {
            return editor;
        }

        /**
         * selects the first item in the combo box.
         */
        public void selectFirstItem() {
            // Guarding on size avoids setSelectedIndex(0) on an empty model, which Swing rejects.
            if (editorModel.getSize() > 0) {
                editor.setSelectedIndex(0);
            }
        }

        public JComboBox getEditor() {
            return editor;
        }

        /**
         * Creates a new combo box component.
         *
         * @return a combo box backed by the given model
         */
        protected JComboBox createComboBox(ComboBoxModel model) {
            return new JComboBox(model);
        }

        /**
     * Subclasses can override this method to get the view object for a
     * given underlying object.
     *
     * NOTE: Clients of this EditorComponent must be consistent with this EditorComponent.
     *
     * @param obj is the underlying object
     *
     * @return the view object of underlying object
     */
        protected Object getViewObject(Object obj) {
            // Identity here. set and both initialize methods apply it before items reach the model
            // or the selection.
            return obj;
        }

        /**
         * Returns the display string of a given underlying object. By default this method
         * returns by calling <code>obj.toString()</code>. Subclass can override this method to show a
         * different string on the editor than what returned by <code>toString()</code> of the object.
         *
         * @param obj underlying object for which diplay string is required
         *
         * @return The diaply string of the underlying object.
         */
        protected String getDisplayString(Object obj) {
            // Null stays null, so the renderer keeps its default text for null items.
            return obj != null ? obj.toString() : null;
        }

        public DefaultComboBoxModel getEditorModel() {
            return editorModel;
        }

        /**
         * Clears all the data from the combo box.
         */
        public void clearData() {
            // Empties the model; the selection goes with the items.
            getEditorModel().removeAllElements();
        }

        /**
         * Initializes the editor with given single value.
         *
         * @param item value
         */
        public void initialize(Object item) {
            // Wraps one item in an array. A List argument binds statically to
            // initialize(Collection) instead, which is the overload setItems reaches.
            initialize(new Object[] { item });
        }

        /**
         * Initializes the editor with the given values.
         *
         * @param items values
         */
        public void initialize(Object[] items) {
            // Replaces all items with the view object of each, then selects the first raw item
            // through set. An empty array leaves the combo empty and unselected.
            clearData();
            for (int i = 0; i < items.length; i++) {
                Object item = items[i];
                item = getViewObject(item);
                getEditorModel().addElement(item);
            }
            // select the first item
            if (items.length > 0) {
                set(items[0]);
            }
        }

        /**
         * Initializes the editor with the given values.
         *
         * @param collection values
         */
        public void initialize(Collection collection) {
            clearData();

            Iterator itr = null;
            // Sorting copies the collection into a list and uses natural order. Elements must be
            // mutually Comparable, as the strategy value strings are, or Collections.sort throws
            // ClassCastException.
            if (sort) {
                List list = new ArrayList(collection);
                Collections.sort(list);
                itr = list.iterator();
            } else {
                itr = collection.iterator();
            }

            // firstItem ends as the first non-null view object. For an empty collection it stays
            // null, and set(null) is called at the end.
            Object firstItem = null;
            // update the model with new values
            while (itr.hasNext()) {
                Object item = itr.next();
                item = getViewObject(item);
                // store the first item
                if (firstItem == null) {
                    firstItem = item;
                }
                getEditorModel().addElement(item);
            }
            // select first item as default
            set(firstItem);
        }

        public ValueProvider getValueProvider() {
            return valueProvider;
        }

        /**
         * Rebuilds the combo from the provider's values, which replaces both editor and model
         * through initComponents. The strategy provider carries over, because the renderer reads
         * that field at render time.
         */
        public void setValueProvider(ValueProvider valueProvider) {
            this.valueProvider = valueProvider;
            initComponents(getValueProviderValues());
        }

        public Object[] getValueProviderValues() {
            // A null provider, or a provider returning null or an empty list, yields the shared
            // empty Object array.
            if (valueProvider == null || CollectionUtils.isEmpty(valueProvider.getValue())) {
                return ArrayUtils.EMPTY_OBJECT_ARRAY;
            }
            List list = new ArrayList(valueProvider.getValue());
            // Sorting follows the provider's own isSortable answer; InstallerValueProvider answers
            // false, so its order is kept.
            if (valueProvider.isSortable()) {
                Collections.sort(list);
            }
            // getValue is called again only to size the array. toArray still returns an array
            // holding exactly the copied list's elements whatever that size is.
            valueProviderValues = list.toArray(new Object[valueProvider.getValue().size()]);
            return valueProviderValues;
        }

        public void setItems(Collection<?> items) {
            // Only List inputs are loaded; other collections, such as sets, leave the current
            // items untouched.
            if (items instanceof List) {
                initialize(items);
            } else {
                return;
            }
        }

        public void setSort(boolean isSort) {
        }

        public void allowOnlyValueProviderValues(boolean editableValues) {
        }

        /**
         * Logs every change it receives, and configPath must be non-null. On a Strategy Type
         * change, the combo is refilled with the value array the strategy provider holds for the
         * new type, and the first value is selected. An unknown type empties it. If the selection
         * maps type T to {A, B}, choosing T leaves A and B, with A selected.
         */
        public void onConfigChange(String configPath, Object newValue) {
            Log.info(this.getClass().getName(), "onConfigChange", configPath + newValue + this);
            // The literal equals CustomConfig.STRATEGY_TABLE_KEY_COLUMN, the key column built by
            // getTableColumns; other paths are logged and otherwise ignored.
            if (configPath.equals("Strategy Type")) {
                Map<String, String[]> valuesForStrategy = startegyProvider.getStrategyValues();
                if (valuesForStrategy != null && valuesForStrategy.get(newValue) != null) {
                    setItems(Arrays.asList(valuesForStrategy.get(newValue)));
                } else {
                    setItems(Arrays.asList(new String[0]));
                }
            }
        }
    }

    /**
     * Used by deployment to get the info on the Configurations for Deployables
     *
     */
    public static Config getDefaultConfigForDeployable(String deployable) {
        // Builds the same fifteen-child layout as createDeploymentConfigs, without saving it, from
        // the constant whose display key equals deployable. Any id with no matching constant
        // returns null.
        DeploymentConfig deploymentConfig = DeploymentConfig.getConfigFromKey(deployable);
        if (deploymentConfig == null) {
            return null;
        }
        // Key and id mirror the stored node: DEPLOYMENT_KEY and the display key, such as "Views".
        Config parentConfig = new Config();

        //
        // meta data info
        //

        // 1 - key
        parentConfig.setKey(DEPLOYMENT_KEY);

        // 2 - id
        parentConfig.setId(deploymentConfig.getKey());

        // 3 - persistence type
        Config persistConfig = new Config();
        persistConfig.setKey(DeploymentAttribute.PERSISTENCE_TYPE.getAttribute());
        persistConfig.setValue(deploymentConfig.getPersistenceType());
        parentConfig.addChild(persistConfig);

        //4 - path
        Config pathconfig = new Config();
        pathconfig.setKey(DeploymentAttribute.PATH.getAttribute());
        pathconfig.setValue(deploymentConfig.getDeploymentPath());
        parentConfig.addChild(pathconfig);

        //5 - installer class
        Config installerConfig = new Config();
        installerConfig.setKey(DeploymentAttribute.INSTALLER.getAttribute());
        installerConfig.setValue(deploymentConfig.getInstallerClass());
        parentConfig.addChild(installerConfig);

        //6 - persistence manager
        Config managerConfig = new Config();
        managerConfig.setKey(DeploymentAttribute.PERSISTENCE_MANAGER.getAttribute());
        managerConfig.setValue(deploymentConfig.getPersistenceManager());
        parentConfig.addChild(managerConfig);

        //7 - detail view provider
        Config viewProviderConfig = new Config();
        viewProviderConfig.setKey(DeploymentAttribute.DETAIL_VIEW_MANAGER.getAttribute());
        viewProviderConfig.setValue(deploymentConfig.getDetailViewProvider());
        parentConfig.addChild(viewProviderConfig);

        //8 - exclusion
        Config exclusionConfig = new Config();
        exclusionConfig.setKey(DeploymentAttribute.EXCLUSION.getAttribute());
        exclusionConfig.setValue(deploymentConfig.getFileExcluisonList());
        parentConfig.addChild(exclusionConfig);

        //9 - upload
        Config uploadConfig = new Config();
        uploadConfig.setKey(DeploymentAttribute.UPLOAD.getAttribute());
        uploadConfig.setValue(deploymentConfig.isUpload());
        parentConfig.addChild(uploadConfig);

        //10 - download
        Config downloadConfig = new Config();
        downloadConfig.setKey(DeploymentAttribute.DOWNLOAD.getAttribute());
        downloadConfig.setValue(deploymentConfig.isDownload());
        parentConfig.addChild(downloadConfig);

        //11 - dependency
        Config dependencyConfig = new Config();
        dependencyConfig.setKey(DeploymentAttribute.DEPENDENCY.getAttribute());
        dependencyConfig.setValue(deploymentConfig.isDependency());
        parentConfig.addChild(dependencyConfig);

        //12 - importer class
        Config importerConfig = new Config();
        importerConfig.setKey(DeploymentAttribute.IMPORTER.getAttribute());
        importerConfig.setValue(deploymentConfig.getImporterClass());
        parentConfig.addChild(importerConfig);

        //13 - custom action provider
        Config customActionConfig = new Config();
        customActionConfig.setKey(DeploymentAttribute.CUSTOM_ACTION_PROVIDER.getAttribute());
        customActionConfig.setValue(deploymentConfig.getCustomActionProvider());
        parentConfig.addChild(customActionConfig);

        //14 - hidden paths
        Config hiddenConfig = new Config();
        hiddenConfig.setKey(DeploymentAttribute.HIDDEN_PATHS.getAttribute());
        hiddenConfig.setValue(deploymentConfig.getHiddenPaths());
        parentConfig.addChild(hiddenConfig);

        //15 - alias table config
        Config aliasConfig = new Config();
        aliasConfig.setKey(DeploymentAttribute.ALIAS.getAttribute());
        aliasConfig.setValue(deploymentConfig.getTableData());
        parentConfig.addChild(aliasConfig);

        //16 - strategy table config
        Config strategyConfig = new Config();
        strategyConfig.setKey(DeploymentAttribute.STRATEGY.getAttribute());
        strategyConfig.setValue(deploymentConfig.getStrategyTableData());
        parentConfig.addChild(strategyConfig);

        //17 - supported on server 
        Config serverConfig = new Config();
        serverConfig.setKey(DeploymentAttribute.SUPPORTED_ON_SERVER.getAttribute());
        serverConfig.setValue(deploymentConfig.isSupportedOnServer());
        parentConfig.addChild(serverConfig);

        return parentConfig;
    }

    /**
     * Restores defaults for whichever config node is selected in the UI, choosing between generic
     * description-based defaults and the enum defaults of a deployable.
     */
    public static class DeployableConfigDefaultValueProvider implements IDefaultValueProvider {

        public Config getDefaultConfig() throws Exception {
            ConfigTreeNode treeNode = null;
            try {
                // The cast assumes the selection is a ConfigTreeNode. A null or different
                // selection throws inside the try and ends as the generic exception below.
                treeNode = (ConfigTreeNode) ConfigUIUtil.getSelectedConfigNode();
                Config treeNodeConfig = treeNode.getConfig();
                if (treeNodeConfig == null) {
                    return null;
                } else if (treeNodeConfig.getId() == null) {
                    // A node without an id gets defaults derived from its own description by
                    // ConfigHelper.
                    return ConfigHelper.getDefaultConfig(treeNode.getConfig(),
                        treeNode.getConfigDescription());
                } else if (treeNodeConfig.getKey().equals(
                    DeploymentConfigDescriptor.DEPLOYMENT_CONFIG_PARAM)) {
                    // The system-parameter node takes the same generic path, because its defaults
                    // come from its description and not from DeploymentConfig.
                    return ConfigHelper.getDefaultConfig(treeNode.getConfig(),
                        treeNode.getConfigDescription());
                } else {
                    // Any other node is treated as a deployable whose id is the display key, such
                    // as "Filters". The result is null when no constant matches that id.
                    return DeploymentConfigDescriptor.getDefaultConfigForDeployable(treeNodeConfig
                            .getId());
                }
            } catch (Exception ex) {
                // The original exception is logged here and not chained to the new one, so callers
                // see only the generic restore message.
                Log.error(DeployableConfigDefaultValueProvider.class.getName(), "getDefaultConfig",
                    "Exception while getting Selected Config node.", ex);
                throw new Exception("Error While Restoring Defaults!!" + "Restore Aborted.");
            }
        }
    }

    /**
     * Defines Keys of the Configs
     */
    public interface CustomConfig {
        /**
         * The Key column for Alias Config
         */
        public static final String ALIAS_TABLE_KEY_COLUMN = "Path";

        /**
         * The Alias column for the Alias Config
         */
        public static final String ALIAS_TABLE_ALIAS_COLUMN = "Alias";

        /**
         * The Column Used in the Startegy Config
         */
        public static final String STRATEGY_TABLE_KEY_COLUMN = "Strategy Type";

        /**
         * The Value used in the Startegy Config
         */
        public static final String STRATEGY_TABLE_VALUE_COLUMN = "Strategy Value";
    }

    /**
     * These exact strings are stored as the Persistence Type value, and both editors compare them
     * with equals. Changing one changes what existing nodes must contain to match.
     */
    public interface PERSISTENCETYPE {
        /***
         *
         * @see Specifies the FileSystem Persistence type
         */
        public static final String FILESYSTEM = "FileSystem";
        /***
         *
         *
         * @see Specifies the DataBase Persistence type
         */
        public static final String DATABASE = "DataBase";

        /***
         *
         * @see Specifies the FileSystem and DataBase Persistence type
         */
        public static final String FILESYSTEM_AND_DATABASE = "FileSystem And Database";
    }

}
