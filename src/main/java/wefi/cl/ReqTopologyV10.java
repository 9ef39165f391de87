/*
 * Serializable request body extending RequestV10 with a general part, a cache part, an array of
 * per-access-point entries, cell data and a connection type. Each ApReq in apList carries its own
 * scan record and optional sub-requests; the list and the nested parts start null and are stored
 * as passed.
 */
package wefi.cl;

//REQUEST DATA//
public class ReqTopologyV10 extends RequestV10
{
	private static final long serialVersionUID = 1L;
	
	
	private GeneralReq generalReq;
	private CommCacheReq commCacheReq;
	private ApReq[] apList;
	private CellData cellData;
	private int connType;
	
	public GeneralReq getGeneralReq() {
		return generalReq;
	}
	public void setGeneralReq(GeneralReq generalReq) {
		this.generalReq = generalReq;
	}
	public CommCacheReq getCommCacheReq() {
		return commCacheReq;
	}
	public void setCommCacheReq(CommCacheReq commCacheReq) {
		this.commCacheReq = commCacheReq;
	}	
	public ApReq[] getApList() {
		return apList;
	}
	public void setApList(ApReq[] apList) {
		this.apList = apList;
	}
	public CellData getCellData() {
		return cellData;
	}
	public void setCellData(CellData cellData) {
		this.cellData = cellData;
	}
	public int getConnType() {
		return connType;
	}
	public void setConnType(int connType) {
		this.connType = connType;
	}
		
}
