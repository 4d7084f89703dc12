/*
 * Builds a strategy configuration reflectively from the deployable's toString; any loading,
 * instantiation or cast failure returns null.
 */
package configdescriptor;

public class StrategyConfigFactory {

	public static IStrategyConfig getStrategy(Object deployable) {

		String nodeName = deployable.toString();

		IStrategyConfig strategyConfig = null;
		try {
			// A deployable printing SideBarData resolves to
			// configdescriptor.SideBarDataStrategyConfig.
			String strategy = StrategyConfigFactory.class.getPackage().getName() + "." + nodeName + "StrategyConfig";
			strategyConfig = (IStrategyConfig) Class.forName(strategy).newInstance();
		} catch (Exception e) {
			return null;// No strategy for this deployable.
		}

		return strategyConfig;
	}
}
