package statistics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.bratenor.behave.Traffic;
import com.bratenor.wefi1.WeFi;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import logic.Engine;
import logic.LoggerWrapper;

import util.LogSection;

/**
 * Used to get the current RX and TX (received and transmitted) byte counts on WiFi/mobile network
 *
 */
public class TrafficCounter {

	/** base location of the system's network statistics data */
    private static final String BASE_LOCATION = "/sys/class/net/";

    /** Denotes the rx bytes file location */
    private static final String RX_BYTES = "/statistics/rx_bytes";

    /** Denotes the tx bytes file location */
    private static final String TX_BYTES = "/statistics/tx_bytes";
    /**
     * This is only a capacity hint covering the base path, up to 20 characters of interface name
     * and the suffix. Longer names still work because StringBuilder grows.
     */
    private static final int REASONABLE_LOCATION_LENGTH = BASE_LOCATION.length() + 20 + RX_BYTES.length();

    /** the interval which is used to monitor changes in WiFi traffic (rx and tx) */
    private static final int WIFI_SAMPLE_INTERVAL = 60 * 1000; // check traffic every 60 seconds

    /** Shared array of traffic - most recently measured */
    private static long[] m_recentlyMeasuredWiFiTraffic = new long[2];

    /** Used as an index of the received bytes in the recentlyMeasuredWiFiTraffic array */
    public static final int RX = 0;

    /** Used as an index of the transmitted bytes in the recentlyMeasuredWiFiTraffic array */
    public static final int TX = 1;

    /**
     * Returned when a statistics file cannot be opened or read. updateWiFiTraffic compares against
     * -1 directly.
     */
    private static final int NO_DATA_READ = -1;

    /** The log that reports are written to */
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Statistics);

    /**
     * True only between registerWiFiListener and unregisterWiFiListener. start and stop act only
     * while it is true.
     */
    private static boolean m_listener_active = false;

    /**
     * Initializes the traffic counter
     */
    public static void init() {
    	    LOG.d("TrafficCounter: init started");
        NetworkInterfaceData.loadInterfaceNames();

        // Interface names must be loaded before the first read, because file paths are built from
        // them.
        updateWiFiTraffic();
    }

    public static void start() {
        // WiFi traffic - just register the alarm which will do the work
        if (m_listener_active)
            registerWiFiListener();
    }

    public static void stop() {
        if (m_listener_active)
            unregisterWiFiListener();
    }

    public static void registerWiFiListener() {
        try {
            AlarmManager mgr = (AlarmManager)WeFi.App().getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(WeFi.App(), TrafficCounterAlarm.class);
            // Uses the same context, request code, intent and flags as unregisterWiFiListener, so
            // the cancel there matches this alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(WeFi.App(),
                                                                     0,
                                                                     intent,
                                                                     0);

            long firstTime = SystemClock.elapsedRealtime();

            // The first sample fires right away, then every 60,000 ms on the elapsed-realtime
            // clock. This clock wakes the device and ignores wall-clock changes.
            mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                             firstTime, WIFI_SAMPLE_INTERVAL, pendingIntent);

            m_listener_active = true;
        }
        catch (Exception e) {
            Engine.crashReport(e);
        }
    }

    public static void unregisterWiFiListener() {
    	try {
    	    AlarmManager mgr = (AlarmManager)WeFi.App().getSystemService(Context.ALARM_SERVICE);

    	    Intent intent = new Intent(WeFi.App(), TrafficCounterAlarm.class);
    	    PendingIntent pendingIntent = PendingIntent.getBroadcast(WeFi.App(),
    	    		                                                 0,
    	    		                                                 intent,
    	    		                                                 0);

    	    mgr.cancel(pendingIntent);
    	    m_listener_active = false;
    	}
        catch (Exception e) {
            Engine.crashReport(e);
        }
    }

    /**
     * Called both from the alarm receiver and from tryToSendWeFiStart. Synchronization keeps the
     * RX/TX pair update together.
     */
    public synchronized static void updateWiFiTraffic() {
    	// Does nothing until Engine has a statistics manager, because changes are reported through
    	// it.
    	if (Engine.m_statisticsMan != null) {
    		long rx_bytes = getBytes(NetworkInterfaceData.IFACE_WIFI, RX);
	        long tx_bytes = getBytes(NetworkInterfaceData.IFACE_WIFI, TX);
	        boolean errorReadingBytes = (rx_bytes == -1 || tx_bytes == -1);

	        // Stored values change only on a successful read that differs from the last one. A
	        // failed read keeps the previous pair and reports nothing.
	        boolean changedTraffic = (rx_bytes != m_recentlyMeasuredWiFiTraffic[RX] || tx_bytes != m_recentlyMeasuredWiFiTraffic[TX]);

	        // report about changes in traffic to the Behavior Manager
	        if (!errorReadingBytes && changedTraffic) {
	        	m_recentlyMeasuredWiFiTraffic[RX] = rx_bytes;
	            m_recentlyMeasuredWiFiTraffic[TX] = tx_bytes;

	            Engine.m_statisticsMan.handleTrafficMeasuredEvent(rx_bytes, tx_bytes);
	        }
    	}
    }

    /**
     * Returns the data from the local network bytes file
     *
     * @param iface_type the interface index (0 for cell, 1 for WiFi)
     * @param rxOrTx either RX/TX (received/transmitted)
     * @return the relevant data from the local network bytes file
     */
    private static long getBytes(int iface_type, int rxOrTx) {
    	String dataFilePath = getInterfaceDataFilePath(iface_type, rxOrTx);
    	return readTrafficLong(dataFilePath);
    }

    /**
     * Returns the location of the network traffic data file
     *
     * @param iface_type the interface index (0 for cell, 1 for WiFi)
     * @param rxOrTx either RX/TX (received/transmitted)
     * @return the location of the network traffic data file
     */
    private static String getInterfaceDataFilePath(int iface_type, int rxOrTx) {
        String currIfaceName = NetworkInterfaceData.getInterfaceName(iface_type);
        String suffix = rxOrTx == RX ? RX_BYTES : TX_BYTES;

        StringBuilder sb = new StringBuilder(REASONABLE_LOCATION_LENGTH);
        // Example: an interface named wlan0 gives /sys/class/net/wlan0/statistics/rx_bytes.
        sb.append(BASE_LOCATION).append(currIfaceName).append(suffix);

        return sb.toString();
    }

	/**
	 * Reads the traffic that is saved in the specified file location
	 *
	 * @param dataFilePath The location of the data file
	 * @return the traffic that is saved in the specified file location
	 * 		   (return -1 if the data couldn't be read)
	 */
	private static long readTrafficLong(String dataFilePath)
	{
		RandomAccessFile reader = null;
		try {
			File f = new File(dataFilePath);
			reader = new RandomAccessFile(f, "r");
			// The statistics file holds one decimal byte count on its first line.
			return Long.valueOf(reader.readLine());
		} catch (IOException ioe) {
			LOG.w("cannot read traffic data from interface statistics file - ", dataFilePath);
			return NO_DATA_READ;
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException e) {}
			}
		}
	}

	/**
	 * Get traffic according to iface
	 *
	 * @param iface either WIFI or CELL_DATA
	 * @return the received and transmitted byte counts of the interface
	 */
	public static Traffic getTraffic(NetworkInterfaceData.InterfaceType iface) {
        TrafficMeasurement trafficMeasurement = getTrafficMeasurement(iface);
        long rx = trafficMeasurement.getRx();
        long tx = trafficMeasurement.getTx();
        return new Traffic(rx, tx);
    }

	public static TrafficMeasurement getTrafficMeasurement(NetworkInterfaceData.InterfaceType iface) {
		TrafficMeasurement data = null;
		long rx;
		long tx;

		switch (iface) {
		case WIFI:
			// WiFi values come from the last stored update, not from a read now. They are 0 before
			// the first successful read.
			data = new TrafficMeasurement(m_recentlyMeasuredWiFiTraffic[RX], m_recentlyMeasuredWiFiTraffic[TX]);
			break;
		case CELL_DATA:
			rx = -1;
			tx = -1;
			// Cell counters are read only while WiFi is not connected. Otherwise both values stay
			// -1.
			if (Engine.wifiCmds().isConnected()) {
				LOG.i("Not measuring cell traffic since it is impossible while connected to WiFi");
			} else {
				rx = getBytes(NetworkInterfaceData.IFACE_CELL, RX);
				tx = getBytes(NetworkInterfaceData.IFACE_CELL, TX);
			}
			data = new TrafficMeasurement(rx, tx);
			break;
		// Any other interface type yields null.
		default:
			break;
		}

		return data;
	}
}
