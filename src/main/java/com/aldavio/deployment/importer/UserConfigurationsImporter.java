/*
 * Builds workspace objects for user configuration files by taking the inherited per-file object
 * and removing every "/" from its NAME attribute, e.g. "a/b" becomes "ab"; a directory argument is
 * logged and rejected with an IOException.
 */
package com.aldavio.deployment.importer;

import com.indigo.utils.Log;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject.DefaultAttributes;
import com.aldavio.deployment.service.ExportImportUtil;

import java.io.File;
import java.io.IOException;

public class UserConfigurationsImporter
        extends DefaultDeployableImporter {

    public UserConfigurationsImporter(String rootFolderPath, Deployable deployable, ExportImportUtil eiUtil) {
        super(rootFolderPath, deployable, eiUtil);
    }

    @Override
    public WorkspaceObject getWorkspaceObject(File file, Deployable deployable)
            throws IOException {
        if (file.isDirectory()) {
            Log.error(this.getClass().getName(), "getWorkspaceObject",
                    "Invalid argument. getWorkspaceObject method cannot be called with a directory argument " + file);
            throw new IOException(
                    "Invalid argument. getWorkspaceObject method cannot be called with a directory argument " + file);
        }
        WorkspaceObject object = super.getWorkspaceObject(file, deployable);
        // If NAME is absent the cast yields null and contains throws a NullPointerException.
        String name = (String) object.getAttribute(DefaultAttributes.NAME);
        if (name.contains("/")) {
            name = name.replace("/", "");
        }
        // Written back even when unchanged, replacing the inherited value.
        object.addAttribute(DefaultAttributes.NAME, name);
        return object;
    }

}
