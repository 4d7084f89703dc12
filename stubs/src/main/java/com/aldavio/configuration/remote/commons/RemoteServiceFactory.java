/* Stand-in for the trading platform's com.aldavio.configuration.remote.commons.RemoteServiceFactory: only the members the Deployment Manager calls. */
package com.aldavio.configuration.remote.commons;

import com.aldavio.configuration.remote.services.IRemoteBlotterService;
import com.aldavio.configuration.remote.services.data.UserData;
import com.aldavio.configuration.remote.services.util.BlotterUtil;
import com.indigo.utils.Log;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Gives the blotter service. The service answers from the per-user object store (through
 * BlotterUtil); a list that cannot be read comes back null.
 */
public class RemoteServiceFactory {
    private static final RemoteServiceFactory INSTANCE = new RemoteServiceFactory();

    private RemoteServiceFactory() {
    }

    public static RemoteServiceFactory getInstance() {
        return INSTANCE;
    }

    public Object getRemoteService() throws Exception {
        return new BlotterService();
    }

    private static class BlotterService implements IRemoteBlotterService {

        public List<UserData> getDefaultBlottersforAllUsers() throws RemoteException {
            try {
                return BlotterUtil.getDefaultBlottersforAllUsers();
            } catch (Exception e) {
                Log.error(RemoteServiceFactory.class.getName(), "getDefaultBlottersforAllUsers",
                    "Cannot read default blotters", e);
                return null;
            }
        }

        public List<UserData> getBlotterInstancesForAllUsers() throws RemoteException {
            try {
                return BlotterUtil.getBlotterInstancesForAllUsers();
            } catch (Exception e) {
                Log.error(RemoteServiceFactory.class.getName(), "getBlotterInstancesForAllUsers",
                    "Cannot read blotter instances", e);
                return null;
            }
        }
    }
}
