/*
 * Checks the DeploymentCDUtil validators against configs taken from DeploymentConfigDescriptor's
 * defaults; each validator returns null when the config is valid and a message otherwise.
 */
package com.aldavio.deployment.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aldavio.configuration.Config;
import com.aldavio.deployment.service.TestSettings;
import com.indigo.utils.properties.PropertyFile;

import configdescriptor.DeploymentConfigDescriptor;
import configdescriptor.DeploymentConfigDescriptor.DeploymentAttribute;

import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeploymentCDUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aliasValidatorRejectsEmptyEntriesAndSlashesInAliases() {
        // The default alias config for Algorithms; its value is a Config whose rows each have Path
        // and Alias children, and the defaults pass.
        Config alias = DeploymentConfigDescriptor.getDefaultConfigForDeployable("Algorithms").getChild(
            DeploymentAttribute.ALIAS.getAttribute());
        assertNull(DeploymentCDUtil.validateAlias(alias));

        Config rows = (Config) alias.getValue();
        // Row 1 gets an empty alias and row 2 a slash; the message numbers rows from 1 and lists
        // each bad row with its path, alias and reason.
        rows.getChildren().get(0).getChild("Alias").setValue("");
        rows.getChildren().get(1).getChild("Alias").setValue("a/b");
        String message = DeploymentCDUtil.validateAlias(alias);
        assertTrue(message, message.contains("1. Path = /toplevel, Alias = : [Path or Alias cannot be zero-length string]"));
        assertTrue(message, message.contains("2. Path = /menu, Alias = a/b: [Alias must NOT contain '/']"));

        // An empty path replaces the per-row list with a single message.
        rows.getChildren().get(0).getChild("Path").setValue("");
        assertEquals("Path cannot be empty.", DeploymentCDUtil.validateAlias(alias));
    }

    @Test
    public void deploymentPathValidatorRejectsEmptyTakenAndNestedPaths() throws Exception {
        // Settings are loaded and the descriptor constructed first, so the deployables this path
        // is compared against are in the store.
        Properties props = TestSettings.settings("server", tmp.getRoot());
        PropertyFile.load(props);
        new DeploymentConfigDescriptor();

        Config algorithms = DeploymentConfigDescriptor.getDefaultConfigForDeployable("Algorithms");
        Config path = algorithms.getChild(DeploymentAttribute.PATH.getAttribute());
        assertNull(DeploymentCDUtil.validateDeploymentPath(path));

        path.setValue("");
        assertEquals("Path cannot be empty.", DeploymentCDUtil.validateDeploymentPath(path));
        // /conf is already used by another deployable; only the start of the message is checked.
        path.setValue("/conf");
        assertTrue(DeploymentCDUtil.validateDeploymentPath(path).startsWith("Deployable path must be unique."));
        // A path under the Filters deployable's path counts as nested.
        path.setValue("/data/workspace/filters/mine");
        assertEquals("Path for deployables Filters and Algorithms are nested.",
            DeploymentCDUtil.validateDeploymentPath(path));
    }
}
