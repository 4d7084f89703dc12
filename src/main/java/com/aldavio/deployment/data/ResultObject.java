/*
 * Mutable carrier for an operation's result value, a workspace object, and a map of exceptions
 * keyed by the object that failed. getExceptionMap returns the live map. addException replaces any
 * earlier exception stored under the same key.
 */
package com.aldavio.deployment.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ResultObject implements Serializable{
	
	Map<Object,Exception> exceptionMap = new HashMap<Object,Exception>();
	Object result = null;
	public Map<Object, Exception> getExceptionMap() {
		return exceptionMap;
	}
	public void addException(Object object,Exception exception) {
		this.exceptionMap.put(object,exception);
	}
	WorkspaceObject tmpObject = null;
	
	public void appendExceptionMap(Map<Object,Exception> other){		
		// Entries from other overwrite existing ones with equal keys.
		exceptionMap.putAll(other);		
	}
	
	public Object getResult() {
		return result;
	}
	public void setResult(Object result) {
		this.result = result;
	}
	public WorkspaceObject getTmpObject() {
		return tmpObject;
	}
	public void setTmpObject(WorkspaceObject tmpObject) {
		this.tmpObject = tmpObject;
	}
	public ResultObject(WorkspaceObject tmpObject) {			
		this.tmpObject = tmpObject;
	}
	
	public ResultObject() {
		//DO NOTHING
	}
		
	
}
