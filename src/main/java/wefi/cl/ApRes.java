/*
 * Serializable response for one spot, made of a category-check int and eight nested result
 * objects. Nothing here sets or checks the parts, so each object getter can return null and
 * checkCategory reads 0 until set; readers must test before use. Java serialization succeeds only
 * if every nested object actually set is itself serializable, otherwise writeObject throws
 * NotSerializableException.
 */
package wefi.cl;

import java.io.Serializable;

public class ApRes implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * A plain int with no range enforced here; 0 when never set.
	 */
	private int checkCategory;
	private ScanResInfo scanRes;
	private ConnectivityRes connectivityRes;
	/**
	 * Its login, pay and protocol values are raw enum ids that still need FromIntToEnum.
	 */
	private ApCaptiveRes captiveRes;
	private WispInfoRes wispInfoRes;
	private AddressRes addressRes;
	private PublicInfoRes publicInfo;
	private GeneralInfoRes generalInfoRes;
	private LocationRes locationRes;
	
	public int getCheckCategory() {
		return checkCategory;
	}
	public void setCheckCategory(int checkCategory) {
		this.checkCategory = checkCategory;
	}
	public ScanResInfo getScanRes() {
		return scanRes;
	}
	public void setScanRes(ScanResInfo scanRes) {
		this.scanRes = scanRes;
	}
	public ConnectivityRes getConnectivityRes() {
		return connectivityRes;
	}
	public void setConnectivityRes(ConnectivityRes connectivityRes) {
		this.connectivityRes = connectivityRes;
	}
	public ApCaptiveRes getCaptiveRes() {
		return captiveRes;
	}
	public void setCaptiveRes(ApCaptiveRes captiveRes) {
		this.captiveRes = captiveRes;
	}
	public WispInfoRes getWispInfoRes() {
		return wispInfoRes;
	}
	public void setWispInfoRes(WispInfoRes wispInfoRes) {
		this.wispInfoRes = wispInfoRes;
	}
	public AddressRes getAddressRes() {
		return addressRes;
	}
	public void setAddressRes(AddressRes addressRes) {
		this.addressRes = addressRes;
	}
	public PublicInfoRes getPublicInfo() {
		return publicInfo;
	}
	public void setPublicInfo(PublicInfoRes publicInfo) {
		this.publicInfo = publicInfo;
	}
	public GeneralInfoRes getGeneralInfoRes() {
		return generalInfoRes;
	}
	public void setGeneralInfoRes(GeneralInfoRes generalInfoRes) {
		this.generalInfoRes = generalInfoRes;
	}
	public LocationRes getLocationRes() {
		return locationRes;
	}
	public void setLocationRes(LocationRes locationRes) {
		this.locationRes = locationRes;
	}
}
