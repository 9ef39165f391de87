package statistics.react;

import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.CellFound;

class CellFoundReact extends BaseReact {
	/**
	 * Measured cellular traffic to report to behavior manager
	 */
	private long m_rx;
	/**
	 * rxTx sets these and they are kept, so running again without rxTx reports the same values.
	 */
	private long m_tx;
	/**
	 * Traffic data to report when measurement is taken
	 */
	private Traffic m_traffic = new Traffic(0, 0);
	/**
	 * This is the notification we send to the behavior manager
	 */
	private CellFound m_cellFound = new CellFound(0, m_traffic);
	
	/**
	 * Create the Runnable that can be used to send the CellFound event
	 */
	public CellFoundReact() {
		super();
		// Reuse CellFound object
	}

	/**
	 * Get cell traffic
	 * @param rx
	 * @param tx
	 */
	public void rxTx(long rx, long tx) {
		m_rx = rx;
		m_tx = tx;
	}

	@Override
	public void onRun() {
		LOG.i("Cell found reaction");
		if (m_bvm != null) {
			LOGandNOTIFY("CellFound", " {rx:" + m_rx, ", tx:" + m_tx, "}");
			// m_traffic is the object m_cellFound holds, so these values reach the notification
			// through Set.
			m_traffic.mRx = m_rx;
			m_traffic.mTx = m_tx;
			m_cellFound.Set(localTimeMillis(), m_traffic);
			m_bvm.Notify(m_cellFound);
		}
	}
}
