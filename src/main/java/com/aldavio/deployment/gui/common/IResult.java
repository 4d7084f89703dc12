/*
 * Result with a message, separate error text and a JOptionPane message type.
 */
package com.aldavio.deployment.gui.common;

public interface IResult {
    String NEW_LINE = System.getProperty("line.separator");
    
    String getMessage();
    String getErrorMessage();
    int getResultType();  
}
