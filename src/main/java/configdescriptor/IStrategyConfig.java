/*
 * Declares the string lookups a strategy configuration supplies: types, allowed values, defaults
 * and value descriptions.
 */
package configdescriptor;

import java.util.List;
import java.util.Map;

public interface IStrategyConfig {

	public List<String> getStrategyTypes();
	
	public Map<String, String[]> getStrategyValuesForStrategy();
	
	public String[][] getDefaultStrategies();

	public Map<String, String> getValueDescriptions();
	
}
