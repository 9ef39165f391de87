/*
 * Registration request built on RequestV10, so it also carries the session id. It bundles a Cmpgn
 * and a flags mask. It also holds mac and uniqId byte arrays with a uniqIdStr, manuf and model
 * strings, and an OsInfoV10. Last come resX and resY, wefiVer and secSinceInst. Every field is
 * optional as far as this class goes, so unset references stay null.
 */
package wefi.cl;

public class ReqRegisterV10 extends RequestV10
{
	private static final long serialVersionUID = 1L;
	
	
	private Cmpgn campaign;
	/**
	 * A long, so the mask has room for 64 bit positions.
	 */
	private long flags;		// mask of TSetupFlag bits
	private byte[] mac;
	private byte[] uniqId;
	private String uniqIdStr;
	private String manuf;
	private String model;
	private OsInfoV10 osInfo;
	private int resX;
	private int resY;
	private long wefiVer;
	private int secSinceInst;
	
	public Cmpgn getCampaign() {
		return campaign;
	}
	public void setCampaign(Cmpgn campaign) {
		this.campaign = campaign;
	}
	public long getFlags() {
		return flags;
	}
	public void setFlags(long flags) {
		this.flags = flags;
	}
	public byte[] getMac() {
		return mac;
	}
	/**
	 * Stores the caller's array reference without copying. Changing that array afterwards changes
	 * what this request serializes, and the same holds for uniqId.
	 */
	public void setMac(byte[] mac) {
		this.mac = mac;
	}
	public byte[] getUniqId() {
		return uniqId;
	}
	public void setUniqId(byte[] uniqId) {
		this.uniqId = uniqId;
	}
	public String getUniqIdStr() {
		return uniqIdStr;
	}
	public void setUniqIdStr(String uniqIdStr) {
		this.uniqIdStr = uniqIdStr;
	}
	public String getManuf() {
		return manuf;
	}
	public void setManuf(String manuf) {
		this.manuf = manuf;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public OsInfoV10 getOsInfo() {
		return osInfo;
	}
	public void setOsInfo(OsInfoV10 osInfo) {
		this.osInfo = osInfo;
	}
	public int getResX() {
		return resX;
	}
	public void setResX(int resX) {
		this.resX = resX;
	}
	public int getResY() {
		return resY;
	}
	public void setResY(int resY) {
		this.resY = resY;
	}
	public long getWefiVer() {
		return wefiVer;
	}
	public void setWefiVer(long wefiVer) {
		this.wefiVer = wefiVer;
	}
	public int getSecSinceInst() {
		return secSinceInst;
	}
	public void setSecSinceInst(int secSinceInst) {
		this.secSinceInst = secSinceInst;
	}
}
