/* Stand-in for the trading platform's com.aldavio.configuration.util.importexport.ConfigImportExportUtility: only the members the Deployment Manager calls. */
package com.aldavio.configuration.util.importexport;

import com.aldavio.configuration.ExtendedConfig;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.configuration.util.LinkedOneToManyMap;
import com.indigo.utils.Log;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Writes and reads config export files: an XMLEncoder document holding a java.util.ArrayList of
 * ExtendedConfig beans (config + assigned users), in order.
 */
public class ConfigImportExportUtility {
    private static final String CLASS_NAME = ConfigImportExportUtility.class.getName();

    private ConfigImportExportUtility() {
    }

    /**
     * The files hold plain configs, so the utility is the same for every manager.
     */
    public static ConfigImportExportUtility getInstance(IConfigManager manager) {
        return new ConfigImportExportUtility();
    }

    /**
     * Reads an export file into configs by description key.
     */
    @SuppressWarnings("unchecked")
    public ConfigCollectionWrapper getAllConfigs(File xmlFile) throws Exception {
        LinkedOneToManyMap<String, ExtendedConfig> map = new LinkedOneToManyMap<String, ExtendedConfig>();
        XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(xmlFile)));
        try {
            for (ExtendedConfig extendedConfig : (List<ExtendedConfig>) decoder.readObject()) {
                map.put(extendedConfig.getConfig().getKey(), extendedConfig);
            }
        } finally {
            decoder.close();
        }
        return new ConfigCollectionWrapper(map);
    }

    /**
     * Writes the configs of the map (description key -> ExtendedConfig) to the file. With append,
     * the configs already in an existing file are kept before the new ones.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void writeConfigsToXML(LinkedOneToManyMap map, String filePath, boolean append) throws Exception {
        File file = new File(filePath);
        List<ExtendedConfig> all = new ArrayList<ExtendedConfig>();
        if (append && file.exists()) {
            all.addAll(getAllConfigs(file).getAllExtendedConfigsMap().values());
        }
        for (Object key : map.keySet()) {
            all.addAll((Set<ExtendedConfig>) map.get(key));
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)));
        encoder.writeObject(all);
        encoder.close();
        Log.info(CLASS_NAME, "writeConfigsToXML", "Wrote " + all.size() + " configs to " + filePath);
    }
}
