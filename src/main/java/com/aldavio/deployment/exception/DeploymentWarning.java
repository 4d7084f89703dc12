/*
 * Checked exception with the four usual Exception constructors, each passing its arguments
 * straight to the superclass; it adds no state of its own.
 */
package com.aldavio.deployment.exception;

public class DeploymentWarning extends Exception{
	

	private static final long serialVersionUID = 1L;

	public DeploymentWarning() {
        super();
    }
	
	public DeploymentWarning(String message) {

        super(message);
    }
 
    public DeploymentWarning(String message, Throwable cause) {

        super(message, cause);
    }
    
    public DeploymentWarning(Throwable cause) {

        super(cause);
    }
}
