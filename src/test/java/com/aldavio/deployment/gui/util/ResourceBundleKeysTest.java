/*
 * Checks that the GUI's resource bundle holds every key read for actions, buttons and menu items,
 * each prefixed with the parent key of DeploymentMainFrame.settings. Action keys come from
 * DefaultActionID values plus RemoveOverridesAction's static String fields; each needs name,
 * tooltip, icon and mnemonic entries, a mnemonic readable by getMnemonicAsInteger, and an icon
 * resource on the class path. Button and menu keys are found with a regular expression in the
 * .java sources under the gui source folder, resolved against the working directory, and each
 * needs name and tooltip entries.
 */
package com.aldavio.deployment.gui.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.aldavio.deployment.gui.actions.DefaultActionID;
import com.aldavio.deployment.gui.actions.RemoveOverridesAction;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Every key the GUI reads from the plug-in's bundle is present: the action keys (taken from the
 * action ID constants), and the button and menu keys that the screens pass to
 * DeploymentMainFrame.settings (taken from the source that makes those calls).
 */
public class ResourceBundleKeysTest {

    private static final String BUNDLE = "com.aldavio.deployment.resources.resources";
    /**
     * JUnit creates a new instance for each test method, so the bundle is loaded per test, for the
     * default locale.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE);
    /**
     * Every key checked below begins with this prefix.
     */
    private final String parentKey = DeploymentMainFrame.settings.getParentKey();

    @Test
    public void everyActionKeyIsPresent() throws Exception {
        List<String> actionKeys = new ArrayList<String>();
        for (DefaultActionID id : DefaultActionID.values()) {
            actionKeys.add(id.toString());
        }
        // Actions outside DefaultActionID keep their key in a static String constant.
        for (Field field : RemoveOverridesAction.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                field.setAccessible(true);
                actionKeys.add((String) field.get(null));
            }
        }
        for (String key : actionKeys) {
            assertKey(parentKey + key + ".name");
            assertKey(parentKey + key + ".tooltip");
            assertKey(parentKey + key + ".icon");
            assertKey(parentKey + key + ".mnemonic");
            // the mnemonic as GUIUtil.setPropertiesToAction reads it
            assertNotNull("mnemonic of " + key, DeploymentMainFrame.settings.getMnemonicAsInteger(key));
            // The bundle's icon value is used as a class-path resource name; getResource returns
            // null when no such resource exists.
            assertNotNull("icon of " + key, getClass().getClassLoader().getResource(
                    bundle.getString(parentKey + key + ".icon")));
        }
    }

    @Test
    public void everyButtonAndMenuKeyIsPresent() throws Exception {
        // Matches settings.createButton("key" and settings.createMenuItem("key", allowing
        // whitespace around the dot and after the parenthesis; group 1 is Button or MenuItem,
        // group 2 the literal key. For settings.createButton("ok") the key becomes prefix plus
        // "button.ok". A first argument that is not a string literal is not matched.
        Pattern call = Pattern.compile("settings\\s*\\.\\s*create(Button|MenuItem)\\(\\s*\"([^\"]+)\"");
        List<File> sources = new ArrayList<File>();
        // The path is relative, so the test has to run from the module root.
        collect(new File("src/main/java/com/aldavio/deployment/gui"), sources);
        int found = 0;
        for (File source : sources) {
            Matcher m = call.matcher(new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8));
            while (m.find()) {
                String key = parentKey + ("Button".equals(m.group(1)) ? "button." : "menu.") + m.group(2);
                assertKey(key + ".name");
                assertKey(key + ".tooltip");
                found++;
            }
        }
        // Without this check a wrong working directory or a change in call style would find no
        // calls and pass without testing anything.
        assertTrue("no settings calls found", found > 0);
    }

    private void assertKey(String key) {
        assertTrue("missing key " + key, bundle.containsKey(key));
    }

    /**
     * Recursive walk collecting .java files; listFiles returns null for a path that is not a
     * readable directory, and that branch then adds nothing.
     */
    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else if (child.getName().endsWith(".java")) {
                files.add(child);
            }
        }
    }
}
