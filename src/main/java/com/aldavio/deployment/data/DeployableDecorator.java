/*
 * Wraps another Deployable and forwards every query it overrides, including getKey, to that
 * wrapped object, as a base for subclasses that change only part of that behaviour. Inherited
 * methods built on the overridden getters, such as listFiles(String), therefore use the wrapped
 * deployable's directory and filter.
 */
package com.aldavio.deployment.data;

import java.io.FilenameFilter;
import java.util.List;
import java.util.Map;

public abstract class DeployableDecorator extends Deployable {

	protected Deployable deployable;
	
	/**
	 * Uses the protected no-arg superclass constructor, so this object's own fields stay null or
	 * false. The setters and toString are not overridden and act on those fields, while the
	 * getters below read the wrapped deployable. So setUpload on a decorator does not change what
	 * its isUpload returns.
	 */
	public DeployableDecorator(Deployable deployable) {
		this.deployable = deployable;
	}
	public Map<String, String[]> getTypeNamesMap()
	{
		return deployable.getTypeNamesMap();
	}
	public String getName(){
		return deployable.getName();
	}
	public String getPath()
	{
		return deployable.getPath();
	}
	public boolean isFileBasedDeployable()
	{
		return deployable.isFileBasedDeployable();
	}
	public boolean isSupportedOnServer()
	{
		return deployable.isSupportedOnServer();
	}
	public boolean isUpload() {
		return deployable.isUpload();
	}
	public boolean isDownload() {
		return deployable.isDownload();
	}
	public String getInstallerClassName() {
		return deployable.getInstallerClassName();
	}
	public String getImporterClassName() {
		return deployable.getImporterClassName();
	}
	public String getPersistenceManagerClassName() {
		return deployable.getPersistenceManagerClassName();
	}
	public String getPersistenceType() {
		return deployable.getPersistenceType();
	}
	public String getDetailViewManagerClassName() {
		return deployable.getDetailViewManagerClassName();
	}
	public String getCustomActionProviderClassName() {
		return deployable.getCustomActionProviderClassName();
	}
	public List<String> getHiddenPaths() {
		return deployable.getHiddenPaths();
	}
    public Map<String,String> getAliasMap(){
    	return deployable.getAliasMap();
    }

    public Map<String,String> getStrategyConfigMap(){
    	return deployable.getStrategyConfigMap();
    }
	public List<String> getFilesToExludePattern() {
		return deployable.getFilesToExludePattern();
	}
	public boolean hasDependency() {
		return deployable.hasDependency();
	}
	public String getDeploymentDirectory(String userId) {
		return deployable.getDeploymentDirectory(userId);
	}
	public FilenameFilter getFileNameFilter() {
		return deployable.getFileNameFilter();
	}
	public Object getKey(){
		return deployable.getKey();
	}
	
}
