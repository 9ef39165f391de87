/*
 * Serializable request body extending RequestV10 with version, flag, counter, cell and device
 * fields plus optional button and OS records. Byte arrays, nested objects and the button array are
 * stored by reference, so the caller should not reuse them after setting, and every value passes
 * through unchecked.
 */
package wefi.cl;

//REQUEST DATA//
public class ReqConnectV10 extends RequestV10
{
	private static final long serialVersionUID = 1L;
	
	
	private long wefiVer;
	/**
	 * Test bit 0 with (flags & 1) != 0; for example flags 3 reads as a retry because bit 0 is set,
	 * while flags 2 does not.
	 */
	private long flags;								// mask of flags:
													//				bit0: 1 - retry connection
	private long cnc;								// wifiDB native diff	
	private long cnr;								// counter for all measured networks
	private long cnu;								// send unknown networks
	private String cellOperator;
	private byte[] bssid;
	/**
	 * The ssid here is raw bytes, unlike the String ssid in EventReq, so no character encoding is
	 * implied.
	 */
	private byte[] ssid; 
	private int connType;
	/**
	 * This class assigns no bit positions to the channels, so the bit order must come from the
	 * code that fills the mask.
	 */
	private int dataChannelMask;					// mask of data channels (GSM,UMTS,LTE,EV-DO,CDMA)
	private CellData cellData;
	private OneTouchBtnData[] oneTouch;
	private OsInfoV10 osInfo;
	
	public long getCnc() {
		return cnc;
	}
	public void setCnc(long cnc) {
		this.cnc = cnc;
	}
	public long getCnr() {
		return cnr;
	}
	public void setCnr(long cnr) {
		this.cnr = cnr;
	}
	public long getCnu() {
		return cnu;
	}
	public void setCnu(long cnu) {
		this.cnu = cnu;
	}
	public byte[] getBssid() {
		return bssid;
	}
	public void setBssid(byte[] bssid) {
		this.bssid = bssid;
	}
	public byte[] getSsid() {
		return ssid;
	}
	public void setSsid(byte[] ssid) {
		this.ssid = ssid;
	}
	public long getWefiVer() {
		return wefiVer;
	}
	public void setWefiVer(long wefiVer) {
		this.wefiVer = wefiVer;
	}
	public String getCellOperator() {
		return cellOperator;
	}
	public void setCellOperator(String cellOperator) {
		this.cellOperator = cellOperator;
	}
	public int getDataChannelMask() {
		return dataChannelMask;
	}
	public void setDataChannelMask(int dataChannelMask) {
		this.dataChannelMask = dataChannelMask;
	}
	public long getFlags() {
		return flags;
	}
	public void setFlags(long flags) {
		this.flags = flags;
	}
	public OneTouchBtnData[] getOneTouch() {
		return oneTouch;
	}
	public void setOneTouch(OneTouchBtnData[] oneTouch) {
		this.oneTouch = oneTouch;
	}
	public OsInfoV10 getOsInfo() {
		return osInfo;
	}
	public void setOsInfo(OsInfoV10 osInfo) {
		this.osInfo = osInfo;
	}
	public int getConnType() {
		return connType;
	}
	public void setConnType(int connType) {
		this.connType = connType;
	}
	public CellData getCellData() {
		return cellData;
	}
	public void setCellData(CellData cellData) {
		this.cellData = cellData;
	}
	
}
