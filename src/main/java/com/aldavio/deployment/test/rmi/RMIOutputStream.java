package com.aldavio.deployment.test.rmi;

import java.rmi.Remote;

/**
 * To OutputStream to client streaming data on network.
 * 
 *
 */
public interface RMIOutputStream extends Remote {
  
  
}
