/*
 * Serializable response body extending ResponseV10 with a status, a counter, network settings
 * objects, URLs, logging and update records and address, public and location results. Values are
 * stored as given and this class requires no field, so any nested reference may be null on
 * receipt.
 */
package wefi.cl;

//RESPONSE DATA//
public class ResConnectV10 extends ResponseV10
{
	private static final long serialVersionUID = 1L;
	
	
	private byte status;											// 0 - need update / 1 - no update / 2 - status unknown //
	private long cnr;												// global counter //
	/**
	 * The String holds only the text; Java strings carry no terminator, so the 0x0 noted here has
	 * to be added when writing it out.
	 */
	private String latencyHost;									// strings have to be followed by 0x0 char //
	/**
	 * No bound is enforced; 0 here is also what an unset field reads as.
	 */
	private int maxPartSize;
	private String bwUrl;
	private PcNetwork pcNetwork;
	private MobileNetwork mobileNetwork;
	/**
	 * The array is kept by reference and may be null or empty; no ordering is applied here.
	 */
	private VerSite[] verSite;
	private Log log;
	private Update update;
	private String apUrl;
	/**
	 * Stored as a byte rather than a boolean, so values other than 0 and 1 can be carried.
	 */
	private byte forceOpenUrl;
	private String description;									// Reserved//
	private AddressRes addr;
	private PublicInfoRes pub;
	private LocationRes loc;
	
	public long getCnr() {
		return cnr;
	}
	public void setCnr(long cnr) {
		this.cnr = cnr;
	}
	public byte getStatus() {
		return status;
	}
	public void setStatus(byte status) {
		this.status = status;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getMaxPartSize() {
		return maxPartSize;
	}
	public void setMaxPartSize(int maxPartSize) {
		this.maxPartSize = maxPartSize;
	}
	public PcNetwork getPcNetwork() {
		return pcNetwork;
	}
	public void setPcNetwork(PcNetwork pcNetwork) {
		this.pcNetwork = pcNetwork;
	}
	public MobileNetwork getMobileNetwork() {
		return mobileNetwork;
	}
	public void setMobileNetwork(MobileNetwork mobileNetwork) {
		this.mobileNetwork = mobileNetwork;
	}
	public VerSite[] getVerSite() {
		return verSite;
	}
	public void setVerSite(VerSite[] verSite) {
		this.verSite = verSite;
	}
	public Log getLog() {
		return log;
	}
	public void setLog(Log log) {
		this.log = log;
	}
	public Update getUpdate() {
		return update;
	}
	public void setUpdate(Update update) {
		this.update = update;
	}
	public String getApUrl() {
		return apUrl;
	}
	public void setApUrl(String apUrl) {
		this.apUrl = apUrl;
	}
	public byte getForceOpenUrl() {
		return forceOpenUrl;
	}
	public void setForceOpenUrl(byte forceOpenUrl) {
		this.forceOpenUrl = forceOpenUrl;
	}
	public AddressRes getAddr() {
		return addr;
	}
	public void setAddr(AddressRes addr) {
		this.addr = addr;
	}
	public PublicInfoRes getPub() {
		return pub;
	}
	public void setPub(PublicInfoRes pub) {
		this.pub = pub;
	}
	public LocationRes getLoc() {
		return loc;
	}
	public void setLoc(LocationRes loc) {
		this.loc = loc;
	}
	public String getBwUrl() {
		return bwUrl;
	}
	public void setBwUrl(String bwUrl) {
		this.bwUrl = bwUrl;
	}
	public String getLatencyHost() {
		return latencyHost;
	}
	public void setLatencyHost(String latencyHost) {
		this.latencyHost = latencyHost;
	}
}
