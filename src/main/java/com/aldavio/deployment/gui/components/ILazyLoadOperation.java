package com.aldavio.deployment.gui.components;

/**
 * Contract for nodes loaded on demand. The loaded flag and load-icon support are separate
 * settings, and LoadLevel says which load operations apply.
 */
public interface ILazyLoadOperation {
	
	public static enum LoadLevel 
	{
		/* Will be used while load deployable is done */
		LOAD_DEPLOYABLE,
		
		/* Will be used while load all is done */
		LOAD_ALL,
		
		/* Will be used while loading both loads the Deployable and its subcomponents */
		BOTH, 
		
		/* Will be used while no loading is needed */
		NONE
	};
	
	public void setLoaded(boolean value);
	
	public boolean isLoaded();

	public void setLoadIconSupported(boolean value);
	
	public boolean isLoadIconSupported();
	
	public LoadLevel getLoadLevel();
}
