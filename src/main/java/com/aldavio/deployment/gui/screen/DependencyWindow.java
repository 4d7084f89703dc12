/*
 * Lets a window that hosts dependency views receive each new dependency tab screen and say which
 * status bar type those screens need.
 */
package com.aldavio.deployment.gui.screen;

import com.aldavio.deployment.gui.common.IStatusBar;
import com.aldavio.deployment.gui.common.Screen;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;

public interface DependencyWindow {
    void showDependency(DeploymentRepositoryTreeNode wsObjectNode, Screen screen);
    IStatusBar.StatusBarType requiredStatusBarType();
}
