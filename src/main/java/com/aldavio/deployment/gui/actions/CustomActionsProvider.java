package com.aldavio.deployment.gui.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * An interface to provide the custom actions for the deployment UI instance.
 */
public interface CustomActionsProvider {
	
	/**
	 * Return the map of custom actions, keyed by tree node type ID,
	 * with the values as the group of custom actions for the deployment UI instance.
	 */
	Map<String, CustomActionGroup> getCustomActions();

	public static class CustomActionGroup {

		private final boolean includeDefaultActions;
		private final List<DefaultActionID> excludedDefaultActions;
		private final List<DeploymentAction> customActions;
		
		/**
		 * Default actions are included unless the boolean form says otherwise.
		 */
		public CustomActionGroup(DeploymentAction ... customActions){
			this(true, customActions);
		}
		
		public CustomActionGroup(boolean includeDefaultActions, DeploymentAction ... customActions){
			this(includeDefaultActions, null, customActions);
		}
		public CustomActionGroup(List<DefaultActionID> excludedDefaultActions, DeploymentAction ... customActions){
			this(true, excludedDefaultActions, customActions);
		}
	
		/**
		 * Null arguments become empty lists, so getters never return null. customActions is a
		 * fixed-size list backed by the given array, so adding or removing through it throws; the
		 * exclusion list is kept as passed, not copied.
		 */
		private CustomActionGroup(boolean includeDefaultActions, List<DefaultActionID> excludedDefaultActions, DeploymentAction ... customActions){
			this.includeDefaultActions = includeDefaultActions;
			this.excludedDefaultActions = (excludedDefaultActions != null) ? excludedDefaultActions: new ArrayList<DefaultActionID>();
			this.customActions = ( customActions != null) ? Arrays.asList(customActions) : new ArrayList<DeploymentAction>();
		}

		public boolean includeDefaultActions() {
			return includeDefaultActions;
		}

		public List<DefaultActionID> getExcludedDefaultActions() {
			return excludedDefaultActions;
		}

		public List<DeploymentAction> getCustomActions() {
			return customActions;
		}
	}
	
}
