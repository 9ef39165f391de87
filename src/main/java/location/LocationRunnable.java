/*
 * Looks up the device location once on a pool thread. It registers listeners with every requested
 * and enabled provider, then blocks on a one-permit semaphore for up to sixty seconds. The first
 * location update posts LOCATION_FOUND to the handler and releases the semaphore;
 * cancelCurrentSearch releases it too. A timeout posts LOCATION_TIMEOUT, and a run with no usable
 * provider posts LOCATION_MANUAL. A static flag shared by all instances shows whether any run is
 * in progress.
 */
package location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import logic.LoggerWrapper;

import util.LogSection;
import util.WeFiRunnable;

public class LocationRunnable
extends WeFiRunnable
{
    /***************** Static Members ****************/
    public static final int LOCATION_FOUND = 0;// Possible results
    public static final int LOCATION_TIMEOUT = 1;
    private static final int LOCATION_LISTENER_TIMEOUT = 60; // Seconds
    public static final int LOCATION_MANUAL = 2;
    public static final int LOCATION_CANCELED = 3;
    public static final int LOCATION_INVALID = 4;
    public static final String FIND_WIFI_RESULT_KEY = "result";// For extracting location data from bundle
    public static final String FIND_WIFI_LAT_KEY = "lat";
    public static final String FIND_WIFI_LON_KEY = "lon";
    /**
     * Static, so a search by any instance makes pendingRequest true for every instance.
     */
    private static boolean m_pendingRequest = false;// Can be read by anyone.

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Location);

    /***************** Memeber Data ****************/
    // The handler we use to return results back to context
    private final Handler mHandler;
    private long m_millisBeginning;
    private final EnumSet<Provider> m_requestedProviders;
    private Location m_currLocation = null;
    /**
     * Listeners registered by this instance; unregisterLocationListeners removes each one from the
     * LocationManager.
     */
    private LinkedList<LocationProviderListener> m_locationListeners =
            new LinkedList<LocationProviderListener> ();
    /**
     * One permit, with no search running, means the permit is free. onRun holds it during the
     * wait, and a release by a listener or by cancel ends the wait early.
     */
    private Semaphore m_waitingForLocation = new Semaphore(1);

    private class LocationProviderListener
    {
        public String name;
        public LocationListener listener;
        public LocationProviderListener(String providerName, LocationListener providerListener)
        {
            name = providerName;
            listener = providerListener;
        }
    }
    private LocationManager m_locationManager;

    public enum Provider
    {
        NETWORK ("network"), GPS ("gps");
        private final String m_name;

        Provider(String name)
        {
            m_name = name;
        }

        String getName()
        {
            return m_name;
        }
    }

    /***************** Constructor ****************/
    public LocationRunnable(String actionName,
                            Context ctx,
                            Handler h,
                            EnumSet<Provider> requestedProviders)
    throws NullPointerException
    {
        // Throws NullPointerException when the location service is unavailable, so callers must be
        // ready to catch it.
        super(actionName);
        mHandler = h;
        m_requestedProviders = requestedProviders;

        String locationService = Context.LOCATION_SERVICE;
        m_locationManager = (LocationManager) ctx.getSystemService(locationService);

        if (m_locationManager == null)
        {
            throw new NullPointerException("Could not get an instance of LocationManager");
        }
    }

    @Override
    public void onRun ()
    {
        m_pendingRequest = true;
        int msg2Send = LOCATION_INVALID;
        m_millisBeginning = System.currentTimeMillis();
        // Clearing here keeps a previous run's fix out of this run's messages; addLocationListener
        // may reseed it from the last known location.
        m_currLocation = null;

        boolean registeredListeners = registerLocationListeners();

        if (registeredListeners)
        {
            // Arrange for locking functionality.
            try
            {
                // Takes the single permit, so the timed tryAcquire below blocks until someone
                // releases one.
                m_waitingForLocation.acquire();
            }
            catch (InterruptedException e1)
            {
                LOG.e("Could not initiate LocationThread locking mechanism: ", e1.getMessage());
            }

            boolean searchCompletedInTime = false;

            try
            {
                // Returns true when a location update or cancelCurrentSearch releases a permit
                // within the timeout, and false after sixty seconds.
                searchCompletedInTime =
                        m_waitingForLocation.tryAcquire(LOCATION_LISTENER_TIMEOUT,
                                                         TimeUnit.SECONDS);
            }
            catch (InterruptedException e)
            {
                LOG.w("Location's waiting lock caught an InterruptedException, " +
                          "canceling the operation. Exception: ", e.getMessage());
                msg2Send = LOCATION_CANCELED;
            }

            if (!searchCompletedInTime)
            {
                LOG.w("Location's waiting  out because of timeout");
                msg2Send = LOCATION_TIMEOUT;
            }

            // When the wait ends early, msg2Send is still LOCATION_INVALID and nothing is sent
            // here; the listener has already posted LOCATION_FOUND, and a cancel posts nothing.
            if (msg2Send != LOCATION_INVALID)
            {
                sendHandlerStatusMsg(msg2Send);
            }

            unregisterLocationListeners();
            // Several updates may each have released a permit, so all of them are drained and
            // exactly one is restored, ready for the next run.
            m_waitingForLocation.drainPermits();
            m_waitingForLocation.release();
        }

        m_pendingRequest = false;
    }

    /**
     * The probe succeeds only while the permit is free, meaning no wait is in progress, and it is
     * handed straight back. Otherwise the release wakes the waiting onRun as though the search had
     * finished.
     */
    public void cancelCurrentSearch()
    {
        // Cancel is valid only if the thread is currently searching for the location.
        if (m_waitingForLocation.tryAcquire() == true)
        {
            // If succeded to acquire the lock, the search is not happening at the moment.
            LOG.w("LocationThread is not searching location right now. Cannot cancel.");
            m_waitingForLocation.release();
        }
        else
        {
            LOG.i("Canceling current location search");
            m_waitingForLocation.release();
        }
    }

    private void sendHandlerStatusMsg(int resultState)
    {
        Bundle b = new Bundle();
        b.putInt(FIND_WIFI_RESULT_KEY, resultState);

        // handle the result
        if (m_currLocation != null)
        {
            long millisPassed = System.currentTimeMillis() - m_millisBeginning;
            LOG.d("LocationThread: result - " + resultState,
                      ", took " + millisPassed,
                      " millis. lat=" + m_currLocation.getLatitude() + "Lng=" + m_currLocation.getLongitude());
            // Coordinates go into the bundle only for LOCATION_FOUND with a known location; every
            // other result carries just the code.
            if (resultState == LOCATION_FOUND)
            {
                b.putDouble(FIND_WIFI_LAT_KEY, m_currLocation.getLatitude());
                b.putDouble(FIND_WIFI_LON_KEY, m_currLocation.getLongitude());
            }
        }
        else
        {
            LOG.w("currLocation is null - could not resolve location! resultState = ",
                      new Integer(resultState));
        }

        Message msg = mHandler.obtainMessage();
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    /**
     * A provider that throws is logged and skipped. If none is enabled, LOCATION_MANUAL is posted
     * here and onRun returns without waiting.
     */
    private boolean registerLocationListeners()
    {
        boolean registeredSomeListeners = false;
        for (Provider provider : m_requestedProviders)
        {
            try
            {
                boolean isProviderEnabled =
                        m_locationManager.isProviderEnabled(provider.getName());
                if (isProviderEnabled)
                {
                    addLocationListener(provider.getName());
                    registeredSomeListeners = true;
                }
            }
            catch(Exception e)
            {
                LOG.d("location manager exception: ", Log.getStackTraceString(e));
            }
        }

        if (!registeredSomeListeners)
        {
            sendHandlerStatusMsg(LocationRunnable.LOCATION_MANUAL);
        }

        return registeredSomeListeners;
    }

    public void unregisterLocationListeners()
    {
        if (m_locationManager != null)
        {
            for (LocationProviderListener listener : m_locationListeners)
            {
                m_locationManager.removeUpdates(listener.listener);
                LOG.d("Unregistering location listener - ", listener.name);
            }
        }
    }

    private void addLocationListener(String provider)
    {
        // Seeds the location with the provider's cached fix; the call may return null if the
        // provider has none.
        m_currLocation = m_locationManager.getLastKnownLocation(provider);  // init loc from last
        LocationListener ll = new LocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                // Every update posts LOCATION_FOUND and releases a permit until the listeners are
                // removed, so the handler may receive more than one result per run.
                m_currLocation = location;
                sendHandlerStatusMsg(LOCATION_FOUND);
                m_waitingForLocation.release();
            }
            @Override
            public void onProviderDisabled(String provider)
            {}
            @Override
            public void onProviderEnabled(String provider)
            {}
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras)
            {}
        };
        // Zero minimum time and distance request every update, and callbacks are delivered on the
        // main looper while onRun blocks on the pool thread.
        m_locationManager.requestLocationUpdates(provider, 0, 0, ll, Looper.getMainLooper());
        m_locationListeners.add(new LocationProviderListener(provider, ll));
        LOG.d("Registered location listener - ", provider);
    }

    public boolean pendingRequest() {
    	return m_pendingRequest;
    }
};//LocationRunnable
