/*
 * Access point categories that SpotsFilter counts, with ALL counting every point.
 */
package logic;

public enum SpotsFilterType {
    INTERNET,
    CAPTIVE,
    ACCEPT_TERMS,
    CONNECTABLE,
    LOCKED,
    OPEN,
    HOME,
    BLOCKED,
    ALL
}
