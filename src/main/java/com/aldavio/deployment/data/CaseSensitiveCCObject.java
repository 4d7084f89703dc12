package com.aldavio.deployment.data;

/**
 * Holds an original and a new column name, an original and a new class name, the bean and the
 * target user. Nothing is checked on set, so any field stays null until its setter is called.
 */
public class CaseSensitiveCCObject {
	private WorkspaceObject wsObject;
    private String originalColumnName;
    private String newColumnName;
    private String originalClassName;
    private String newClassName;
    private UserCustomColumnBean bean;
    /**
     * Target user for the operation; free text, not validated here.
     */
    private String toUser;
	/**
	 * @return the wsObject
	 */
	public WorkspaceObject getWsObject() {
		return wsObject;
	}
	/**
	 * @param wsObject the wsObject to set
	 */
	public void setWsObject(WorkspaceObject wsObject) {
		this.wsObject = wsObject;
	}
	/**
	 * @return the originalColumnName
	 */
	public String getOriginalColumnName() {
		return originalColumnName;
	}
	/**
	 * @param originalColumnName the originalColumnName to set
	 */
	public void setOriginalColumnName(String originalColumnName) {
		this.originalColumnName = originalColumnName;
	}
	/**
	 * @return the newColumnName
	 */
	public String getNewColumnName() {
		return newColumnName;
	}
	/**
	 * @param newColumnName the newColumnName to set
	 */
	public void setNewColumnName(String newColumnName) {
		this.newColumnName = newColumnName;
	}
	/**
	 * @return the originalClassName
	 */
	public String getOriginalClassName() {
		return originalClassName;
	}
	/**
	 * @param originalClassName the originalClassName to set
	 */
	public void setOriginalClassName(String originalClassName) {
		this.originalClassName = originalClassName;
	}
	/**
	 * @return the newClassName
	 */
	public String getNewClassName() {
		return newClassName;
	}
	/**
	 * @param newClassName the newClassName to set
	 */
	public void setNewClassName(String newClassName) {
		this.newClassName = newClassName;
	}
	/**
	 * @return the bean
	 */
	public UserCustomColumnBean getBean() {
		return bean;
	}
	/**
	 * @param bean the bean to set
	 */
	public void setBean(UserCustomColumnBean bean) {
		this.bean = bean;
	}
	/**
	 * @return the toUser
	 */
	public String getToUser() {
		return toUser;
	}
	/**
	 * @param toUser the toUser to set
	 */
	public void setToUser(String toUser) {
		this.toUser = toUser;
	}
	
	
	
}
