/* Stand-in for the trading platform's com.aldavio.configuration.remote.services.IRemoteBlotterService: only the members the Deployment Manager calls. */
package com.aldavio.configuration.remote.services;

import com.aldavio.configuration.remote.services.data.UserData;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The blotters of every user: the default blotter per data type and all blotter instances.
 */
public interface IRemoteBlotterService extends Remote {

    List<UserData> getDefaultBlottersforAllUsers() throws RemoteException;

    List<UserData> getBlotterInstancesForAllUsers() throws RemoteException;
}
