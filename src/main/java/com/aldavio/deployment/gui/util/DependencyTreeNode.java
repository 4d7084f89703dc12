package com.aldavio.deployment.gui.util;

import com.indigo.utils.gui.ImageLoader;
import com.aldavio.deployment.gui.components.AliasableObject;
import com.aldavio.deployment.gui.components.CustomIconProviderNode;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class DependencyTreeNode 
	extends DefaultMutableTreeNode 
	implements AliasableObject, CustomIconProviderNode
{
    private static final long serialVersionUID = 1L;
	private String name;
	private String alias;
	private Icon icon;

	/**
	 * root node
	 */
	public DependencyTreeNode()
		{
		// The root is named "Dependencies" and has an empty alias, so no alias lookup is ever done
		// for it.
		this("Dependencies");
		this.icon = ImageLoader.loadAsIcon("images/icons/file_nav.gif");
		this.alias = "";
		}
	
	/**
	 * node with the given name
	 */
	DependencyTreeNode(String name)
		{
		this.name = name;
		// A null alias means it has not been read yet; getAliasName loads it on first use.
		this.alias = null;
		this.icon = null;
		}
	
	public boolean isDeployableNode()
		{
		// Level 1 means direct children of the root.
		return (getLevel() == 1);
		}
	
	public String getActualName()
		{
		return name;
		}

	public final String getAliasName()
		{
		if(alias == null)
			{
			// The result is cached. If the lookup returns null, it is retried on the next call.
			alias = GUIUtil.readAliasNameFromConfig(this, true);
			}
		return alias;
		}

	/** display name of this node */
	public final String toString()
		{
		return GUIUtil.findDisplayNameFor(this);
		}

	/**
	 * default is to show an icon for the deployable nodes.
	 * lazy loaded and cached
	 * return the cached icon, or null for default
	 */
	public Icon getIcon(boolean selected, boolean expanded, boolean hasFocus)
		{
		// Only deployable nodes get an icon. Other nodes stay null, so the default is used and
		// this check repeats on every call.
		if (icon == null)
			{
			if (isDeployableNode())
				{
				icon = ImageLoader.loadAsIcon("images/icons/16x16/package.png");
				}
			}
		return icon;
		}
	}
