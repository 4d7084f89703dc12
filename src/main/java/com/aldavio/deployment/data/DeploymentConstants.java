/*
 * String constants and small lookup enums shared by the deployment code: the configuration tree
 * path, category and persistence labels, per-deployable attributes, custom-column field names,
 * config names marked invalid, and blotter-to-custom-column names. Most entries are plain
 * compile-time strings. The two enums at the end also build a static reverse map from a string to
 * the constant, filled once when the enum class initializes. Their lookups return null for any
 * string not listed.
 */
package com.aldavio.deployment.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DeploymentConstants {
	
	public static class DeploymentConfigDescriptor{
		public static final String DEPLOYMENT_KEY = "/Products/AldavioEnterprise/Deployment";
		/**
		 * Resolves to "/Products/AldavioEnterprise/Deployment/ConfigParams".
		 * DEPLOYMENT_CONFIG_PARAM_NAME repeats the last segment, so a rename must change both.
		 */
		public static final String DEPLOYMENT_CONFIG_PARAM = DEPLOYMENT_KEY + "/ConfigParams";	
		public static final String DEPLOYMENT_CONFIG_PARAM_NAME = "ConfigParams";	
		public static final String DEPLOYMENT_RELOAD_CONFIG = "Reload Automatically";	
		
	/**
	 * Nested inside DeploymentConfigDescriptor, as are the types down to CustomConfig, so outside
	 * code names them through that class. The values contain spaces and "&" and are used as exact
	 * strings.
	 */
	public static interface Category{
		public static final String GENERAL = "GENERAL";
		public static final String SYNC = "SYNC";
		public static final String SERVER = "SERVER";
		public static final String CLIENT = "CLIENT";	
		public static final String GUI_CONFIGURATION = "GUI CONFIGURATION";	
		public static final String GUI_PREFERENCES = "GUI PREFERENCES";	
		public static final String EXPORT_IMPORT_CONFIGURATION = "EXPORT & IMPORT CONFIGURATION";
	}
	
	public static interface PERSISTENCETYPE{
		public static final String FILESYSTEM = "FileSystem";
		public static final String DATABASE = "DataBase";
		public static final String FILESYSTEM_AND_DATABASE = "FileSystem And Database";
	}
	/**
	 * Each constant pairs a stored key with a display label, and the key is not always the
	 * constant's name: SUPPORTED_ON_SERVER uses "SUPPORTED" and PERSISTENCE_MANAGER uses
	 * "PERSISTENCE MANAGER" with a space. Code that matches stored keys must use getKey(), not
	 * name().
	 */
	public static enum DeploymentAttribute{
			SUPPORTED_ON_SERVER ("SUPPORTED","Supported on Server"),
			PERSISTENCE_TYPE ("PERSISTENCE_TYPE", "Persistence Type"),
			PATH ("PATH", "Deployment Path"),	
			INSTALLER ("INSTALLER", "Installer Class"),	
			EXCLUSION("EXCLUSION", "File Exclusion List"),	
			DEPENDENCY ("DEPENDENCY", "Dependency"),	
			UPLOAD ("UPLOAD", "UpLoad"),				
			DOWNLOAD ("DOWNLOAD", "DownLoad"),	
			PERSISTENCE_MANAGER ("PERSISTENCE MANAGER","Persistence Manager"),
			DETAIL_VIEW_MANAGER ("DETAIL_VIEW_MANAGER", "Detail View Provider"),	
			HIDDEN_PATHS ("HIDDEN_PATHS", "Hidden Paths"),
			CUSTOM_ACTION_PROVIDER ("CUSTOM_ACTION_PROVIDER", "Custom Action Provider"),
			ALIAS ("ALIAS", "Configure Alias"),			
			STRATEGY ("STRATEGY","Configure Strategy"),
			IMPORTER ("IMPORTER","Importer Class");
			
			
	private final String key;
	private final String attribute;

	DeploymentAttribute (String key, String attribute){
		this.key = key;
		this.attribute = attribute;		
	}
	
	public String getKey(){
		return key;
	}	
	
	public String getAttribute(){
		return attribute;
	}
	
	}	

	/**
	 * Column headings for two two-column tables, one pairing a path with an alias and one pairing
	 * a strategy type with its value.
	 */
	public static interface CustomConfig{
		public static final String ALIAS_TABLE_KEY_COLUMN="Path";
		public static final String ALIAS_TABLE_ALIAS_COLUMN="Alias";	
		public static final String STRATEGY_TABLE_KEY_COLUMN="Strategy Type";
		public static final String STRATEGY_TABLE_VALUE_COLUMN="Strategy Value";
		}
	

	}

	public static interface DEPLOYABLES {
		public static final String ALGORITHMS = "ALGORITHMS";
		public static final String SORTS = "SORTS";
		public static final String FILTERS = "FILTERS";
	
	}
	
	/**
	 * Each field of UserCustomColumnBean has a name here (TOOLTIP for toolTip, FILESYSTEM_FOMULA
	 * for filesystemFormula, and so on). USERID has no matching bean field.
	 */
	public static interface CUSTOM_COLUMN{
		
		public static final String COMPID = "COMPID";
		public static final String SUBID = "SUBID";
		public static final String IPTSDATA = "IPTSDATA";
		public static final String COLUMNNAME = "COLUMNNAME";
		public static final String COLUMNNO = "COLUMNNO";
		public static final String CLASSNAME = "CLASSNAME";
		public static final String TYPE = "TYPE";
		public static final String FORMULA = "FORMULA";
		public static final String DECIMALPLACES = "DECIMALPLACES";
		public static final String SUMMABLE = "SUMMABLE";
		public static final String PREFIX = "PREFIX";
		public static final String USERID = "USERID";
		public static final String TOOLTIP = "TOOLTIP";
		public static final String SUMTYPE = "SUMTYPE";
		public static final String GROUPFORMULA = "GROUPFORMULA";
		public static final String REFCOLUMN = "REFCOLUMN";
		public static final String ABSVALUE = "ABSVALUE";
		public static final String FILESYSTEM_FOMULA = "FILESYSTEM_FOMULA";
		
		/**
		 * Formula source text that returns the literal string NA, ending in a CRLF.
		 */
		public static final String NA_FORMULA = "return \"NA\";\r\n";

	}	
	
	public enum INVALID_CONFIG_NAME{
		SCREEN_SETTINGS("screen.settings");
		
		private final String configName;
		/**
		 * Declared above the static block on purpose. Static initializers run in text order after
		 * the enum constants, so moving the block above this line would fill a null map.
		 */
		private static Map<String, INVALID_CONFIG_NAME> invalidConfigNameMap = new HashMap<String, INVALID_CONFIG_NAME>();
		
		static{
			for (INVALID_CONFIG_NAME each : INVALID_CONFIG_NAME.values())
				invalidConfigNameMap.put(each.getConfigName(), each);
		}
		
		INVALID_CONFIG_NAME(String configName){
			this.configName = configName;
		}
		
		public String getConfigName(){
			return configName;
		}
		
		public static Set<String> getAllInvalidConfigNames(){
			// Returns the map's live key view, not a copy.
			return invalidConfigNameMap.keySet();
		}
		
		public static INVALID_CONFIG_NAME getInvalidConfigName(String configName){
			// Exact match only: "screen.settings" gives SCREEN_SETTINGS, and any other string,
			// including a different case, gives null.
			return invalidConfigNameMap.get(configName);
		}
	}
	
	/**
	 * The constructor takes the blotter name first and the custom column name second. For example,
	 * OUTBOUNDTICKET has blotter name "outbound_ticket" and custom column name "outboundticket".
	 */
	public enum CUSTOM_COLUMN_NAME {
		BASKET("basket","basket"),
		BASKETD_DETAIL("basket_detail","basket_detail"),
		WAVE("wave","wave"),
		WAVE_DETAIL("wave_detail","wave_detail"),
		INDEX("index","index"),
		INDEX_DETAIL("index_detail","index_detail"),
		INDEX_WAVE("index_wave","index_wave"),
		INDEX_WAVE_DETAIL("index_wave_detail","index_wave_detail"),
		OUTBOUNDTICKET("outbound_ticket","outboundticket"),
		INBOUNDTICKET("inbound_ticket","inboundticket"),
		ACTIVITY("activity","activity"),
		POSITION("position","position"),
		QUOTE("quote","quote"),
		INDICATION("indication","indication"),
		ORDER_ENTRY("order_entry","order_entry"),
		STAGING("staging","staging");
		
		
		private String customColumnName;
		private String blotterName;
		/**
		 * Keyed by blotter name only, so lookups must pass the first constructor argument.
		 */
		private static Map<String, CUSTOM_COLUMN_NAME>  blotterNameToCustomColumnNameMap = new HashMap<String, CUSTOM_COLUMN_NAME>();
		
		static {
			for (CUSTOM_COLUMN_NAME each : CUSTOM_COLUMN_NAME.values()){
				blotterNameToCustomColumnNameMap.put(each.getBlotterName(), each);
			}
		}
		CUSTOM_COLUMN_NAME(String blotterName,String customColumnName ){
			this.blotterName = blotterName;
			this.customColumnName = customColumnName;
		}
		
		public String getBlotterName() {
			return blotterName;
		}
		public String getCustomColumnName() {
			return customColumnName;
		}
		
		public static CUSTOM_COLUMN_NAME getAssociatedCustomColumnName(String blotterName){
			// getAssociatedCustomColumnName("outbound_ticket") returns OUTBOUNDTICKET, while
			// "outboundticket" returns null.
			return blotterNameToCustomColumnNameMap.get(blotterName);
			
		}
		
		
	}
}
