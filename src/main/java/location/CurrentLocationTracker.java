/*
 * Keeps a best guess of the device's coordinates in a shared holder and refreshes it on request.
 * acquireCurrentLocation submits a network-only LocationRunnable to the global pool, and that
 * runnable's result messages go to a ServerLocationHandler. On a fix, the handler writes the
 * coordinates into the same LocationHolder that getCurrentLocation reads. forgetCurrentLocation
 * cancels a running search and clears the holder, so readers get null until a new fix arrives.
 */
package location;

import com.bratenor.wefi1.WeFi;

import java.util.EnumSet;

import logic.LoggerWrapper;

import util.LogSection;
import util.PoolExecutor;
import util.WeFiThreadPool;

/**
 * This class represents the SDK's best guess to the user coordinates.
 * It is also responsible for acquiring the user current location on request.
 */
public class CurrentLocationTracker
{
    /**
     * Mutable box shared between this tracker and its ServerLocationHandler, so that a fix
     * delivered on the handler's thread becomes visible to getCurrentLocation.
     */
    public static class LocationHolder
    {
        private LocationCoordinates m_location;

        public LocationHolder(LocationCoordinates location)
        {
            m_location = location;
        }

        public synchronized void setLocation(LocationCoordinates newLocation)
        {
            m_location = newLocation;
        }

        public LocationCoordinates getLocation()
        {
            return m_location;
        }
    }
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Location);
    /**
     * Static, yet replaced with a fresh empty holder by every constructor call, so the most
     * recently built tracker decides what getCurrentLocation returns.
     */
    private static LocationHolder m_currentLocation;

    private final LocationHandler m_locationHandler;
    private LocationRunnable m_locationThread;

    public CurrentLocationTracker()
    {
        LOG.d("CurrentLocationTracker created");
        m_currentLocation = new LocationHolder(null);
        // The handler receives the same holder instance, which is how its fixes reach this
        // tracker.
        m_locationHandler = new ServerLocationHandler(m_currentLocation);
    }


    public void acquireCurrentLocation()
    {
        LOG.d("CurrentLoationTracker was asked to acquire the current location");

        // start a task for location tracking
        m_locationThread = new LocationRunnable("acquireCurrentLocation", WeFi.App(), m_locationHandler,
                                                 EnumSet.of(LocationRunnable.Provider.NETWORK));
        // Runs asynchronously, so the stored location stays unchanged until the runnable reports
        // LOCATION_FOUND; timeouts and other results leave it as it was.
        WeFiThreadPool.submit(m_locationThread, PoolExecutor.GLOBAL_TASKS);
    }

    public LocationCoordinates getCurrentLocation()
    {
        return m_currentLocation.getLocation();
    }

    public void forgetCurrentLocation()
    {
        LOG.d("CurrentLoationTracker was asked to forget what it thought was the current location");
        // Cancelling first means a fix arriving just before the clear is not kept; it only
        // interrupts a search that is currently waiting.
        if(m_locationThread != null){
            LOG.d("location thread is running - canceling");
            m_locationThread.cancelCurrentSearch();
        }
        m_currentLocation.setLocation(null);
    }
}
