/*
 * Base for handlers that receive LocationRunnable status messages and read the result code and
 * coordinates from the message bundle.
 */
package location;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class LocationHandler extends Handler
{

    @Override
	public abstract void handleMessage(Message msg);

    public int getLocationResult(Bundle LocationTrackerBundle)
    {
        return LocationTrackerBundle.getInt(
        		LocationRunnable.FIND_WIFI_RESULT_KEY);
    }

    public LocationCoordinates
    extractLocationData(Bundle LocationTrackerBundle)
    {
        // LocationRunnable writes lat and lon only for LOCATION_FOUND, so for other results both
        // read as the default 0.
        double lat = LocationTrackerBundle.getDouble(
        		LocationRunnable.FIND_WIFI_LAT_KEY, 0);
        double lng = LocationTrackerBundle.getDouble(
        		LocationRunnable.FIND_WIFI_LON_KEY, 0);
        return new LocationCoordinates(lat,lng);
    }
}
