/*
 * Adapts any object into a JIDE expandable tree-table row by reading its values through
 * reflection. The constructor resolves a no-argument "get" + name getter for column 0 and one
 * getter per property name for the other columns. getValueAt calls those getters and falls back to
 * a default value or the node itself. The child list is never built here; callers supply it
 * through setChildren.
 */
package com.aldavio.deployment.gui.common.treetable;

import com.indigo.utils.StringUtils;
import com.jidesoft.grid.AbstractExpandableRow;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ObjectExpandableRow extends AbstractExpandableRow {
	private Object node;
	private Method method;
	private String methodName;
	private List<Method> propertyMethods;
	private List<?> children;
	private Object defaultValue;
	
	public ObjectExpandableRow(Object node, String method, List<String> properties) {
		this(node, method, properties, null);
	}
	
	public ObjectExpandableRow(Object node, String method, List<String> properties, Object defaultValue) {
		this.node = node;
		children = new ArrayList<Object>();
		propertyMethods = new ArrayList<Method>();
		this.defaultValue = defaultValue;
		methodName = method;
		
		try {
			// If the lookup fails, method stays null and column 0 falls back to the default value
			// or to the node itself.
			this.method = node.getClass().getMethod("get"+method);
		} catch (Exception e) {/*ignore*/}
		
		if(properties != null && !properties.isEmpty()) {
			for(String property : properties) {
				try {
					// A missing getter adds a null placeholder, so column n always reads
					// propertyMethods[n - 1] and the list stays aligned with the property names.
					propertyMethods.add(node.getClass().getMethod("get"+property));
				} catch (Exception e1) {
					propertyMethods.add(null);
				}
			}
		}
	}
	
	public Object getValueAt(int columnIndex) {
		Object result = null;
		if(columnIndex == 0) {
			try {
				if(method != null)
					result = method.invoke(node);
			} catch (Exception e) {/*ignore*/}
			if(result == null) {
				if(defaultValue != null)
					result = defaultValue;
				else
					result = node;
			}
		} else {
			try {
				// A column beyond the property count throws IndexOutOfBoundsException, which the
				// catch absorbs, so the cell shows the default value or "".
				Method m = propertyMethods.get(columnIndex-1);
				if(m != null)
					result = m.invoke(node);
			} catch (Exception e) {/*ignore*/}
			if(result == null) {
				result = (defaultValue == null?"":defaultValue);
			}
		}
		// A blank string result is replaced as well: a getter returning "  " with default "N/A"
		// yields "N/A".
		if(result != null && result instanceof String && StringUtils.isNullOrWhitespace(result.toString())
				&& defaultValue != null)
			result = defaultValue.toString();
		// The method never returns null; the last fallback is an empty string.
		return (result == null? "":result);
	}
	public Object getObject() {
		return node;
	}
	public String getNodePropertyName() {
		return methodName;
	}
	@Override
	public List<?> getChildren() {
		return children;
	}
	public void setChildren(List<?> children) {
		this.children = children;
	}
}
