package com.aldavio.deployment.handler;

/**
 * Defines the interface for Deployment Handlers.
 */
public interface IDeploymentHandler {
	/**
	 * Runs the handler's deployment step. The handlers here ignore obj.
	 */
	public void handle(Object obj);
}
