package statistics;

/**
 * Connection and lifecycle events; the inline comments mark which ones are user-triggered.
 */
public enum BehaviorEvent {

    AUTO_SESSION_START_ACTION,       // Wifi Connection started automatically
    MANUAL_CONNECT_START_ACTION,     // Wifi Connect triggered by user
    WIFI_NETWORK_DISCONNECTED_ACTION,
    WIFI_ON_ACTION,
    WIFI_OFF_ACTION,
    WEFI_VERSION_UPDATE_ACTION,
    CONNECTING_FAILED_ACTION,        // Connecting failed
    WEFI_START_ACTION,
    INET_VERIFIED_ACTION             // Inet verification succeeded
}
