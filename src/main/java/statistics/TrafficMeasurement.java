/*
 * Immutable pair of received and transmitted byte counts; -1 marks a count that was not read.
 */
package statistics;

public class TrafficMeasurement {

	private long m_rx = -1;
	private long m_tx = -1;

	public TrafficMeasurement(long rx, long tx) {
		m_rx = rx;
		m_tx = tx;
	}

	public long getRx() {
		return m_rx;
	}

	public long getTx() {
		return m_tx;
	}

}
