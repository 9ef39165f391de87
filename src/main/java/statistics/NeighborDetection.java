/*
 * Counts devices on the local network in a pool task: it pings every host address in the device's
 * last-octet range, then parses the kernel ARP table and passes the MACs it finds to the
 * StatisticsManager. The ping runs first so that the ARP table holds as many entries as possible
 * when it is read. getCurrentIP picks the address whose range is pinged. extractMac turns each ARP
 * line into a Bssid.
 */
package statistics;

import android.os.SystemClock;

import com.bratenor.types.Bssid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logic.Engine;
import logic.LoggerWrapper;

import util.General;
import util.LogSection;
import util.PoolExecutor;
import util.WeFiRunnable;
import util.WeFiThreadPool;

public class NeighborDetection {

    private final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Statistics);
    /**
     * The timeout in milliseconds for each isReachable probe.
     */
    private static final int PING_TIMEOUT = 1;
    private final static String ARP_TABLE_FILE = "/proc/net/arp";
    private StatisticsManager m_sm;


    public NeighborDetection(StatisticsManager sm) {
        m_sm = sm;
    }

    /**
     * The ping and the ARP read run one after the other on one pool thread, so the table is read
     * only after the ping loop is done.
     */
    public void countNeighbors() {
        // ToDo: check that WiFi is turned on

        WeFiRunnable t = new WeFiRunnable("countNeighbors") {
            @Override
            public void onRun() {
                pingTheSubnet();
                readArpTable();
            }
        };
        WeFiThreadPool.submit(t, PoolExecutor.GLOBAL_TASKS);

    }

    /**
     * An IPv4 address on a wlan interface wins; otherwise the first non-loopback IPv4 address is
     * used. Returns an empty string when there is none or on SocketException.
     */
    private String getCurrentIP() {
        // get the device's current IP address

        String ip = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface iface = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = iface.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        if (iface.getName().startsWith("wlan")) {
                            return inetAddress.getHostAddress();
                        }
                        if (ip.length() == 0) {
                            ip = inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }

        return ip;
    }

    private void pingTheSubnet() {
        // ping the entire subnet to make sure the arp table is as populated as possible

        int count = 0;
        String currentIP = getCurrentIP();

        try {
            // Only the last byte of the address is replaced, so the scan covers hosts .1 to .254
            // of whatever the first three bytes are. Any exception, including one from resolving
            // currentIP, is sent to crashReport instead of being thrown.
            byte[] h = InetAddress.getByName(currentIP).getAddress();
            long timeBefore = SystemClock.elapsedRealtime();
            for (int i = 1; i < 255; i++) {
                h[3] = (byte) i;
                // Each probe blocks for up to PING_TIMEOUT ms, so the loop makes 254 probes one
                // after another.
                boolean status = InetAddress.getByAddress(h).isReachable(PING_TIMEOUT);
                if (status) {
                    count += 1;
                }
            }
            long timeAfter = SystemClock.elapsedRealtime();
            LOG.i("Pinging the neighborhood took ", String.valueOf((timeAfter - timeBefore)), " millis, got ", String.valueOf(count), " replies");
        } catch (Exception Ex) {
            Engine.crashReport(Ex);
        }
    }

    private void readArpTable() {


        BufferedReader in = null;
        File file = new File(ARP_TABLE_FILE);
        // Any line in which this pattern occurs is skipped before a MAC is extracted.
        Pattern zeroMacPattern = Pattern.compile("00:00:00:00:00:00");
        try {
            FileReader fr = new FileReader(file);
            in = new BufferedReader(fr);

            ArrayList<Bssid> macArr = new ArrayList<Bssid>();
            StringBuilder logdMacs = new StringBuilder();

            in.readLine(); // skip the first line which contains field names
            for (String line; (line = in.readLine()) != null; ) {

                Matcher zeroMacMatcher = zeroMacPattern.matcher(line);
                boolean zeroMacFound = zeroMacMatcher.find();
                if (zeroMacFound) {
                    continue;
                }
                Bssid currMac = extractMac(line);
                if (currMac != null) {
                    macArr.add(currMac);
                    logdMacs.append(" [").append(currMac.toString()).append("]");
                }
            }
            // macArr keeps ARP table order and may hold duplicates. Lines that gave no MAC are
            // dropped.
            LOG.i("arp found " + macArr.size(), " non-null neighbours, macs are:", logdMacs);
            m_sm.handleNeighbors(false, macArr);
        } catch (IOException e) {
            // The first argument flags a failure. On a read error, the manager gets true and null
            // instead of a list.
            m_sm.handleNeighbors(true, null);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                LOG.e("Error closing BufferedReader in NeighborDetection: ", e.toString());
            }
        }
    }

    /**
     * Takes the first match of General.GENERAL_MAC_ADDRESS in the line. It returns null when
     * nothing matches or when the conversion throws; the exception is logged and debug-reported,
     * not thrown.
     */
    private Bssid extractMac(String line) {

        Bssid macAddress = null;

        try {
            Matcher m = General.GENERAL_MAC_ADDRESS.matcher(line);

            if (m.find()) {
                String mac = m.group();
                Bssid bssidMac = Bssid.FromString(mac);

                // Copy the bssid into a new instance.
                byte[] b = bssidMac.Value();

                macAddress = new Bssid(b, b.length);
            }
        } catch (Exception e) {
            LOG.e("Error converting line: ", line, ", Exception=", e.toString());
            Engine.debugReport(e);
        }

        return macAddress;
    }
}
