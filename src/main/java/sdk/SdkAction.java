/*
 * A unit of work run against one client callback; nullCallbackAllowed says whether that callback
 * may be null.
 */
package sdk;

import android.os.RemoteException;

import com.bratenor.sdk.common.IWeFiClientCallback;

public interface SdkAction {
	void activate(IWeFiClientCallback callback) throws RemoteException;
	boolean nullCallbackAllowed();
}
