/*
 * Carries one measurement record through Java serialization: counters, times and traffic totals as
 * primitives, plus references to scan entries, cell data and a quality record. Setters store
 * values and references as given, with no validation, so an array or nested object passed in stays
 * shared with the caller.
 */
package wefi.cl;

import java.io.Serializable;

public class CellMsr implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private int recType; 				// 0 - measured by CL //
	private long cnu;			
	private long crTmSrvr;
	private long crTmLcl;
	private int sessType; 					// 0 - measured by CL //
	private int provId;							
	private long duration;
	/**
	 * Plain long counters with no unit enforced here; a never-set field reads as 0, which cannot
	 * be told apart from a measured zero.
	 */
	private long rx;
	private long tx;
	private long totalConnTm;
	private int connAttempts;
	private int candidatesWifi;
	/**
	 * Held in a signed byte, so codes above 127 read back negative.
	 */
	private byte disconnectReason;
	/**
	 * cnrStrongest is a separate reference; nothing here ties it to an element of cnrList, so the
	 * two can disagree or either can be null.
	 */
	private CnrScan cnrStrongest;
	private CnrScan[] cnrList;
	private CellData cellData;
	private NetQuality quality;
	
	public int getRecType() {
		return recType;
	}
	public void setRecType(int recType) {
		this.recType = recType;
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
	public CnrScan getCnrStrongest() {
		return cnrStrongest;
	}
	public void setCnrStrongest(CnrScan cnrStrongest) {
		this.cnrStrongest = cnrStrongest;
	}
	/**
	 * Returns the stored array itself, not a copy, so edits by the caller change this record.
	 */
	public CnrScan[] getCnrList() {
		return cnrList;
	}
	public void setCnrList(CnrScan[] cnrList) {
		this.cnrList = cnrList;
	}
	public long getCnu() {
		return cnu;
	}
	public void setCnu(long cnu) {
		this.cnu = cnu;
	}
	public int getSessType() {
		return sessType;
	}
	public void setSessType(int sessType) {
		this.sessType = sessType;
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
	public long getRx() {
		return rx;
	}
	public void setRx(long rx) {
		this.rx = rx;
	}
	public long getTx() {
		return tx;
	}
	public void setTx(long tx) {
		this.tx = tx;
	}
	public long getTotalConnTm() {
		return totalConnTm;
	}
	public void setTotalConnTm(long totalConnTm) {
		this.totalConnTm = totalConnTm;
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
	public byte getDisconnectReason() {
		return disconnectReason;
	}
	public void setDisconnectReason(byte disconnectReason) {
		this.disconnectReason = disconnectReason;
	}
	public int getConnAttempts() {
		return connAttempts;
	}
	public void setConnAttempts(int connAttempts) {
		this.connAttempts = connAttempts;
	}
}
