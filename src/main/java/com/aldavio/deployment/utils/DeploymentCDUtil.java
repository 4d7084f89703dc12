package com.aldavio.deployment.utils;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.data.ConfigCollection;
import com.aldavio.configuration.data.ConfigCollectionManager;
import com.aldavio.library.util.StringUtils;

import configdescriptor.DeploymentConfigDescriptor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Each validator returns an error message for the user, or null when the value is acceptable or
 * absent.
 */
public class DeploymentCDUtil
{
    private DeploymentCDUtil()
    {
    }

    /**
     * A null config or an empty value counts as valid. A class name that cannot be loaded surfaces
     * as ClassNotFoundException rather than as a message.
     */
    public static String validateClass(Config config, Class<?> clazz) throws ClassNotFoundException {
        if (config != null)
        {
            String configValue = config.getStringValue();
            if (StringUtils.notNullOrEmpty(configValue))
            {
                Class<?> configClass = Class.forName(configValue);
                if (!clazz.isAssignableFrom(configClass))
                {
                    return configValue + " does not extend/implement " + clazz.getName() + ".";
                }
            }
        }

        return null;
    }

    /**
     * A fresh SimpleDateFormat is built on each call, so no formatter state is shared between
     * calls. DateFormat.parse(String) may stop before the end of the text, and the formatter is
     * lenient by default, so trailing text or out-of-range fields can still parse.
     */
    public static String validateTime(Config config, String formatStr) {
        if (config != null)
        {
            String time = config.getStringValue();
            if (StringUtils.notNullOrEmpty(time))
            {
                boolean invalid = false;

                try
                {
                    Date parsedDate = new SimpleDateFormat(formatStr).parse(time);
                    if (parsedDate == null)
                    {
                        invalid = true;
                    }
                }
                catch (ParseException e)
                {
                    invalid = true;
                }
                if (invalid)
                {
                    return "The mentioned time format is incorrect. Must be of the format " + formatStr + ".";
                }
            }
        }

        return null;
    }
    
    /**
     * The checks run in order (format, then uniqueness, then nesting) and stop at the first error.
     * The format check runs first so that the later checks, which call methods on the path, never
     * see a null or empty value.
     */
    public static String validateDeploymentPath(Config config) {
        if (config != null) {
            String result = null;
            result = generalPathValidation(config.getStringValue());
            if(!StringUtils.notNullOrEmpty(result)) {
                result = checkUniqueness(config);
            }
            
            if(!StringUtils.notNullOrEmpty(result)) {
                result = checkForNestedPath(config);
            }
            if(StringUtils.notNullOrEmpty(result)) {
                return result;
            }
        }
        
        return null;
    }
    
    /**
     * The value is cast unchecked to List<String>, so a non-String element fails with
     * ClassCastException inside the loop. Only the first invalid path is reported.
     */
    public static String validateHiddenPaths(Config config) {
        if (config != null) {
            @SuppressWarnings("unchecked")
            List<String> hiddenList = (List<String>) config.getValue(); //List of hidden paths.
            if(hiddenList != null && !hiddenList.isEmpty()) {
                for(String hPath: hiddenList) {
                    String resultStr = generalPathValidation(hPath);
                    if(StringUtils.notNullOrEmpty(resultStr)) {
                        return resultStr;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * The value must be a Config table whose rows each have "Path" and "Alias" children; a row
     * missing either child throws. A path format error returns at once, while alias problems are
     * collected into one numbered message.
     */
    public static String validateAlias(Config config) {
        if (config != null)
        {
            Object obj = config.getValue();
            if (obj != null && obj instanceof Config)
            {
                Config                  aliasTable      = (Config) obj;
                List<Config>            rowConfigs      = aliasTable.getChildren();

                StringBuffer buffer = new StringBuffer("Invalid Data:" + DeploymentConfigDescriptor.NEW_LINE);
                int i = 1;
                for (Config rowConfig : rowConfigs)
                {
                    String pathStr = rowConfig.getChild("Path").getStringValue();
                    String resultStr = generalPathValidation(pathStr);
                    if(StringUtils.notNullOrEmpty(resultStr)) {
                        return resultStr; //Comes with proper error message.
                    }
                    String aliasStr = rowConfig.getChild("Alias").getStringValue();
                    
                    if (StringUtils.nullOrEmpty(aliasStr) || StringUtils.nullOrEmpty(pathStr))
                    {
                        buffer.append(i + ". Path = " + pathStr + ", Alias = " + aliasStr + ": [Path or Alias cannot be zero-length string]" + DeploymentConfigDescriptor.NEW_LINE);
                        ++i;
                    }
                    if (aliasStr != null && aliasStr.contains("/"))
                    {
                        buffer.append(i + ". Path = " + pathStr + ", Alias = " + aliasStr + ": [Alias must NOT contain '" + "/" + "']" + DeploymentConfigDescriptor.NEW_LINE);
                        ++i;
                    }
                }

                // i starts at 1 and is incremented once per appended entry, so a value above 1
                // means at least one problem was recorded.
                if (i > 1)
                {
                    return buffer.toString();
                }
            }
        }

        return null;
    }
    
    /**
     * Examples: "" is empty, "a/b" lacks the leading slash, "/a/" ends with a slash, and "/a//b"
     * has an empty segment. The root "/" alone passes here.
     */
    public static String generalPathValidation(String path) {
        
        if(StringUtils.nullOrEmpty(path)) {
            return "Path cannot be empty.";
        } else if(!path.startsWith("/")) {
            return "Path " + path + " does not start with '" + "/" + "'.";
        } else if(path.trim().length() > 1 && path.endsWith("/")) {
            return "Path " + path + " ends with '" +  "/"+ "'.";
        } else {
            
            //This should be the last check
            String[] parts = path.split("/");
            for(int i=1; i<parts.length; i++) { //parts[0] has to be ''.
                if(StringUtils.nullOrEmpty(parts[i]))
                    return "Path " + path + " is invalid as it contains white spaces in between.";
            }
        }
        return null;
    }
    
    

    /**
     * This method validates the whether the "Deployment Path" is a unique one,
     * and throws an error otherwise.
     * 
     * @param config
     *            The "Deplopyment Path"
     * @return A string containing the error message, if any.
     */
    public static String checkUniqueness(Config config)
    {
        // When no ConfigCollection is available, the check is skipped and null is returned. config
        // must have a parent, and every deployable must have a PATH child. Paths are compared
        // exactly, including case and surrounding spaces.
        if (config != null)
        {
            ConfigCollection cc = ConfigCollectionManager.getInstance().getConfigCollection();
            if (cc == null)
                return null;

            String currentPath = config.getStringValue(); // Current deplopyment
                                                          // path

            Set<Config> deployables = cc.lookupByConfigKey("/Products/AldavioEnterprise/Deployment"); // Set
                                                                                                     // of
                                                                                                     // all
                                                                                                     // deployables
            if(deployables != null) {
                for (Config deployable : deployables)
                {
                    String deployableConfigId = deployable.getId(); // Deployable
                                                                    // ID

                    String parentConfigId = config.getParent().getId(); // ID
                                                                        // that
                                                                        // holds
                                                                        // the
                                                                        // "Deployment
                                                                        // Path"
                                                                        // being
                                                                        // validated
                    if (deployableConfigId.equals(parentConfigId))
                    {
                        // The deployable that owns the path being validated would otherwise always
                        // clash with itself.
                        continue; // If both ID's are equal, we need not check
                                  // the path.
                    }

                    if (currentPath.equals(deployable.getChild(DeploymentConfigDescriptor.DeploymentAttribute.PATH.getAttribute()).getStringValue()))
                    {
                        return "Deployable path must be unique. The deployables " + parentConfigId + " and " + deployableConfigId + " have the same path: " + currentPath + ".";
                    }
                }
            }
        }

        return null;
    }
 
    
    /**
     * This is a private implementation for arePathsNested, and returns true if
     * path2 starts with "path1/...". It returns false if path2 does not start
     * with path1.
     * 
     * @param path1
     *            The path we need to see if it is "contained" in the path
     *            "path2"
     * @param path2
     *            The longer path to look in for path1
     * @return Returns true if len(path2) > len(path1) and path2 starts with
     *         "path1/..."
     */
    private static boolean _arePathsNestedPvtImpl(String path1, String path2)
    {
        // If path1 and path2 are the same length and not the same string, they
        // can't be nested
        if ((path1.length() == path2.length()) && !path1.equals(path2))
        {
            return false;
        }
 
         if (path2.startsWith(path1) && ("/".equals("" + path2.charAt(path1.length()))))
        {
            return true;
        }
         return false;
    }

    /**
     * This method compares two paths (String paths starting with '/') to see if
     * one is nested under the other. It assumes both strings are in proper
     * format.
     * 
     * @param path1
     *            A string starting with '/' character.
     * @param path2
     *            A string starting with '/' character.
     * @return A boolean answer to whether either of the two String paths is
     *         nested under the other.
     */
    private static boolean arePathsNested(String path1, String path2)
    {
        int l1 = path1.trim().length();
        int l2 = path2.trim().length();

        // The shorter path is passed first so that it is tested as the prefix. When the trimmed
        // lengths are equal, path2 is passed first.
        if (l1 < l2) // If path1 is shorter than path2, it must appear within
                     // path2
        {
            return _arePathsNestedPvtImpl(path1, path2);
        }
        else
        // If path2 is shorter than path1, it must appear within path1
        {
            return _arePathsNestedPvtImpl(path2, path1);
        }
    }

    /**
     * This method returns an error message, if any, to the UI if the current
     * path is nested under any existing paths, i.e. if this method returns some
     * non-null String, then the user cannot save the changes.
     * 
     * @param config
     *            The "Deployment Path" element of the UI selected by the user
     * @return The error message generated as a String to be displayed to the
     *         user.
     */
    public static String checkForNestedPath(Config config)
    {
        // Like checkUniqueness, this skips the check when no ConfigCollection exists and ignores
        // the deployable that owns this path. config must have a parent.
        if (config != null)
        {
            ConfigCollection cc = ConfigCollectionManager.getInstance().getConfigCollection();
            if (cc == null)
                return null;

            String currentPath = config.getStringValue(); // Current deployment
                                                          // path

            if ("/".equals(currentPath.trim()))
            {
                return "Path cannot be '" +  "/" + "' only.";
            }
            
            Set<Config> deployables = cc.lookupByConfigKey("/Products/AldavioEnterprise/Deployment");
            
            if(deployables != null) {
                for (Config deployable : deployables)
                {
                    String deployableConfigId = deployable.getId(); // Current
                                                                    // deployable
                                                                    // id

                    String parentConfigId = config.getParent().getId();
                    if (deployableConfigId.equals(parentConfigId))
                    {
                        continue;
                    }

                    String deployablePath = deployable.getChild(DeploymentConfigDescriptor.DeploymentAttribute.PATH.getAttribute()).getStringValue();

                    if (arePathsNested(currentPath, deployablePath))
                    {
                        return "Path for deployables " + deployableConfigId + " and " + parentConfigId + " are nested.";
                    }

                }
                
            }
        }
        return null;
    }

    /**
	 *  Appends a note on whether the property is dynamically recognized to the description.
	 */
    public static String formatMessage(String actualDescription, boolean isDynamic)
    {

        String dynamicMsg = "This property is NOT dynamically recognized by the System (needs restart of Server and Client).";

        if (isDynamic)
        {
            dynamicMsg = "This property is dynamically recognized by the System (does NOT need a restart of Server or Client).";
        }

        dynamicMsg = DeploymentConfigDescriptor.NEW_LINE + DeploymentConfigDescriptor.NEW_LINE + dynamicMsg + DeploymentConfigDescriptor.NEW_LINE;

        if (StringUtils.notNullOrEmpty(actualDescription))
        {
            dynamicMsg = actualDescription + dynamicMsg;
        }

        return dynamicMsg;
    }
}
