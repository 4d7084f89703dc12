/* Stand-in for the trading platform's com.aldavio.library.util.PluginJarVersionUtil: only the members the
   Deployment Manager calls. */
package com.aldavio.library.util;

import com.indigo.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Reads the manifests of the jars on the class path.
 */
public final class PluginJarVersionUtil {

    private static final String CLASS_NAME = PluginJarVersionUtil.class.getName();

    private PluginJarVersionUtil() {
    }

    /**
     * @return one bean per jar on java.class.path, named by the jar's path, with its main manifest attributes
     */
    public static List<PluginVersionInfoBean> getPluginVersionBeans() {
        List<PluginVersionInfoBean> beans = new ArrayList<PluginVersionInfoBean>();
        for (String path : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!path.endsWith(".jar") || !new File(path).isFile()) {
                continue;
            }
            PluginVersionInfoBean bean = new PluginVersionInfoBean();
            bean.setPluginName(path);
            try (JarFile jar = new JarFile(path)) {
                Manifest manifest = jar.getManifest();
                if (manifest != null) {
                    for (Map.Entry<Object, Object> e : manifest.getMainAttributes().entrySet()) {
                        bean.getAttributesMap().put("Main: " + ((Attributes.Name) e.getKey()).toString(), e.getValue());
                    }
                }
            } catch (IOException ex) {
                Log.warning(CLASS_NAME, "getPluginVersionBeans", "Cannot read manifest of " + path);
            }
            beans.add(bean);
        }
        return beans;
    }
}
