package com.aldavio.deployment.gui.screen;

import com.aldavio.deployment.data.WorkspaceObject;

import java.util.List;
import java.util.Map;

public interface IMessageFormatter
{	
	/**
	 * Platform line separator placed between the lines of formatted messages.
	 */
	public static final String NEW_LINE=System.getProperty("line.separator");	
	/**
	 * Builds a formatted message from the given elements.
	 */
	String format(Map<String,List<WorkspaceObject>> elements, List<Object> extras);
}
