/*
 * Plain serializable holder for one user's custom column definition. Every field is a String,
 * including ones that look numeric or boolean, so callers parse them. The fields line up with the
 * DeploymentConstants.CUSTOM_COLUMN names, apart from USERID, and all start as null.
 */
package com.aldavio.deployment.data;

import java.io.Serializable;

public class UserCustomColumnBean implements Serializable{
	
	/**
	 * Serialized streams carry this value, so changing it makes earlier serialized copies
	 * unreadable.
	 */
	private static final long serialVersionUID = 0L;
	
	/** Comp ID
	 */
	private String compid;
	
	/** Sub ID
	 */
	private String subid;
	
	/** IPTS Data
	 */
	private String iptsdata;
	
	
	/** Columns Name, in other words the Column Name of the Custom Column
	 */
	private String columnname;
	
	/** Columns Number
	 */
	private String columnno;
	
	/** Class Name
	 */
	private String classname;
	
	/** Custom Column Type
	 */
	private String type;
	
	/** Formula of the Custom Column
	 */
	private String formula;
	
	/** Number of decimal places supported
	 */
	private String decimalplaces;
	
	/** Whether the column is summable
	 */
	private String summable;		
	
	/** Column prefix
	 */
	private String prefix;
	
	/**
	 * Set explicitly to null, the same as the default. It matches the FILESYSTEM_FOMULA column
	 * name.
	 */
	private String filesystemFormula = null;
	
	/**
	 * This field and the four below pair with TOOLTIP, SUMTYPE, GROUPFORMULA, REFCOLUMN and
	 * ABSVALUE.
	 */
	private String toolTip;
	
	private String sumType;
	
	private String groupFormula;
	
	private String refColumn;
	
	private String absValue;
	
	
	
	public String getToolTip() {
		return toolTip;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	public String getSumType() {
		return sumType;
	}

	public void setSumType(String sumType) {
		this.sumType = sumType;
	}

	public String getGroupFormula() {
		return groupFormula;
	}

	public void setGroupFormula(String groupFormula) {
		this.groupFormula = groupFormula;
	}

	public String getRefColumn() {
		return refColumn;
	}

	public void setRefColumn(String refColumn) {
		this.refColumn = refColumn;
	}

	public String getAbsValue() {
		return absValue;
	}

	public void setAbsValue(String absValue) {
		this.absValue = absValue;
	}

	public void setCompid(String compid) {
		this.compid = compid;
	}
	
	public String getCompid() {
		return compid;
	}
	
	public void setSubid(String subid) {
		this.subid = subid;
	}
	
	public String getSubid() {
		return subid;
	}
	
	public void setIptsdata(String iptsdata) {
		this.iptsdata = iptsdata;
	}
	
	public String getIptsdata() {
		return iptsdata;
	}
	
	/**
	 * The accessor is camel-cased as ColumnName while the field is columnname, so reflection-based
	 * mapping must use the method names.
	 */
	public void setColumnName(String columnname) {
		this.columnname = columnname;
	}
	
	public String getColumnName() {
		return columnname;
	}

	public void setColumnno(String columnno) {
		this.columnno = columnno;
	}
	
	public String getColumnno() {
		return columnno;
	}
	
	public void setClassname(String classname) {
		this.classname = classname;
	}
	
	public String getClassname() {
		return classname;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
	
	public void setFormula(String formula) {
		this.formula = formula;
	}
	
	public String getFormula() {
		return formula;
	}

	/**
	 * Held as text; no check here that it is a number.
	 */
	public void setDecimalplaces(String decimalplaces) {
		this.decimalplaces = decimalplaces;
	}
	
	public String getDecimalplaces() {
		return decimalplaces;
	}
	
	/**
	 * Held as text; no check here that it is a valid flag.
	 */
	public void setSummable(String summable) {
		this.summable = summable;
	}
	
	public String getSummable() {
		return summable;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	public String getPrefix() {
		return prefix;
	}
	
	public void setFilesystemFormula(String filesystemFormula) {
		this.filesystemFormula = filesystemFormula;
	}
	
	public String getFilesystemFormula() {
		return filesystemFormula;
	}	

}
