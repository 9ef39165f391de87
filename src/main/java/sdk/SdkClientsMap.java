/*
 * Clients of one level group, keyed by unique id. broadcast runs an action on each client's
 * callback and returns the ids whose callback threw RemoteException, leaving their removal to the
 * caller.
 */
package sdk;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import logic.LoggerWrapper;

import util.LogSection;

public class SdkClientsMap extends HashMap<Long, SdkClient> {
	public static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);
	
	public ArrayList<Long> broadcast(SdkAction action) {
		Set<Long> keys = keySet();
		ArrayList<Long> deadLst = new ArrayList<Long>();		
		
		for(Long k : keys) {
			SdkClient currClnt = get(k);
			
			try {
				// A null callback is logged and skipped when the action forbids null, and it is
				// not reported as dead.
				if(currClnt.callback() == null && !action.nullCallbackAllowed())
					LOG.e("SdkClientsMap.broadcast: execution not allowed! nullCallbackAllowed=", action.nullCallbackAllowed(), 
							", callback=null, action=", action.getClass().getName());
				else
					action.activate(currClnt.callback());
			} catch (RemoteException e) {
				deadLst.add(k);
			}
		}
		
		return deadLst;
	}
}
