/*
 * Carries a user id, a component id, a sub id, a numeric value and a column name to and from the
 * database object type CUSTOMCOLUMN_COPY_OBJ through the JDBC SQLData contract. The constructor
 * sets all five values, and the driver calls readSQL or writeSQL to move them, using
 * getSQLTypeName to pick the type.
 */
package com.aldavio.deployment.data;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

public class CustomColumnCopyObj implements Serializable, SQLData{

    private  static final long serialVersionUID =  1;
    transient private Connection conn;

	private String userid;
    private String compid;
    private String subid; 
    private int iptsdata;
    private String columnName;
	/**
	 * @param userid
	 * @param compid
	 * @param subid
	 * @param iptsdata
	 */
	public CustomColumnCopyObj(String userid, String compid, String subid,
			int iptsdata,String columnName) {
		super();
		this.userid = userid;
		this.compid = compid;
		this.subid = subid;
		this.iptsdata = iptsdata;
		this.columnName = columnName;
	}
	public void setConnection(Connection conn) {
		this.conn = conn;
	}
	
    
    public String getSQLTypeName() throws SQLException{
    	return "CUSTOMCOLUMN_COPY_OBJ";
    }
    
    /**
     * Reads in the same order that writeSQL writes. That order must also be the attribute order of
     * the database type, or values land in the wrong fields.
     */
    public void readSQL(SQLInput stream, String typeName) throws SQLException {
    	userid = stream.readString();
    	compid = stream.readString();
    	subid = stream.readString();
    	iptsdata = stream.readInt();
    	columnName = stream.readString();
    }

    public void writeSQL(SQLOutput stream) throws SQLException {
    	stream.writeString(userid);
    	stream.writeString(compid);
    	stream.writeString(subid);
    	stream.writeInt(iptsdata);
    	stream.writeString(columnName);
    }

}
