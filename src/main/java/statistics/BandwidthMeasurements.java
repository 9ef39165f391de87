/*
 * Measures download throughput on a pool thread by timing a full read of a fixed URL, then hands
 * the figure and the current connection type to the StatisticsManager. measureBandwidth queues the
 * work, and measureBandwidthInternal does the download. The result goes through the static
 * m_lastBandwidth, which is shared by every instance.
 */
package statistics;

import android.os.SystemClock;

import com.bratenor.types.hes.TConnType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import logic.Engine;
import logic.LoggerWrapper;

import util.PoolExecutor;
import util.WeFiRunnable;
import util.WeFiThreadPool;

public class BandwidthMeasurements {

    private static final LoggerWrapper LOG = StatisticsManager.LOG;

    private static final String FILE_DOWNLOAD_URL = "http://cdn-download.example/bigfile.bin";
    private static final int CHUNK_SIZE = 4096;
    private static final int NO_DATA = -1;
    private static final int ERROR_RESULT = -1;
    /**
     * Written only by measureBandwidthInternal; it is ERROR_RESULT after any failure and is read
     * right after on the same pool thread.
     */
    private static int m_lastBandwidth = NO_DATA;
    private StatisticsManager m_sm;

    public BandwidthMeasurements(StatisticsManager sm) {
        m_sm = sm;
    }

    public void measureBandwidth() {

        WeFiRunnable t = new WeFiRunnable("measureBandwidth") {
            @Override
            public void onRun() {
                measureBandwidthInternal();
                LOG.i("Bandwidth measurement - ", String.valueOf(m_lastBandwidth), " bytes/sec");
                TConnType connType = Engine.wifiCmds().getConnType();
                m_sm.handleBandwidthMeasuredEvent(m_lastBandwidth, connType);
            }
        };
        WeFiThreadPool.submit(t, PoolExecutor.GLOBAL_TASKS);
    }


    /**
     * Elapsed milliseconds come from SystemClock.elapsedRealtime. For example, 1,000,000 bytes in
     * 2000 ms gives 1,000,000*1000/2000*8 = 4,000,000.
     */
    private static void measureBandwidthInternal() {
        InputStream is = null;
        m_lastBandwidth = ERROR_RESULT;
        try {
            URL url = new URL(FILE_DOWNLOAD_URL);
            is = url.openStream();

            int bytesRead = 0;
            int totalBytesRead = 0;
            byte[] data = new byte[CHUNK_SIZE];

            long timeBefore = SystemClock.elapsedRealtime();

            // On the first pass, bytesRead is 0, so nothing is added. The final -1 from the end of
            // the stream ends the loop before it can be added to the total.
            while (bytesRead != -1) {
                totalBytesRead += bytesRead;
                bytesRead = 0;
                bytesRead = is.read(data, bytesRead, CHUNK_SIZE);

            }
            long timeAfter = SystemClock.elapsedRealtime();
            m_lastBandwidth = (int) ((totalBytesRead * 1000.0f) / (timeAfter - timeBefore) * 8);
        } catch (Exception e) {
            LOG.e("measurement caught exception: ", e.getMessage());
            m_lastBandwidth = ERROR_RESULT;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    LOG.e("BandwidthMeasurement - Error closing InputStream");
                }
            }
        }
    }
}
