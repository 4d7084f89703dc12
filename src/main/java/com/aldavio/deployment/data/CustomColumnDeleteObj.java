/*
 * Maps a sub id, a numeric value and a column name onto the database object type
 * CUSTOMCOLUMN_DEL_OBJ through JDBC SQLData. readSQL and writeSQL move the three values in one
 * fixed order.
 */
package com.aldavio.deployment.data;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

public class CustomColumnDeleteObj implements Serializable, SQLData{

    private  static final long serialVersionUID =  1;
    transient private Connection conn;

    private String subid; 
    private int iptsdata;
    private String columnName;
	/**
	 * @param subid
	 * @param iptsdata
	 * @param columnName
	 */
	public CustomColumnDeleteObj(String subid,int iptsdata,String columnName) {
		super();
		this.subid = subid;
		this.iptsdata = iptsdata;
		this.columnName = columnName;
	}
	public void setConnection(Connection conn) {
		this.conn = conn;
	}
	
    
    public String getSQLTypeName() throws SQLException{
    	return "CUSTOMCOLUMN_DEL_OBJ";
    }
    
    /**
     * The read order matches writeSQL and must follow the attribute order of the database type, or
     * values land in the wrong fields.
     */
    public void readSQL(SQLInput stream, String typeName) throws SQLException {
    	subid = stream.readString();
    	iptsdata = stream.readInt();
    	columnName = stream.readString();
    }

    public void writeSQL(SQLOutput stream) throws SQLException {
    	stream.writeString(subid);
    	stream.writeInt(iptsdata);
    	stream.writeString(columnName);
    }

}
