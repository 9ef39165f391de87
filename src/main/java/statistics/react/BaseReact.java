package statistics.react;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.TrafficCell;
import com.bratenor.sdk.util.TextUtil;

import java.util.Calendar;

import logic.LoggerWrapper;

import statistics.NetworkInterfaceData;
import statistics.StatisticsManager;
import statistics.TrafficCounter;
import statistics.TrafficMeasurement;

import util.WeFiRunnable;

/**
 * Base of every react, with the shared static references and the helpers for notifying the
 * behavior manager.
 */
public abstract class BaseReact extends WeFiRunnable {
	/**
	 * Reference to behavior manager
	 */
	protected static BehaviorMgrItf m_bvm;
	/**
	 * Reference to StatisticsManager to ask to update values there
	 */
	protected static StatisticsManager m_sm;
	/**
	 * Reference to Logger
	 */
	protected static LoggerWrapper LOG = StatisticsManager.LOG;
	/**
	 * Helps us compose log messages
	 */
	private StringBuffer m_message = new StringBuffer(40);
	/**
	 * Used to report cellular traffic
	 */
	private TrafficCell m_trafficCell = new TrafficCell(0,0,0);

	public BaseReact() {
		super(null);
	}

	/**
	 * Create reference to StatisticsManager, so that reacts can delegate state changes to it
	 * @param sm
	 */
	public static void setStatisticsManager(StatisticsManager sm) {
		// Must be set before any react that calls m_sm runs, because those calls are not
		// null-checked.
		m_sm = sm;
	}
	
	/**
	 * Create reference to the behavior manager, so that reacts can notify it
	 * @param bvm
	 */
	public static void setBehaviorMgr(BehaviorMgrItf bvm) {
		// While this is null, every react skips its behavior manager notification.
		m_bvm = bvm;
	}

	/**
	 * Report cellular traffic to behavior manager
	 */
	protected void notifyTrafficCell() {
		if (m_bvm != null) {
			// Only report once the cellular interface name is known
			if (NetworkInterfaceData.isInterfaceNameKnown(NetworkInterfaceData.IFACE_CELL)) {
				// Cellular counters are read here at report time, not passed in by the caller.
				TrafficMeasurement cell = TrafficCounter.getTrafficMeasurement(NetworkInterfaceData.InterfaceType.CELL_DATA);				
				long rx = cell.getRx();
				long tx = cell.getTx();
				LOGandNOTIFY("TrafficCell", " {rx:" + rx, ", tx:" + tx, "}");
				m_trafficCell.Set(localTimeMillis(), rx, tx);
				m_bvm.Notify(m_trafficCell);
			} else {
				LOG.i("Not sending TrafficCell, as interface name is unknown");
			}

		}
	}
	
	/**
	 * Write an event message to the log.
	 * @param args
	 */
	protected synchronized void LOGandNOTIFY(Object... args) {
		// The buffer belongs to this instance and is reused for every message. The method is
		// synchronized so two threads using one shared react don't mix their text.
		TextUtil.empty(m_message);
		m_message.append("Event: ");
		for (Object arg : args) {
			m_message.append(arg);
		}
		LOG.i(m_message.toString());
	}

	/**
	 * @return current time shifted by the zone and daylight saving offsets
	 */
	protected static long localTimeMillis() {
		Calendar cal = Calendar.getInstance(); 
		long zone = cal.get(Calendar.ZONE_OFFSET); 
		long dst = cal.get(Calendar.DST_OFFSET); 
		// At UTC+2 with one hour of daylight saving, zone is 7,200,000 and dst is 3,600,000, so
		// the result is 10,800,000 ms ahead of the epoch time.
		long localMsSince1970 = cal.getTimeInMillis() + zone + dst;
		return localMsSince1970;
	}
}
