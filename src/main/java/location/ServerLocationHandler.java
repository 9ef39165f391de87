/*
 * Receives LocationRunnable results for CurrentLocationTracker: on LOCATION_FOUND it stores the
 * coordinates in the tracker's shared holder and passes them to the engine's AP list manager as a
 * cell-location mapping. Other results are ignored, so the previous location stays in place.
 */
package location;

import android.os.Bundle;
import android.os.Message;

import com.bratenor.types.hes.TMapType;

import logic.Engine;
import logic.LoggerWrapper;

import util.LogSection;

public class ServerLocationHandler extends LocationHandler
{
    private final CurrentLocationTracker.LocationHolder m_clientLocationHolder;
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Location);


    public ServerLocationHandler(CurrentLocationTracker.LocationHolder clientLocation)
    {
        m_clientLocationHolder = clientLocation;
    }


    @Override
    public void handleMessage(Message msg)
    {
        Bundle bundle = msg.getData();
        if (getLocationResult(bundle) == LocationRunnable.LOCATION_FOUND)
        {
            LocationCoordinates loc = extractLocationData(bundle);
            LOG.d("current location detected - ", loc);
            m_clientLocationHolder.setLocation(loc);
            // Runs after the holder update, so readers of the tracker already see the new
            // coordinates when the mapping is set.
            Engine.m_apListMan.SetClientMapping(loc.lat(), loc.lng(),TMapType.MPT_CELL_LOCATION);
        }
    }
}
