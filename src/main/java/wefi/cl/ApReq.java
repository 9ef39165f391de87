/*
 * Holds one access point's entry in a topology request: a scan record plus several optional
 * sub-requests, each kept as a reference and exposed through a plain getter and setter with no
 * checks. Every field starts as null, so a reader must treat any sub-request as possibly absent;
 * the trailing field comments mark which parts are mandatory in the normal and the ad hoc cases.
 */
package wefi.cl;

import java.io.Serializable;

public class ApReq implements Serializable
{
	/**
	 * Kept fixed so that serialized forms stay readable across compatible field changes; change it
	 * when a field change makes old streams unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	
	private ScanReqInfo scanReq;					//mandatory	(AdHoc - not)//
	private ConnectivityReq connectivityReq;		//optional	(AdHoc - mandatory)//
	private CaptiveReq captiveReq;				//optional	(AdHoc - mandatory)//
	private WispInfoReq wispInfoReq;				//optional	(AdHoc - mandatory)//
	private LocationReq locationReq;				//optional	(AdHoc - mandatory)//
	private PublicInfoReq publicInfoReq;			//optional	(AdHoc - mandatory)//
	private AddressReq addressReq;				//optional	(AdHoc - mandatory)//
	private GeneralInfoReq generalInfoReq;		//optional	(AdHoc - not)//
	
	public ScanReqInfo getScanReq() {
		return scanReq;
	}
	public void setScanReq(ScanReqInfo scanReq) {
		this.scanReq = scanReq;
	}
	public ConnectivityReq getConnectivityReq() {
		return connectivityReq;
	}
	public void setConnectivityReq(ConnectivityReq connectReq) {
		this.connectivityReq = connectReq;
	}
	public CaptiveReq getCaptiveReq() {
		return captiveReq;
	}
	public void setCaptiveReq(CaptiveReq captiveReq) {
		this.captiveReq = captiveReq;
	}
	public WispInfoReq getWispInfoReq() {
		return wispInfoReq;
	}
	public void setWispInfoReq(WispInfoReq wispInfoReq) {
		this.wispInfoReq = wispInfoReq;
	}	
	public LocationReq getLocationReq() {
		return locationReq;
	}
	public void setLocationReq(LocationReq locationReq) {
		this.locationReq = locationReq;
	}
	public PublicInfoReq getPublicInfoReq() {
		return publicInfoReq;
	}
	public void setPublicInfoReq(PublicInfoReq publicInfoReq) {
		this.publicInfoReq = publicInfoReq;
	}
	public AddressReq getAddressReq() {
		return addressReq;
	}
	public void setAddressReq(AddressReq addressReq) {
		this.addressReq = addressReq;
	}
	public GeneralInfoReq getGeneralInfoReq() {
		return generalInfoReq;
	}
	public void setGeneralInfoReq(GeneralInfoReq generalInfoReq) {
		this.generalInfoReq = generalInfoReq;
	}
}
