/*
 * Describes one deployable unit of a user's workspace: its relative path, persistence type, upload
 * and download flags, handler class names, file exclusion patterns and lookup tables. fromConfig
 * builds one from named children of a Config. It fills defaults for missing entries, normalises
 * the path with validate, turns table-valued children into maps and calls the full constructor,
 * which rejects a blank path. getDeploymentDirectory joins the workspace directory with the path,
 * and listFiles walks that directory recursively through the filter from getFileNameFilter. That
 * filter treats each pattern either as a wildcard or as a regular expression.
 */
package com.aldavio.deployment.data;

import com.aldavio.configuration.Config;
import com.aldavio.deployment.data.DeploymentConstants.DeploymentConfigDescriptor.DeploymentAttribute;
import com.aldavio.deployment.utils.DeploymentPreferences;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.library.object.AbstractKeyedObject;
import com.aldavio.library.util.Array;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class Deployable extends AbstractKeyedObject implements Serializable{

	private static final long serialVersionUID = 1L;
	private String  name;                 //name of the deployable
	private final boolean supportedOnServer; //whether we support this deployable on the server
	private final String persistenceType;
	private final String path;            //path of the deployable, relative to the user's workspace directory
    private boolean upload;               //should we upload from this deployable to server?
    private boolean download;             //should we download to this deployable from server?
    private final String installerClassName;//the installer class name
    private final List<String> filesToExlude;   //regular expression of files to exclude from upload and download    
    private final boolean dependency;       //whether we have a dependency on the deployable.
    private final String persistenceManagerClassName;
    private String detailViewManagerClassName;
    private final String importerClassName; //importerClassName for this deployable
	private Map<String, String[]> typeNamesMap; // map of user defined config keys to their '|'-separated values
	private List<String> hiddenPaths;
	private Map<String,String> aliasMap; //map of path to alias name
	/**
	 * Maps each strategy type to its strategy value and is built by _getStrategyConfigMap. It is
	 * null when no strategy child was configured.
	 */
	private Map<String, String> strategyConfigMap;
	private String customActionProviderClassName;
    
    
    /**
     * Leaves every final field null or false. On an instance made this way the plain getters
     * return nothing useful, and isFileBasedDeployable throws NullPointerException unless a
     * subclass overrides them, as DeployableDecorator does.
     */
    protected Deployable(){
        persistenceType = null;
        path = null;
        supportedOnServer = false;
        installerClassName = null;
        filesToExlude = null;
        dependency = false;
        persistenceManagerClassName = null;
        importerClassName = null;
    }
    
    public Deployable(String name,String persistenceType,String path,boolean supportedOnServer,boolean upload,boolean download,String installerClassName,String persistenceManagerClassName,String detailViewManagerClassName,String importerClassName,List<String> filesToExlude,Map<String, String[]> typeNamesMap,boolean dependency,List<String> hiddenPaths, String customActionProviderClassName, Map<String,String> aliasMap, Map<String, String> strategyConfigMap){
        // fromConfig passes the path in after validate has normalised it. A missing path arrives
        // as an empty string and throws here, and so does a configured "/", which validate turns
        // into "" by stripping the trailing slash.
        if(path == null || path.trim().length() == 0) throw new IllegalArgumentException("Deployable "+name+" configured path cannot be null or empty ");
        this.name = name;
        this.persistenceType = persistenceType;
        this.path = path;
        this.supportedOnServer = supportedOnServer;
        this.upload = upload;
        this.download = download;
        this.installerClassName = installerClassName;
        // The lists and maps are kept as the caller's own objects, not copied, so later changes by
        // the caller show through this deployable.
        this.filesToExlude = filesToExlude;
        this.dependency = dependency;
        this.persistenceManagerClassName = persistenceManagerClassName;
        this.detailViewManagerClassName = detailViewManagerClassName;
        this.importerClassName = importerClassName;
        this.typeNamesMap = typeNamesMap;
        this.hiddenPaths = hiddenPaths;
        this.customActionProviderClassName = customActionProviderClassName;
        this.aliasMap = aliasMap;
        this.strategyConfigMap = strategyConfigMap;
    }
    
	public void setTypeNamesMap(Map<String, String[]> typeNamesMap)
	{
		this.typeNamesMap = typeNamesMap;
	}
	
	public Map<String, String[]> getTypeNamesMap()
	{
		return typeNamesMap;
	}
    public String getName(){
        return name;
    }

    public String getPath(){
        return path;
    }

    /**
     * Compares exactly and case-sensitively against the two literals. fromConfig passes an empty
     * string when no type is configured, which gives false.
     */
    public boolean isFileBasedDeployable(){
        return (persistenceType.equals("FileSystem") || persistenceType.equals("FileSystem And Database"));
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

    public String getInstallerClassName() {
        return installerClassName;
    }

    public String getImporterClassName() {
        return importerClassName;
    }

    public String getPersistenceManagerClassName() {
        return persistenceManagerClassName;
    }

    public String getPersistenceType() {
        return persistenceType;
    }

    public String getDetailViewManagerClassName() {
        return detailViewManagerClassName;
    }
    public String getCustomActionProviderClassName() {
        return customActionProviderClassName;
    }
    
    public List<String> getHiddenPaths() {
        return hiddenPaths;
    }
    
    public Map<String, String> getAliasMap(){
    	return aliasMap;
    }

    public Map<String, String> getStrategyConfigMap(){
    	return strategyConfigMap;
    }
    
    
    public List<String> getFilesToExludePattern() {
        // Never returns null. A missing list becomes an empty list, and an existing one is wrapped
        // read-only, though changes to the backing list still show through.
        if(filesToExlude == null) return Collections.emptyList();
        return Collections.unmodifiableList(filesToExlude);
    }
    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public void setDetailViewManagerClassName(String detailViewManagerClassName) {
        this.detailViewManagerClassName = detailViewManagerClassName;
    }
    
    public void setHiddenPaths(List<String> hiddenPaths) {
        this.hiddenPaths = hiddenPaths;
    }
    public void setAliasMap(Map<String, String> aliasMap){
    	this.aliasMap = aliasMap;
    }
	
    public void setStrategyConfigMap(Map<String, String> strategyConfigMap){
    	this.strategyConfigMap = strategyConfigMap;
    }

    public void setCustomActionProviderClassName(String customActionProviderClassName) {
        this.customActionProviderClassName = customActionProviderClassName;
    }
    
    
    /**
     * 
     * @return true if a deployable works on basis of a dependency on another.
     */
    public boolean hasDependency() {
        return dependency;
    }
    
    /**
     * Returns the user's workspace directory followed by the deployable path.
     * @param userId
     */
    public String getDeploymentDirectory(String userId){
        // Plain concatenation with no separator, which relies on the path starting with a slash as
        // validate ensures. For example, a workspace directory of /ws/u1 and a path of /reports
        // give /ws/u1/reports.
        return FileSystemUtil.getWorkSpaceDir(userId) + getPath();
    }
    
    
    /**
     * Will list the files for a specified Deployable exluding files according to the regular expression defined in the deplayble for excluding files. 
     * @param userID
     */
    public List<File> listFiles(String userID){
        return listFiles(getDeploymentDirectory(userID), getFileNameFilter());
    }
    
    
    public FilenameFilter getFileNameFilter()
    {
         final List<String> excludedExtns = getFilesToExludePattern();
         if(excludedExtns == null) return null;
         // File.listFiles applies the filter to directories as well as files, so an excluded
         // directory name is skipped together with everything under it.
         return new FilenameFilter() {
             public boolean accept(File dir, String name) {
              for (String excludedExtn : excludedExtns) {
                  // With the pattern "*." this keeps the part of the entry from its first dot
                  // onward, so "*.tmp" becomes ".tmp". An entry without a dot comes back
                  // unchanged.
                  String fileExtension = wildCardMatch(excludedExtn,"*.");
                  if (excludedExtn.startsWith("*"))
                  {
                      // Wildcard entries match by substring, not by suffix, so ".tmp" also rejects
                      // "a.tmp.bak" and "x.tmpl".
                      if(name.contains(fileExtension)) return false;
                  }
                  else
                  {
                      // Other entries are Java regular expressions matched against the whole name.
                      // So "build" matches only a name exactly equal to build, and a dot in an
                      // entry matches any character.
                      if(name.matches(excludedExtn)) return false; //direct file name check
                  }
              }
              return true;
             }
         };
    }
    
    public static Deployable fromConfig(Config config){
        Config supportedConfig = config.getChild(DeploymentAttribute.SUPPORTED_ON_SERVER.getAttribute());        
        Config typeConfig = config.getChild(DeploymentAttribute.PERSISTENCE_TYPE.getAttribute());
        Config pathConfig = config.getChild(DeploymentAttribute.PATH.getAttribute());
        Config installerConfig = config.getChild(DeploymentAttribute.INSTALLER.getAttribute());
        Config exclusionConfig = config.getChild(DeploymentAttribute.EXCLUSION.getAttribute());
        Config uploadConfig = config.getChild(DeploymentAttribute.UPLOAD.getAttribute());
        Config downloadConfig = config.getChild(DeploymentAttribute.DOWNLOAD.getAttribute());
        Config managerConfig = config.getChild(DeploymentAttribute.PERSISTENCE_MANAGER.getAttribute());
        Config detailViewManagerConfig = config.getChild(DeploymentAttribute.DETAIL_VIEW_MANAGER.getAttribute());
        Config customActionConfig = config.getChild(DeploymentAttribute.CUSTOM_ACTION_PROVIDER.getAttribute());

        Config hiddenPathsConfig = config.getChild(DeploymentAttribute.HIDDEN_PATHS.getAttribute());
        Config aliasConfig = config.getChild(DeploymentAttribute.ALIAS.getAttribute());
        Map<String,String> aliasMap = _getAliasMap(aliasConfig);
        Config strategyConfig = config.getChild(DeploymentAttribute.STRATEGY.getAttribute());
        Map<String,String> strategyConfigMap = _getStrategyConfigMap(strategyConfig);
        
        
        Config importerConfig = config.getChild(DeploymentAttribute.IMPORTER.getAttribute());
        Config dependencyConfig = config.getChild(DeploymentAttribute.DEPENDENCY.getAttribute());  
        List<Config> udfConfigs = config.getUserDefinedConfigs();
        String type = typeConfig == null ? "" : 
        	typeConfig.getTrimmedStringValue();
        String filePath = (pathConfig == null ? ""
                : validate(pathConfig.getTrimmedStringValue()));
        String installerClass = (installerConfig == null ? ""
                : installerConfig.getTrimmedStringValue());
        String managerClassName = (managerConfig == null ? ""
                : managerConfig.getTrimmedStringValue());
        String detailManagerClassName = (detailViewManagerConfig == null ? ""
                : detailViewManagerConfig.getTrimmedStringValue());
        String customActionClassName = (customActionConfig == null ? ""
                : customActionConfig.getTrimmedStringValue());
        		
        String importerClassName = (importerConfig == null ? ""
                : importerConfig.getTrimmedStringValue());
        // The exclusion value is cast to a List without a check, so any other value type throws
        // ClassCastException. When present, the list is the config's own object, and the default
        // sync extension is added to it in place.
        List<String> fileExclusionList = (exclusionConfig != null ?  (List) exclusionConfig.getValue() : null);
        if (fileExclusionList == null){
        	fileExclusionList = new ArrayList<String>();
        }
        // The contains check keeps the default extension from being added a second time when the
        // list already holds it.
        if (!fileExclusionList.contains(DeploymentPreferences.getDefaultExcludedSyncExtn())){
        	fileExclusionList.add(DeploymentPreferences.getDefaultExcludedSyncExtn());
        }
        boolean support = supportedConfig != null ? supportedConfig.getBooleanValue() : false;
        boolean upload = uploadConfig != null ? uploadConfig.getBooleanValue() : false;
        boolean download = downloadConfig != null ? downloadConfig.getBooleanValue() : false;
        // Unlike the other flags, a missing dependency entry defaults to true.
        boolean dependency = dependencyConfig != null ? dependencyConfig.getBooleanValue() :true ;
        // Hidden paths stay null when not configured, and the raw cast assumes a list.
        List<String> hiddenPathList = hiddenPathsConfig != null ? (List) hiddenPathsConfig.getValue() : null ; 
        //udf
		Map<String, String[]> typeNamesMap = getTypeNameMap(udfConfigs);

        // The config's id becomes the deployable's name, and the path passed here has already been
        // normalised by validate.
        Deployable deployable = new Deployable(config.getId(), 
                type, 
                filePath, 
                support,                
                upload,
                download, 
                installerClass,
                managerClassName,
                detailManagerClassName,
                importerClassName,
                fileExclusionList,
                typeNamesMap,
                dependency,
                hiddenPathList,customActionClassName, aliasMap, strategyConfigMap);
        
        return deployable;
    }
    
    
	/**
	 * Returns null when the child is absent and an empty map when its value is not a nested Config
	 * table. Otherwise each row's "Strategy Type" cell maps to its "Strategy Value" cell, and a
	 * repeated type keeps the value from the last row.
	 */
	private static Map<String, String> _getStrategyConfigMap(Config strategyConfig) {
		
		if (strategyConfig == null){
			return null;
			}
		
		Map<String, String> tableDataMap = new HashMap<String, String>();
		Object obj = strategyConfig.getValue();
		if (obj != null && obj instanceof Config)
		{
			Config strategyTable = (Config) obj;
			List<Config> rowConfigs = strategyTable.getChildren();
			
			for (Config rowConfig : rowConfigs)
			{
				String type = rowConfig.getChild("Strategy Type").getStringValue();
				String value = rowConfig.getChild("Strategy Value").getStringValue();
				tableDataMap.put(type, value);
			}
		}
		return tableDataMap;
	}

	/**
     * Makes the configured path start with a slash and drops a trailing slash.
     * @param filePath
     */
    private static String validate(String filePath)
    {
    	// The regex matches a single backslash, so Windows separators become slashes first. For
    	// example, data\reports\ becomes data/reports/, then /data/reports/, then /data/reports.
    	filePath = filePath.replaceAll("\\\\",
				"/");
		
		if(!filePath.startsWith("/"))
		{
			filePath = "/" + filePath;
		}
		
		if(filePath.endsWith("/"))
		{
			// Only one trailing slash is removed, so a// ends up as /a/.
			filePath = filePath.substring(0,(filePath.length()-1));
		}
		
		return filePath;
	}
    
    
    /**
     * Uses the same table shape as the strategy map. It is null when the alias child is absent and
     * empty when the value is not a nested Config. Otherwise each Path cell maps to its Alias
     * cell, and a repeated path keeps the alias from the last row.
     */
    private static Map<String,String> _getAliasMap(Config aliasConfig) {
		if (aliasConfig == null){
			return null;
			}
		
		Map<String, String> tableDataMap = new HashMap<String, String>();
		Object obj = aliasConfig.getValue();
		if (obj != null && obj instanceof Config)
		{
			Config aliasTable = (Config) obj;
			List<Config> rowConfigs = aliasTable.getChildren();
			
			for (Config rowConfig : rowConfigs)
			{
				String path = rowConfig.getChild("Path").getStringValue();
				String alias = rowConfig.getChild("Alias").getStringValue();
				tableDataMap.put(path, alias);
			}
		}
		return tableDataMap;
	}

	/**
     * 
     * @param udfConfigs User defined configurations
     */
	private static Map<String, String[]> getTypeNameMap(List<Config> udfConfigs) {
		// Null or empty input gives null rather than an empty map.
		if (udfConfigs == null || udfConfigs.size() == 0)
			return null;
		Map<String, String[]> typeNamesMap = new HashMap<String, String[]>();
		for (Config udfConfig : udfConfigs) {
			String udfKey = udfConfig.getKey();
			String udfValue = (String) udfConfig.getValue();
			// Splits each value on the pipe character. String.split drops trailing empty parts, so
			// "a|b|" gives two entries, and a null value is stored as a null array. A repeated key
			// keeps the values of the last config.
			String[] values = (udfValue == null) ? null : udfValue.split("\\|");
			typeNamesMap.put(udfKey, values);
		}
		return typeNamesMap;
	}
	
    /**
     * Splits the pattern on '*' and, for each piece in turn, cuts str so it starts at that piece's
     * first occurrence. An empty piece matches at index 0 and changes nothing, and the loop stops
     * at the first piece not found and returns what is left.
     */
    private String wildCardMatch(String str, String pattern)
    {
        String[] cards = pattern.split("\\*");
        for (String card : cards)
        {
            int index = str.indexOf(card);
            // If not found, stop matching
            if (index == -1)
            {
                break;
            }
            // Shorten the string up to the index of the match,
            str = str.substring(index);
        }
        return str;
    }  
    
    private void writeToBuffer(String str, String value, StringBuilder sb){
        // Skips null or empty values. Each entry written is the label, the value and a trailing
        // pipe, so the output ends with a pipe whenever anything was written.
        if(value != null && value.length() >0)
        {
            sb.append(str);
            sb.append(value);
            sb.append("|");
        }
    }
    
    public List<File> listFiles(String directory, FilenameFilter filter) throws IllegalArgumentException{
        List<File> files = new ArrayList<File>();        
        File src = new File(directory);
        // A path that is not a directory gives an empty list. File.listFiles returns null on an
        // I/O error, in which case this level contributes nothing.
        if (src.isDirectory()){
            File[] entries = src.listFiles(filter);
            if (entries == null) return files;
            for (File entry : entries) {
                // Directories are descended into but never added themselves, so the result holds
                // only files, at any depth.
                if (entry.isDirectory()) {                
                    files.addAll(this.listFiles(entry.getPath(), filter));
                } else {                
                    files.add(entry);
                }
            }
        }        
        return files;
    }
    
    
    @Override
    public String toString(){
        // The upload and download flags always print, since Boolean.toString never gives an empty
        // string. A null name, path or class name is left out.
        StringBuilder sb = new StringBuilder();
        writeToBuffer("Deployable Name = ", name, sb);
        writeToBuffer("Deployable Path = ", path, sb);
        writeToBuffer("Upload Directionality = ",Boolean.toString(upload),sb);
        writeToBuffer("Download Directionaity = ",Boolean.toString(download),sb);
        writeToBuffer("InstallerClassName",installerClassName,sb);
        writeToBuffer("Persistence Manager ClassName",persistenceManagerClassName,sb);
        writeToBuffer("Files To Exclude = ", ToStringBuilder.reflectionToString(filesToExlude, ToStringStyle.SIMPLE_STYLE), sb);
        return sb.toString();
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getKey() {
        // The key combines the name, the path and both direction flags, so two deployables that
        // differ only in a class name or an exclusion list have equal key contents.
        return new Array(new Object[]{name,path,upload,download});
    }
}
