/*
 * Request body that adds three record arrays, for measurements, events and cell measurements, on
 * top of RequestV10. Each array starts null and is kept by reference.
 */
package wefi.cl;

//REQUEST DATA//
public class ReqBehaviorV10 extends RequestV10
{
	private static final long serialVersionUID = 1L;
	
	
	private MeasureReq[] measureList;
	private EventReq[] eventList;
	private CellMsr[] cellMsrList;
	
	public MeasureReq[] getMeasureList() {
		return measureList;
	}
	public void setMeasureList(MeasureReq[] measureList) {
		this.measureList = measureList;
	}
	public EventReq[] getEventList() {
		return eventList;
	}
	public void setEventList(EventReq[] eventList) {
		this.eventList = eventList;
	}
	public CellMsr[] getCellMsrList() {
		return cellMsrList;
	}
	public void setCellMsrList(CellMsr[] cellMsrList) {
		this.cellMsrList = cellMsrList;
	}
	
	
}
