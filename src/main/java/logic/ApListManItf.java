/*
 * Declares the contract ApListManImpl fulfils: looking up access points and forgetting saved
 * profiles, tracking the active access point, rebuilding and counting the visible list, and
 * forwarding connection results and measured or user-supplied details to the core access-point
 * manager.
 */
package logic;

import com.bratenor.behave.Traffic;
import com.bratenor.core.AccessPointItf;
import com.bratenor.core.type.TUserPreference;
import com.bratenor.dtct.TServiceDetectorResult;
import com.bratenor.dtct.TWisprProxyValues;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TMapType;

import java.util.ArrayList;

public interface ApListManItf {

    void apKnownPass(Bssid mac, String pswd);
    AccessPointItf findAPInList(Bssid macAddresss);
    /**
     * Both forgetAP overloads remove the saved profile for the AP and return whether removal
     * succeeded.
     */
    boolean forgetAP(AccessPointItf apInfo);
    boolean forgetAP(WeFiAPInfo apInfo);
    boolean forgetWeFiAP(AccessPointItf apInfo);
    
    /**
     * In ApListManImpl, passing null marks WiFi as disconnected.
     */
    void setActiveAp(AccessPointItf ap);
    AccessPointItf getActiveAp();
    //doScanOnNoActiveAP - read a fresh scan when the connected AP is not in the list
    AccessPointItf updateActiveAp(boolean doScanOnNoActiveAP);
    AccessPointItf getNextPossibleAP();
    /**
     * ApListManImpl returns its live list, which each refresh clears and refills.
     */
    ArrayList<WeFiAPInfo> getWeFiApInfoList();
    void refreshApList();
    int getApNumByFilter(SpotsFilterType filter);
    void updateApState(Bssid mac,TUserPreference tPref);

    /**
     * Reports whether association succeeded; in ApListManImpl a failure is handled as a
     * disconnect.
     */
    void SetAssociateResult(boolean success);
    void SetClientMapping(double latitude, double longitude,
                          TMapType mapType);
    void SetDhcpResult(boolean success);
    void SetDisconnected();
    void SetInternetTestResult(TServiceDetectorResult result);
    void SetMeasuredCaptiveDetails(Bssid bssid,
                                   TCaptiveLoginType loginType, String redirectLinkDomain,
                                   String redirectLinkParam);
    void SetMeasuredWisprDetails(Bssid bssid, String networkId,
                                 String locName, String loginUrl, String abortLoginUrl,
                                 TWisprProxyValues proxy, String logOffUrl);
    void SetNonPublicDisclaimerResponse(Bssid bssid, boolean isAccepted);
    void SetPremiumCredentials(String providerName, String userName,
                               String password);
    void SetPremiumDisclaimerResponse(Bssid bssid, boolean isAccepted);
    void SetUserPreference(Bssid bssid, TUserPreference pref);

    void SetInvalidRssiParams(int maxRepeats, int maxMilliSec);
    void SetWisprCredentials(Bssid bssid, String userName,
                             String password);
    void onWiFiOff();
    void onWiFiOn(Traffic trfc);
    /**
     * Informs the core only, without clearing the active AP.
     */
    void setWifiDisconnected();
}
