/*
 * Models one workspace entry as a slash-separated path plus a loose map of named attributes such
 * as name, size and folder flag, filled through addAttribute or a whole map. The typed getters
 * read fixed DefaultAttributes keys and cast the stored values. When no display attributes were
 * set, getDisplayAttributes derives them from the attribute map. Identity rests on the path alone:
 * equals and hashCode compare filePath and ignore every attribute.
 */
package com.aldavio.deployment.data;

import com.aldavio.deployment.utils.SpecialCharHandlerUtil;
import com.aldavio.library.object.AbstractKeyedObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * Stores information about any object in the workspace.
 * This will include folders, files or docstreams etc.
 * Currently File Name, path, size etc are being stored.  
 * This info will be converted to suitable type based on 
 * the contexts in which's it is used.
 * 
 */
public class WorkspaceObject implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String SEPERATOR = "/";
	
	/**
	 * Only value used by equals, hashCode and toString.
	 */
	private String filePath;
	/**
	 * Values are untyped, so getSize, isFolder and getName cast them on read.
	 */
	private Map<String, Object> attributeMap = new HashMap<String, Object>();
	private List<DisplayAttribute> displayAttributes = new ArrayList<DisplayAttribute>();
	
	public static class DefaultAttributes {
		public static String NAME = "name";
		public static String FILE_SIZE = "fileSize";
		public static String IS_FOLDER = "isFolder";
		public static String LAST_MODIFIED_TIME = "lastModifiedTime";
		public static String DATA = "data";
		public static String WRAPPERNAME = "wrapperName";
	}
	public WorkspaceObject(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * Joins childPath onto the parent's own parent path, so a parent at "/ws/dir" with "f.txt"
	 * gives "/ws/f.txt". The new object then holds the very same attribute map instance as parent,
	 * so attribute changes made through either one show in both.
	 */
	public WorkspaceObject(WorkspaceObject parent, String childPath) {
		this(parent.getParentPath(), childPath);
		setAttributeMap(parent.getAttributeMap());
	}
	
	/**
	 * Joins with exactly one separator: one trailing "/" is cut from parentPath and a leading "/"
	 * is added to childPath when absent, so "/ws/" plus "a.txt" and "/ws" plus "/a.txt" both give
	 * "/ws/a.txt".
	 */
	public WorkspaceObject(String parentPath, String childPath){
		if(parentPath.endsWith(SEPERATOR)){
			parentPath = parentPath.substring(0,parentPath.length()-1);
		}
		if (!childPath.startsWith("/"))
			childPath = "/" + childPath;
		filePath = parentPath + childPath;
	}
	
	public String getPath(){
		return this.filePath;
	}
	
	/**
	 * Unboxes the FILE_SIZE entry, so a missing entry throws NullPointerException and a value that
	 * is not a Long throws ClassCastException; isFolder follows the same rule with a Boolean.
	 */
	public long getSize() {
		return (Long)attributeMap.get(DefaultAttributes.FILE_SIZE);
	}
	
	public boolean isFolder(){
		return  (Boolean)attributeMap.get(DefaultAttributes.IS_FOLDER);
	}
	
    public void addAttribute(String attrName, Object attrValue) {
        attributeMap.put(attrName, attrValue);
    }
    public Object getAttribute(String attrName) {
        return attributeMap.get(attrName);
    }
    
    /**
     * Stores the given map itself rather than a copy, so the caller and this object share one map.
     */
    public void setAttributeMap(Map attrMap) {
        this.attributeMap = attrMap;
    }
    
    public Map getAttributeMap() {
        return attributeMap;
    }
	
	public String getName() {
		return (String)attributeMap.get(DefaultAttributes.NAME);
	}
	

    public void addDisplayAttrubute(DisplayAttribute displayAttribue){
            displayAttributes.add(displayAttribue);
    }
    
    public void removeDisplayAttrubute(DisplayAttribute displayAttribue){
        displayAttributes.remove(displayAttribue);
    }
    
    /**
     * Returns the live explicit list when it has entries; otherwise builds a fresh list on each
     * call with one entry per attribute, using the key as both id and display name, not hidden, in
     * the HashMap's iteration order.
     */
    public List<DisplayAttribute> getDisplayAttributes(){
        if(CollectionUtils.isNotEmpty(displayAttributes)){
            return displayAttributes;
        }
        else{
            List<DisplayAttribute> defaultDisplayAttributes = new ArrayList<DisplayAttribute>();
            for (Map.Entry<String, Object> entrySet : attributeMap.entrySet()) {
                defaultDisplayAttributes.add(new DisplayAttribute(entrySet.getKey(), entrySet.getValue()));
            }
            return defaultDisplayAttributes;
        }
    }
    
    public void setDisplayAttributes(List<DisplayAttribute> displayAttributes){
        this.displayAttributes = displayAttributes;
    }
	@Override
	public String toString() {
		return this.filePath;
	}
	
	/**
	 * Cuts at the last "/": "/ws/a.txt" gives "/ws", "/a" gives an empty string, and "/" alone is
	 * returned unchanged. A path without any "/" makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public String getParentPath() {
		if (filePath.equals(SEPERATOR))
			return this.filePath;   //root
		return this.filePath.substring(0, this.filePath.lastIndexOf(SEPERATOR));
	}
	
	 /**
	  * Name and value pair for display, keyed by its id; the shorter constructors default the
	  * display name to the id and hidden to false.
	  */
	 public static class DisplayAttribute extends AbstractKeyedObject implements Serializable{

		private static final long serialVersionUID = 1L;
		private String id;
		private String displayName;
		private Object value;
		private boolean hidden;

		   public DisplayAttribute(String id, Object value){
		        this(id,id,value);
		    }

		/**
		 * CTOR
		 * @param id - this is the key for the attribute.
		 * @param displayName  - the String to be shown in the GUI natively instead of the regular ID.
		 * @param value - value corresponding to the attribute.
		 */
		public DisplayAttribute(String id, String displayName, Object value){
			this(id,displayName,value, false);
		}
		
		   public DisplayAttribute(String id, String displayName, Object value, boolean hidden){
		        this.id = id;
		        this.displayName = displayName;
		        this.value = value;
		        this.hidden = hidden;
		    }
		   
		   
		@Override
		public String getKey() {
			return this.getID();
		}
		
		/**
		 * @return the displayName
		 */
		public String getDisplayName() {
			return displayName;
		}
		
		/**
		 * @return the value
		 */
		public Object getValue() {
			return value;
		}

		/**
		 * @return the hidden
		 */
		public boolean isHidden() {
			return hidden;
		}
		
		/**
		 * @return the id of the attribute.
		 */
		public String getID(){
			return id;
		}
	}
	 
		public String getDecodedPath() {
			return SpecialCharHandlerUtil.decodeSlashChars(filePath);
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((filePath == null) ? 0 : filePath.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			WorkspaceObject other = (WorkspaceObject) obj;
			if (filePath == null) {
				if (other.filePath != null)
					return false;
			} else if (!filePath.equals(other.filePath))
				return false;
			return true;
		}
	
}
