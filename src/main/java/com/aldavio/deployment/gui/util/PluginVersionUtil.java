/*
 * Finds the version of the jar a class was loaded from. getVersion calls getSimpleClassSourceName,
 * which loads the class through this class's own class loader, reads its code-source location with
 * getClassSource and trims it to the last path segment with getSimpleFileName. That jar name is
 * then matched against the plugin beans from PluginJarVersionUtil, and the version attribute of a
 * matching bean is returned. Failures along the way are logged and end in defaultValue or null
 * instead of being thrown.
 */
package com.aldavio.deployment.gui.util;

import com.indigo.utils.Log;
import com.indigo.utils.StringUtils;
import com.aldavio.library.util.PluginJarVersionUtil;
import com.aldavio.library.util.PluginVersionInfoBean;

import java.security.ProtectionDomain;
import java.util.List;

/**
 * This utility provides version info for given class
 */
public class PluginVersionUtil
{

    /**
     * a static reference to the classloader
     */
    private static final ClassLoader CLASS_LOADER = PluginVersionUtil.class.getClassLoader();

    /**
     * archived directory separator
     */
    private static final String JAVA_STYLE_PATH_SEPARATOR = "/";

    /**
     * returns the version indicated in the manifest jar version entry of the
     * jar containing the given class.
     */
    public static String getVersion(String className, String defaultValue)
    {
        try
        {
            String jarName = getSimpleClassSourceName(className);
            // A class that cannot be loaded or has no code source gives a null jar name, so
            // control falls through to defaultValue.
            if (!StringUtils.isNullOrWhitespace(jarName))
            {
                // Get the version from the attributes map
                List<PluginVersionInfoBean> pluginBeans = PluginJarVersionUtil.getPluginVersionBeans();
                for (PluginVersionInfoBean bean : pluginBeans)
                {
                    // The plugin name may be the bare jar name or a path ending in it with either
                    // separator. For example, "core.jar" matches "lib/core.jar" and
                    // "lib\core.jar", but not "mycore.jar".
                    if (bean.getPluginName().equals(jarName) || bean.getPluginName().endsWith(JAVA_STYLE_PATH_SEPARATOR + jarName) || bean.getPluginName().endsWith("\\" + jarName))
                    {
                        String versionNumber = (String) bean.getAttributesMap().get("Main: AldavioJarMF-Jar-Version");
                        // A matching bean with a blank version does not stop the loop, so a later
                        // match can still supply one.
                        if (!StringUtils.isNullOrWhitespace(versionNumber))
                        {
                            return versionNumber;
                        }
                    }
                }
                return defaultValue;
            }
        }
        catch (Exception e)
        {
            Log.logException(5, e);
        }
        return defaultValue;
    }


    public static String getSimpleClassSourceName(String className)
    {
        String classlookup = null;
        Class<?> classz = null;
        try
        {
            classz = CLASS_LOADER.loadClass(className);
            classlookup = PluginVersionUtil.getClassSource(classz);
        }
        catch (Exception ex)
        {
            Log.logException(5, ex);
        }
        // When loading failed, classlookup is still null and getSimpleFileName hands it back
        // unchanged.
        return PluginVersionUtil.getSimpleFileName(classlookup);
    }

    /**
     * returns the simple file name
     */
    private static String getSimpleFileName(String className)
    {
        try
        {
            if (StringUtils.isNullOrWhitespace(className))
            {
                return className;
            }
            // Only "/" is searched because the value comes from a URL path. For example,
            // "/opt/app/lib/core.jar" gives "core.jar", and a directory location ending in "/"
            // gives an empty string.
            int lastIndex = className.lastIndexOf(JAVA_STYLE_PATH_SEPARATOR);
            if (lastIndex == -1)
            {
                return className;
            }
            return className.substring(lastIndex + 1);
        }
        catch (Exception e)
        {
            Log.logException(5, e);
        }
        return className;
    }
    
    /**
     * returns the class source
     */
    private static String getClassSource(Class<?> classz)
    {
        String sourceFile = null;
        try
        {
            ProtectionDomain pd = classz.getProtectionDomain();
            if (pd != null && pd.getCodeSource() != null)
            {
                // URL.getFile returns the raw path part of the URL, which is not percent-decoded.
                sourceFile = pd.getCodeSource().getLocation().getFile();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
        return sourceFile;
    }
    
}
