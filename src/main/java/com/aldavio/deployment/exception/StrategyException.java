/*
 * Checked exception whose message names the strategy class and workspace object in angle-bracket
 * fields; a strategy class S, object path "/ws/a" and user u give "<S>-</ws/a not available for
 * user:>-<u>". The second constructor puts the caller's text in place of the fixed phrase.
 */
package com.aldavio.deployment.exception;

import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.strategies.sidebar.SideBarCITargetSelectionStrategy;

/**
 *  Alerts users to object availability issues.  
 */
public class StrategyException extends Exception{

	private static final long serialVersionUID = -6224374655723257427L;


	public StrategyException(SideBarCITargetSelectionStrategy strategy, 
			WorkspaceObject obj, String destUser){
		super("<" + strategy.getClass().getSimpleName() + ">-<" 
				+ obj.toString() + " not available for user:>-<" + destUser  + ">");
		
	}
	
	public StrategyException(SideBarCITargetSelectionStrategy strategy, 
			WorkspaceObject obj, String destUser, String msg){
		super("<" + strategy.getClass().getSimpleName() + ">-<" 
				+ obj.toString() + ">-<" + msg +">-<" + destUser  +">");
	}
	
}
