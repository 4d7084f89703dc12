/*
 * Holds one column definition and maps it to the database object type CUSTOMCOLUMN_OBJ through
 * JDBC SQLData. It carries the owner, the column name and number, the class name, the type, a
 * formula and a group formula as CLOBs, decimal places, a summable flag and several text settings.
 * The constructor sets all fifteen values, and readSQL and writeSQL move them in one fixed order
 * that must match the attributes of the type.
 */
package com.aldavio.deployment.data;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

import oracle.sql.CLOB;

public class CustomColumnImportObj implements  Serializable, SQLData {
	private transient Connection conn;

	private String userId;
	private int iptsdata;
	private String columnName;
	private int columnNo;
	private String className;
	private int type;
	private CLOB formula;
	private int decimalPlaces;
	private int summable;
	private String prefix;
	private String toolTip;
	private String sumType;
	private CLOB groupFormula;
	private String refColumn;
	private String absValue;

	/**
	 * @param userId
	 * @param iptsdata
	 * @param columnName
	 * @param columnNo
	 * @param className
	 * @param type
	 * @param formula
	 * @param decimalPlaces
	 * @param summable
	 * @param prefix
	 * @param toolTip
	 * @param sumType
	 * @param groupFormula
	 * @param refColumn
	 * @param absValue
	 */
	public CustomColumnImportObj(String userId, int iptsdata,
			String columnName, int columnNo, String className, int type,
			CLOB formula, int decimalPlaces, int summable, String prefix,
			String toolTip, String sumType, CLOB groupFormula,
			String refColumn, String absValue) {
		super();
		this.userId = userId;
		this.iptsdata = iptsdata;
		this.columnName = columnName;
		this.columnNo = columnNo;
		this.className = className;
		this.type = type;
		this.formula = formula;
		this.decimalPlaces = decimalPlaces;
		this.summable = summable;
		this.prefix = prefix;
		this.toolTip = toolTip;
		this.sumType = sumType;
		this.groupFormula = groupFormula;
		this.refColumn = refColumn;
		this.absValue = absValue;
	}
	
	public void setConnection(Connection conn) {
		this.conn = conn;
	}

	public String getSQLTypeName() throws SQLException {
		return "CUSTOMCOLUMN_OBJ";
	}

	/**
	 * Each read here has a matching write at the same position in writeSQL. A new field has to be
	 * added at the same place in both methods and in the database type.
	 */
	public void readSQL(SQLInput stream, String typeName) throws SQLException {
		userId = stream.readString();
    	iptsdata = stream.readInt();
    	columnName = stream.readString();
    	columnNo = stream.readInt();
    	className = stream.readString();
    	type = stream.readInt();
    	// The cast throws ClassCastException if the driver returns a Clob that is not an
    	// oracle.sql.CLOB. A SQL NULL comes back as null and passes the cast.
    	formula = (CLOB)stream.readClob();
    	decimalPlaces = stream.readInt();
    	summable = stream.readInt();
    	prefix = stream.readString();
    	toolTip = stream.readString();
    	sumType = stream.readString();
    	groupFormula = (CLOB)stream.readClob();
    	refColumn = stream.readString();
    	absValue = stream.readString();

	}

	public void writeSQL(SQLOutput stream) throws SQLException {
		stream.writeString(userId);
    	stream.writeInt(iptsdata);
    	stream.writeString(columnName);
    	stream.writeInt(columnNo);
    	stream.writeString(className);
    	stream.writeInt(type);
    	// The formula is handed on as the CLOB object itself, not as text.
    	stream.writeClob(formula);
    	stream.writeInt(decimalPlaces);
    	stream.writeInt(summable);
    	stream.writeString(prefix);
    	stream.writeString(toolTip);
    	stream.writeString(sumType);
    	stream.writeClob(groupFormula);
    	stream.writeString(refColumn);
    	stream.writeString(absValue);	
	}

}
