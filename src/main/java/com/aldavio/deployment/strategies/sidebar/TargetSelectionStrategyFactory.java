/*
 * Lazily created singleton that builds the sidebar strategy chain by reflection from simple class
 * names in the property map, resolved within this package. The group strategy is built first and
 * passed to both other strategies, and the blotter strategy is passed to the sidebar strategy, so
 * the three steps must run in this order. Each step falls back to a fixed default class when its
 * property is missing or its class cannot be built.
 */
package com.aldavio.deployment.strategies.sidebar;

import com.indigo.utils.Log;
import com.aldavio.deployment.manager.SideBarManager;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * Factory class for sidebar strategies
 * 
 */
public class TargetSelectionStrategyFactory {
	/*
	 * Holds instance of strategy provider
	 */
	private static volatile TargetSelectionStrategyFactory instance = null;

	/*
	 * private constructor
	 */
	private TargetSelectionStrategyFactory() {
	}

	/**
	 * @return instance
	 */
	public static TargetSelectionStrategyFactory getInstance() {
		// The factory holds no state; the instance is only created on the first call.
		if (instance == null) {
			instance = new TargetSelectionStrategyFactory();
		}
		return instance;
	}

	/**
	 * Gets the strategy from the property map
	 * 
	 * @param properties
	 * @param manager
	 * @return
	 */
	public SideBarCITargetSelectionStrategy getStrategy(Map<String, String> properties, SideBarManager manager) {
		SideBarCITargetSelectionStrategy sidebarSelectionStrategy = null;
		SideBarGroupSelectionStrategy groupSelectionStrategy = null;
		BlotterInstanceSelectionStrategy blotterInstanceSelectionStrategy = null;
		try {
			// A missing key yields the class name "<package>.null", which fails to load and
			// triggers the default. A class of the wrong type fails the cast and has the same
			// effect.
			String groupStrategy = getClass().getPackage().getName() + "." + properties.get("GroupSelection");
			groupSelectionStrategy = (SideBarGroupSelectionStrategy) Class.forName(groupStrategy).newInstance();
		} catch (Exception e) {
			groupSelectionStrategy = new ToSameGroupCreateForNonExistent();
		}
		Constructor CONSTRUCTOR = null;
		try {
			String blotterSelectionStrategy = getClass().getPackage().getName() + "." + properties.get("BlotterInstanceSelection");
			// getConstructor finds only a public constructor with exactly these parameter types;
			// without one, the default blotter strategy is used.
			CONSTRUCTOR = Class.forName(blotterSelectionStrategy).getConstructor(SideBarGroupSelectionStrategy.class,
					SideBarManager.class);
			blotterInstanceSelectionStrategy = (BlotterInstanceSelectionStrategy) CONSTRUCTOR.newInstance(groupSelectionStrategy,
					manager);
		} catch (Exception e) {
			blotterInstanceSelectionStrategy = new AlwaysToSameBlotterInstance(groupSelectionStrategy, manager);
		}

		CONSTRUCTOR = null;
		try {
			String sidebarStrategy = getClass().getPackage().getName() + "." + properties.get("SidebarSelection");
			// The sidebar strategy needs a public constructor taking the group strategy, the
			// manager and the blotter strategy, in that order.
			CONSTRUCTOR = Class.forName(sidebarStrategy).getConstructor(SideBarGroupSelectionStrategy.class,
					SideBarManager.class,
					BlotterInstanceSelectionStrategy.class);
			sidebarSelectionStrategy = (SideBarCITargetSelectionStrategy) CONSTRUCTOR.newInstance(groupSelectionStrategy, manager,
					blotterInstanceSelectionStrategy);
		} catch (Exception e) {
			sidebarSelectionStrategy = new ToSameSidebarCreateForNonExistent(groupSelectionStrategy, manager,
					blotterInstanceSelectionStrategy);
		}
		// The logged names show which classes were actually chosen, including any fallbacks.
		Log.info(this.getClass().getName(), "getStrategy",
				"Selected Sidebar selection strategy: " + sidebarSelectionStrategy.getClass().getName());
		Log.info(this.getClass().getName(), "getStrategy",
				"Selected Sidebar group selection strategy: " + groupSelectionStrategy.getClass().getName());
		Log.info(this.getClass().getName(), "getStrategy",
				"Selected Blotter instance selection strategy: " + blotterInstanceSelectionStrategy.getClass().getName());
		return sidebarSelectionStrategy;
	}
}
