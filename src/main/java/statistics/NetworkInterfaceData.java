/*
 * Finds and remembers the OS interface names used for cell data and WiFi, in static arrays indexed
 * by IFACE_CELL and IFACE_WIFI. loadInterfaceNames restores names kept in EnginePrefs.
 * detectInterfaceNames scans the live interfaces and sorts them by WiFi connection state.
 * saveInterfaceName stores each name once and also persists it. getInterfaceName starts a
 * detection when the requested name is not yet known.
 */
package statistics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import logic.Engine;
import logic.EnginePrefs;
import logic.LoggerWrapper;

import util.General;
import util.LogSection;

public class NetworkInterfaceData {

    public static final int IFACE_WIFI = 1;
    public static final int IFACE_CELL = 0;
    /**
     * The size of both static arrays. The two IFACE_ constants are the only valid indices.
     */
    public static final int IFACE_TYPES_NUM = 2;
    public enum InterfaceType {
        WIFI, CELL_DATA
    }
    private static String[] interfaceName = new String[IFACE_TYPES_NUM];
    /**
     * Once an entry is set to true, the matching name is never changed again, because
     * saveInterfaceName refuses a second save.
     */
    private static boolean[] m_isInterfaceNameKnown = new boolean[IFACE_TYPES_NUM];
    private final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);

    /**
     * It can still return null when detection saves nothing for this type, for example a WiFi
     * request while WiFi is not connected.
     */
    public static String getInterfaceName(int iface_type) {

        if (!m_isInterfaceNameKnown[iface_type]) {
            detectInterfaceNames();
        }
        return interfaceName[iface_type];
    }


    /**
     * Each non-loopback interface is labelled cell if WiFi is not connected. If WiFi is connected,
     * the only interface not already known as cell is saved as wifi; several such save nothing.
     * Connectivity is checked before and after, so a change mid-scan saves nothing. break only
     * leaves the inner loop; later interfaces are rejected by saveInterfaceName once the type is
     * known.
     */
    public static void detectInterfaceNames() {

        LOG.v("detecting active interface name. Stack=", General.getStackTraceStr(22));

        boolean isWiFiConnectedBefore = Engine.wifiCmds().isConnected();
        String wifiCandidate = null;
        boolean isWifiAmbiguous = false;

        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface iface = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = iface.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        boolean isWiFiConnectedAfter = Engine.wifiCmds().isConnected();
                        if (isWiFiConnectedBefore == isWiFiConnectedAfter) {
                            if (!isWiFiConnectedAfter) {
                                saveInterfaceName(IFACE_CELL, iface.getName());
                            } else if (!iface.getName().equals(interfaceName[IFACE_CELL])) {
                                if (wifiCandidate == null) {
                                    wifiCandidate = iface.getName();
                                } else {
                                    isWifiAmbiguous = true;
                                }
                            }
                            break;
                        } else {
                            // WiFi state changed during the interface check. Badly timed - nothing to do.
                            LOG.d("WiFi connection changed during the interface check. doing nothing.");
                        }
                    }
                }
            }
            if (wifiCandidate != null && !isWifiAmbiguous && Engine.wifiCmds().isConnected() == isWiFiConnectedBefore) {
                saveInterfaceName(IFACE_WIFI, wifiCandidate);
            }
        } catch (SocketException ex) {
            Engine.crashReport(ex);
        }
    }

    /**
     * A name is stored only if this type has no name yet and the other type does not already use
     * it. For example, if cell is "rmnet0", a WiFi save of "rmnet0" is refused. An accepted name
     * is kept in memory and written to the matching EnginePrefs field.
     */
    private static void saveInterfaceName(int interfaceType, String ifaceName) {

        if (m_isInterfaceNameKnown[interfaceType]) {
            LOG.i("interface name already known for ", (interfaceType == IFACE_WIFI ? "wifi" : "cell"), ". doing nothing.");
            return;
        }
        int otherInterfaceType = (interfaceType == IFACE_CELL ? IFACE_WIFI : IFACE_CELL);
        if (ifaceName.equals(interfaceName[otherInterfaceType])) {
            String thisIfaceTypeName = (interfaceType == IFACE_CELL ? "cell" : "wifi");
            String otherIfaceTypeName = (interfaceType == IFACE_CELL ? "wifi" : "cell");
            LOG.e("Asked to save iface name \"", ifaceName, "\" for ", thisIfaceTypeName, " when this name is already used for iface ", otherIfaceTypeName, ". doing nothing.");
            return;
        }

        LOG.v("saving interface name for ", (interfaceType == IFACE_WIFI ? "wifi" : "cell"), ": ", ifaceName);
        
        interfaceName[interfaceType] = ifaceName;
        m_isInterfaceNameKnown[interfaceType] = true;
        
        EnginePrefs enginePrefs = EnginePrefs.getInstance();
        
        switch (interfaceType) {
        case IFACE_CELL:
            enginePrefs.cellInterfaceName(ifaceName);
            break;
        case IFACE_WIFI:
            enginePrefs.wifiInterfaceName(ifaceName);
            break;
        }
        
    }
    
    /**
     * A non-empty stored name marks that type as known without a scan. Stored names are applied
     * without the checks made in saveInterfaceName.
     */
    public static void loadInterfaceNames () {
        
        EnginePrefs enginePrefs = EnginePrefs.getInstance();
        
        String ifaceName = enginePrefs.cellInterfaceName();
        if (!"".equals(ifaceName)) {
            interfaceName[IFACE_CELL] = ifaceName;
            m_isInterfaceNameKnown[IFACE_CELL] = true;
        }
        ifaceName = enginePrefs.wifiInterfaceName();
        if (!"".equals(ifaceName)) {
            interfaceName[IFACE_WIFI] = ifaceName;
            m_isInterfaceNameKnown[IFACE_WIFI] = true;
        }
        // The scan can only label WiFi while WiFi is connected, so it is skipped when WiFi is not
        // connected.
        if (!m_isInterfaceNameKnown[IFACE_WIFI] && Engine.wifiCmds().isConnected()) {
            LOG.i("WiFi connected - trying to detect wifi interface name");
            detectInterfaceNames();
        }
        
    }

    /**
     * The value is false until a name is loaded or saved. It reports only what is stored and does
     * not start a detection.
     */
    public static boolean isInterfaceNameKnown(int ifaceType) {
        return m_isInterfaceNameKnown[ifaceType];
    }
}
