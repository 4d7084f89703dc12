/*
 * Describes sidebar copy/import strategies as plain strings: three strategy types, each with its
 * own allowed values, one default value per type, and an HTML description for every string. A
 * private enum holds each string pair, and every public method builds a new collection from the
 * enum's name fields, so callers only ever handle strings. The type names key both the values map
 * and the defaults table, so a type added to the enum has to be added in getStrategyTypes,
 * getStrategyValuesForStrategy and getDefaultStrategies together to stay consistent.
 */
package configdescriptor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SideBarDataStrategyConfig implements IStrategyConfig {

	/**
	 * Each constant pairs the string used in every returned collection with its description; the
	 * first three constants are types and the rest are values of those types.
	 */
	private enum Strategy {

		/**
		 * These three type names are the keys of getStrategyValuesForStrategy and the first column
		 * of getDefaultStrategies.
		 */
		SIDEBAR_SELECTION("SidebarSelection", "Strategy selection to select target sidebar"), GROUP_SELECTION(
				"GroupSelection",
				"Strategy selection to select target group on the selected target sidebar"), BLOTTERINSTANCE_SELECTION(
						"BlotterInstanceSelection",
						"Strategy selection to select target blotter instance in case of blotter sidebars"),

		ALWAYSTOSAMESIDEBAR("AlwaysToSameSidebar",
				"<html>Copies/Imports the source sidebar’s items to the same side bar on the target.<br>"
						+ "In case the source sidebar is not present on target, the copy/import operation will fail"),

		TOALLSIDEBARSIFSOURCENONEXISTENT("ToAllSidebarsIfSourceNonExistent",
				"<html>Copies/Imports the source sidebar’s items to the same side bar on the target. <br>"
						+ "In case the source sidebar is not present on target, the source sidebar’s objects will <br>"
						+ "be copied to all the other existing global sidebars. In case no global side bar is present <br>"
						+ "on target, the operation will fail.</html>"),

		TOFIRSTSIDEBARIFSOURCENONEXISTENT("ToFirstSidebarIfSourceNonExistent",
				"<html>Copies/Imports the source sidebar’s items to the same side bar on the target.<br>"
						+ "In case the source sidebar is not present on target, the source sidebar’s objects<br>"
						+ "will be copied to first found global sidebar lexicographically on target. <br>"
						+ "In case no global side bar is present on target, the operation will fail.</html>"),

		TOSAMESIDEBARCREATEFORNONEXISTENT("ToSameSidebarCreateForNonExistent",
				"<html>Copies/Imports the source sidebar’s items to the same side bar on the target. <br>"
						+ "In case the source sidebar is not present on target, a new sidebar with the <br>"
						+ "same name as that of source will be created on target and the source sidebar <br>"
						+ "items will be copied to it.</html>"),

		ALWAYSTODEFAULTGROUP("AlwaysToDefaultGroup",
				"<html>Copies/Imports the source buttons inside <i>Default</i> group on destination<br>"
						+ "irrespective of whether source exist on target or not. If there is already a <br>"
						+ "<i>Default</i> group existing on target, source buttons will be merged with <br>"
						+ "the target's buttons otherwise a new <i>Default</i> group will be created.</html>"),

		TODEFAULTGROUPFORNONEXISTENT("ToDefaultGroupForNonExistent",
				"<html>Copies/Imports the source buttons inside the same group on target as that of source group.<br> "
						+ "If the source group is not present on target, button will be copied/imported to <br>"
						+ "<i>Default</i> group (Default group will be created in case it is not present on target.)</html>"),

		TOSAMEGROUPCREATEFORNONEXISTENT("ToSameGroupCreateForNonExistent",
				"<html>Copies/Imports the source buttons inside the same group on target as that of source group. <br>"
						+ "If the source group is not present on target, a new group with the same name will be created</html>"),

		ALWAYSTOSAMEBLOTTERINSTANCE("AlwaysToSameBlotterInstance",
				"<html>Copies/Imports the blotter sidebar items to same blotter instance on target. <br>In case there is no blotter instance of same type and name exists on target, the operation will fail.</html>"), TOALLBLOTTERINSTANCESFORNONEXISTENT(
						"ToAllBlotterInstancesForNonExistent",
						"<html>Copies/Imports the blotter sidebar items to same blotter instance on target.<br>"
								+ "In case there is no blotter instance of same type and name exists on target,the selected source<br>"
								+ "sidebar’s object will be copied to all the available blotter instances if the same type as that<br>"
								+ "of source. If those blotter instance already had a sidebar, the source sidebar objects will <br>"
								+ "get merged otherwise a new side bar with source objects will get created for those blotter instances.</html>");

		/**
		 * This field is distinct from Enum.name(): it holds the camel-case string, not the
		 * constant identifier, so ALWAYSTOSAMESIDEBAR gives AlwaysToSameSidebar.
		 */
		private String name;
		private String description;

		Strategy(String name, String description) {
			this.name = name;
			this.description = description;
		}
	}

	@Override
	public List<String> getStrategyTypes() {
		// The array order is the type order callers receive; Arrays.asList returns a fixed-size
		// list backed by this array, so calling add or remove on it throws
		// UnsupportedOperationException.
		String setValues[] = new String[] { Strategy.SIDEBAR_SELECTION.name, Strategy.GROUP_SELECTION.name,
				Strategy.BLOTTERINSTANCE_SELECTION.name };
		return Arrays.asList(setValues);
	}

	@Override
	public Map<String, String[]> getStrategyValuesForStrategy() {
		// A new HashMap is built on each call, so a caller changing it does not affect later
		// calls; its key iteration order does not follow the type order, which only
		// getStrategyTypes gives.
		Map<String, String[]> strategyValuesForStrategy = new HashMap<String, String[]>();
		// Each array keeps declaration order, e.g. GroupSelection maps to AlwaysToDefaultGroup,
		// ToDefaultGroupForNonExistent, ToSameGroupCreateForNonExistent.
		strategyValuesForStrategy.put(Strategy.SIDEBAR_SELECTION.name,
				new String[] { Strategy.ALWAYSTOSAMESIDEBAR.name, Strategy.TOALLSIDEBARSIFSOURCENONEXISTENT.name,
						Strategy.TOFIRSTSIDEBARIFSOURCENONEXISTENT.name,
						Strategy.TOSAMESIDEBARCREATEFORNONEXISTENT.name });
		strategyValuesForStrategy.put(Strategy.GROUP_SELECTION.name,
				new String[] { Strategy.ALWAYSTODEFAULTGROUP.name, Strategy.TODEFAULTGROUPFORNONEXISTENT.name,
						Strategy.TOSAMEGROUPCREATEFORNONEXISTENT.name });
		strategyValuesForStrategy.put(Strategy.BLOTTERINSTANCE_SELECTION.name,
				new String[] { Strategy.ALWAYSTOSAMEBLOTTERINSTANCE.name,
						Strategy.TOALLBLOTTERINSTANCESFORNONEXISTENT.name });
		return strategyValuesForStrategy;
	}

	@Override
	public String[][] getDefaultStrategies() {
		// Each row is {type, default value}, and each default appears in that type's array from
		// getStrategyValuesForStrategy, e.g. SidebarSelection defaults to
		// ToSameSidebarCreateForNonExistent.
		return new String[][] {
				{ Strategy.SIDEBAR_SELECTION.name, Strategy.TOSAMESIDEBARCREATEFORNONEXISTENT.name },
				{ Strategy.GROUP_SELECTION.name, Strategy.TOSAMEGROUPCREATEFORNONEXISTENT.name },
				{ Strategy.BLOTTERINSTANCE_SELECTION.name, Strategy.ALWAYSTOSAMEBLOTTERINSTANCE.name } };
	}

	@Override
	public Map<String, String> getValueDescriptions() {
		Map<String, String> valueDescriptionsMap = new HashMap<String, String>();
		// Covers all twelve constants, type names included, so types have descriptions as well as
		// values; the name strings are all distinct, so no entry overwrites another.
		for (Strategy strategy : Strategy.values()) {
			valueDescriptionsMap.put(strategy.name, strategy.description);
		}
		return valueDescriptionsMap;
	}

}
