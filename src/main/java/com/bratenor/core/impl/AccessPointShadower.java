package com.bratenor.core.impl;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Bssid;
import com.bratenor.util.WfHashMapIterator;

import java.util.HashMap;
import java.util.Map;

/**
 * it makes decision if an AP should be shadowed.
 * currently it's very simple, if a better AP with the same name already exist, then everything 
 * with less signal level is shadowed. this also goes via encryption and access type. the "host spot" 
 * over-shadows the "guest spot"  with the same name
 */
public class AccessPointShadower implements WfUnknownItf {
	/**
	 * Per SSID/encryption/type key, exactly one live spot stays unshadowed. Aged spots are skipped
	 * and keep their flag. With equal signals, the spot met first in iteration wins.
	 */
	public void SetShadowing(HashMap<Bssid, AccessPoint> data){
		if(data == null){
			return;
		}
		//track all potential unique spots
		HashMap<MltplSsidKey, AccessPoint> visibleSpotMap = new HashMap<MltplSsidKey, AccessPoint>();

		//have candidates, iterate over them and fill the spot list
		WfHashMapIterator<Bssid, AccessPoint> iter = new WfHashMapIterator<Bssid, AccessPoint>(data);
		while(iter.hasNext()){
			Map.Entry<Bssid, AccessPoint> entry = iter.next();
			AccessPoint spot = entry.getValue();
			boolean isAlive = !spot.IsAged();
			if(isAlive){//ignore aged APs
				DecideShadowing(visibleSpotMap, spot);
			}
		}
	}
	
	/**
	 * 
	 * @param visibleSpotMap - current visible spots. only one at a time per name/encryption  
	 * @param spot - current input spot
	 */
	private void DecideShadowing(HashMap<MltplSsidKey, AccessPoint> visibleSpotMap, AccessPoint spot){
		MltplSsidKey key = MltplSsidKey.Create(spot.GetSsid(), spot.GetEncMode(), spot.GetType());
		boolean myWinner = true;//my current opinion
		AccessPoint winner = visibleSpotMap.get(key);//current candidate
		if(winner != null){
			// A tie is not "better", so the current winner keeps its place.
			myWinner = IsLeftOvershadowsRight(spot, winner);//spot better than winner?
			if(myWinner){
				winner.SetShadowed(true);//previous winner is now overshadowed by spot
			}	
		}

		if(myWinner){
			//spot had not yet been declared a winner, so make it shine right now
			spot.SetShadowed(false);
			//remember as current winner
			visibleSpotMap.put(key, spot);
		}
		else{
			spot.SetShadowed(true);
		}
		return;
	}
	/**
	 * 
	 * @param left 
	 * @param right
	 * @return true if left over-shadows right
	 */
	private boolean IsLeftOvershadowsRight(AccessPoint left, AccessPoint right){
		boolean ret = false;
		//connected has precedence anyway
		if(left.IsConnected()){
			if(right.IsConnected()){
				//will not happen according to the interface of IsConnected which is setup externally
				throw new IllegalStateException("two spots are marked connected");
			}
			ret = true;
		}
		else if(right.IsConnected()){
			//do nothing
		}
		else{//neither of the spots is connected, take higher signal
			int leftSignal = left.GetWiFiQuality();
			int rightSignal = right.GetWiFiQuality();
			ret = (leftSignal > rightSignal);
		}
		return ret;
	}
}
