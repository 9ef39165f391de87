package com.bratenor.cache;

public class WfQualityUtils {

    // WiFi - ranges from 10 (unusable) to 70 (max)
    final static int MIN_WIFI_RSSI = 10;
    /**
     * The WiFi range is 60, so each RSSI step adds 1/60 to the factor.
     */
    final static int MAX_WIFI_RSSI = MIN_WIFI_RSSI + 60;
    final static int RSSI_WIFI_RANGE = MAX_WIFI_RSSI - MIN_WIFI_RSSI;

    // Cell - ranges from 0 (no signal) to 31 (max)
    final static int MIN_CELL_RSSI = 0;
    final static int MAX_CELL_RSSI = MIN_CELL_RSSI + 31;
    final static int RSSI_CELL_RANGE = MAX_CELL_RSSI - MIN_CELL_RSSI;

    /**
     * Returns a factor between 0.0 (MIN) and 1.0 (MAX) depending on the WiFi RSSI passed to the function
     */
    public static float
    WiFiRssiFactor(int rssi)
    {
        // Too low values are considered useless
        if (rssi < MIN_WIFI_RSSI) rssi = MIN_WIFI_RSSI;
        // AS WELL AS - sky-high values
        else if (rssi > MAX_WIFI_RSSI) rssi = MAX_WIFI_RSSI;

        // After clamping, the result stays within 0.0-1.0. For example, rssi 40 gives 30/60 = 0.5.
        float factor = (float)(rssi - MIN_WIFI_RSSI) / RSSI_WIFI_RANGE;

        return factor;
    }

    /**
     * Returns a factor between 0.0 (MIN) and 1.0 (MAX) depending on the cell RSSI passed to the function
     */
    public static float
    CellRssiFactor(int rssi)
    {
        if (rssi < MIN_CELL_RSSI)  rssi = MIN_CELL_RSSI;
        // AS WELL AS - sky-high values
        else if (rssi > MAX_CELL_RSSI) rssi = MAX_CELL_RSSI;

        // The cell range is 31. For example, rssi 15 gives 15/31, about 0.48, and any value at or
        // above 31 gives 1.0.
        float factor = (float)(rssi - MIN_CELL_RSSI) / RSSI_CELL_RANGE;

        return factor;
    }

    /**
     * Returns 1.0 if it is a home network, 0.0 otherwise.
     */
    public static float
    HomeNetworkFactor(boolean isHomeNetwork)
    {
        return isHomeNetwork ? 1.0f : 0.0f;
    }

}
