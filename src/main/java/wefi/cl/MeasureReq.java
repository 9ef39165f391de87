/*
 * Serializable measurement record for one session, wider than CellMsr: it splits traffic into wifi
 * and cellular totals and adds access point time, bandwidth, device and profile fields. Values are
 * stored as given with no range checks, nested objects and the bssid array are kept by reference,
 * and unset fields read as 0 or null, so a reader cannot tell a never-set field from a zero.
 */
package wefi.cl;

import java.io.Serializable;

public class MeasureReq implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private int recType; 		// 0 - measured by CL //
	private long cnu;
	private long cnr;
	private long crTmSrvr;
	private long crTmLcl;
	private long duration;
	private int sessType; 			// 0 - measured by CL //
	/**
	 * Wifi and cellular counters are separate fields and nothing here sums them; a total is the
	 * reader's job, e.g. wifiRx 1000 plus cellRx 500 gives 1500.
	 */
	private long wifiRx;
	private long wifiTx;
	private long cellRx;
	private long cellTx;
	private long totalConnTm;
	private long apConnTm;
	/**
	 * This bw is independent of the bw inside quality; the two are set through separate setters
	 * and can hold different values.
	 */
	private int bw;
	/**
	 * Only 0 and 1 are named, but the int accepts any value, so readers should handle others.
	 */
	private int connDev;							// 0 - wifi / 1 - cellular //
	/**
	 * The getter hands out the stored array, so changing its bytes changes this record.
	 */
	private byte[] bssid;
	private long connDevBitmask;	// reserved //
	private int provId;
	private int candidatesWifi;
	private int candidatesCell;			// reserved //
	/**
	 * Stored in a signed byte, so the three named codes fit; anything else set here is passed on
	 * unchanged.
	 */
	private byte profileStatus;		// 0 - N/A / 1 - found / 2 - not found //
	private int connAttempts;
	/**
	 * Signed byte as in CellMsr, so codes above 127 read back negative.
	 */
	private byte disconnectReason;
	private NetQuality quality;
	private CellData cellData;
	
	public int getRecType() {
		return recType;
	}
	public void setRecType(int recType) {
		this.recType = recType;
	}
	public long getCnu() {
		return cnu;
	}
	public void setCnu(long cnu) {
		this.cnu = cnu;
	}
	public long getCnr() {
		return cnr;
	}
	public void setCnr(long cnr) {
		this.cnr = cnr;
	}
	public long getCrTmSrvr() {
		return crTmSrvr;
	}
	public void setCrTmSrvr(long crTmSrvr) {
		this.crTmSrvr = crTmSrvr;
	}
	public long getCrTmLcl() {
		return crTmLcl;
	}
	public void setCrTmLcl(long crTmLcl) {
		this.crTmLcl = crTmLcl;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public int getSessType() {
		return sessType;
	}
	public void setSessType(int sessType) {
		this.sessType = sessType;
	}
	public long getWifiRx() {
		return wifiRx;
	}
	public void setWifiRx(long wifiRx) {
		this.wifiRx = wifiRx;
	}
	public long getWifiTx() {
		return wifiTx;
	}
	public void setWifiTx(long wifiTx) {
		this.wifiTx = wifiTx;
	}
	public long getCellRx() {
		return cellRx;
	}
	public void setCellRx(long cellRx) {
		this.cellRx = cellRx;
	}
	public long getCellTx() {
		return cellTx;
	}
	public void setCellTx(long cellTx) {
		this.cellTx = cellTx;
	}
	public long getTotalConnTm() {
		return totalConnTm;
	}
	public void setTotalConnTm(long totalConnTm) {
		this.totalConnTm = totalConnTm;
	}
	public long getApConnTm() {
		return apConnTm;
	}
	public void setApConnTm(long apConnTm) {
		this.apConnTm = apConnTm;
	}
	public int getBw() {
		return bw;
	}
	public void setBw(int bw) {
		this.bw = bw;
	}
	public int getConnDev() {
		return connDev;
	}
	public void setConnDev(int connDev) {
		this.connDev = connDev;
	}
	public byte[] getBssid() {
		return bssid;
	}
	public void setBssid(byte[] bssid) {
		this.bssid = bssid;
	}
	public long getConnDevBitmask() {
		return connDevBitmask;
	}
	public void setConnDevBitmask(long connDevBitmask) {
		this.connDevBitmask = connDevBitmask;
	}
	public byte getProfileStatus() {
		return profileStatus;
	}
	public void setProfileStatus(byte profileStatus) {
		this.profileStatus = profileStatus;
	}
	public int getProvId() {
		return provId;
	}
	public void setProvId(int prov) {
		this.provId = prov;
	}
	public int getCandidatesWifi() {
		return candidatesWifi;
	}
	public void setCandidatesWifi(int candidatesWifi) {
		this.candidatesWifi = candidatesWifi;
	}
	public int getCandidatesCell() {
		return candidatesCell;
	}
	public void setCandidatesCell(int candidatesCell) {
		this.candidatesCell = candidatesCell;
	}
	public byte getDisconnectReason() {
		return disconnectReason;
	}
	public void setDisconnectReason(byte disconnectReason) {
		this.disconnectReason = disconnectReason;
	}
	public NetQuality getQuality() {
		return quality;
	}
	public void setQuality(NetQuality quality) {
		this.quality = quality;
	}
	public CellData getCellData() {
		return cellData;
	}
	public void setCellData(CellData cellData) {
		this.cellData = cellData;
	}
	public int getConnAttempts() {
		return connAttempts;
	}
	public void setConnAttempts(int connAttempts) {
		this.connAttempts = connAttempts;
	}
}
