/*
 * Finds Wi-Fi spots near a place and reports them through EventsMngr.findWiFiResult. A search
 * starts from a fresh fix obtained by a LocationRunnable (startFind), from given coordinates, or
 * from an address. Each path builds a JSON query URL, fetches the response over HTTP, and parses
 * it into WeFiAPInfo entries with extended details. Only one location search may run at a time,
 * gated by the runnable's shared pending flag. The class also builds web query strings from the
 * client and user ids held by Engine.
 */
package location;

import android.os.Bundle;
import android.os.Message;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiAPLocation;
import com.bratenor.sdk.common.WeFiApCategories;
import com.bratenor.sdk.common.WeFiExtendedApInfo;
import com.bratenor.sdk.common.WeFiFindWiFiResult;
import com.bratenor.sdk.common.WeFiLoginType;
import com.bratenor.sdk.util.TextUtil;
import com.bratenor.wefi1.WeFi;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;

import logic.Engine;
import logic.LoggerWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.stateHandler.EventsMngr;

import util.LogSection;
import util.PoolExecutor;
import util.WeFiThreadPool;

public class FindWiFiMan {
	/**
	 * Returned on shutdown or when no connection object is obtained; unlike null, it is reported
	 * as SUCCESS with zero spots.
	 */
	private static final WeFiAPInfo[] emptyApList = new WeFiAPInfo[0];
	/**
	 * An apGroup value equal to InternetGroup marks a spot verified, and one equal to CaptiveGroup
	 * marks it a captive portal.
	 */
	private static final int InternetGroup = 1;
	private static final int CaptiveGroup = 5;
	
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Location);
	
	private final static String FindWiFiBaseURL = "http://portal.example/ctlClient/?id=77&type=json&p=android";
	private static final String FindWiFiLocParam = "&lat=";
	private static final String FindWiFiAddrParam = "&add=";
    /**
     * Applies only to establishing the connection; reading the response has no timeout set here.
     */
    private static final int   ConnectTimeout = 7*1000; // connect timeout for the find-WiFi request, in ms
	
	/**
	 * Last runnable started by startFindInt; stop and canLaunchFindWiFi consult it.
	 */
	private LocationRunnable m_locationThread;
	private final LocationHandler     m_locationHandler;
	
	/**
	 * Handler given to the next LocationRunnable; startFind sets it to the caller's handler or to
	 * the default one.
	 */
	LocationHandler m_handler = null;

	public FindWiFiMan()
	{
		// Default handler: on LOCATION_FOUND it queries for spots around the found coordinates,
		// and any other result (timeout, manual, canceled) is reported as NO_SPOTS_FOR_LOCATION.
		m_locationHandler = new LocationHandler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				if(getLocationResult(bundle) == LocationRunnable.LOCATION_FOUND){
					LocationCoordinates loc = extractLocationData(bundle);
					LOG.d("findwifi - Location detected - ", loc); 
					handleLocationFound(loc);
				}else{
	                if (EventsMngr.isInitialized())                    
	                    EventsMngr.unique().findWiFiResult (WeFiFindWiFiResult.NO_SPOTS_FOR_LOCATION, null);
				}
			}
		};
	}
	
	/**
	 * Has effect only while the last runnable is waiting for a fix; otherwise cancelCurrentSearch
	 * just logs and returns.
	 */
	public void stop ()
	{
		if (m_locationThread!=null)
		{
			LOG.i ("FindWiFiMan - stopping");
		    m_locationThread.cancelCurrentSearch();
		}
	}
	
	/**
	 * Returns true once a runnable is submitted, not when a location is found; returns false if a
	 * search is already pending or the runnable could not be built.
	 */
	public boolean startFind (LocationHandler useThisHandler)
	{
		boolean findStarted = false;
		LOG.i ("FindWiFiMan - startFind");
		
        if (useThisHandler!=null)
        	m_handler = useThisHandler;
        else
            m_handler = m_locationHandler;
        
        if (canLaunchFindWiFi())
        {
        	findStarted = startFindInt ();
        }
        
        return findStarted;
	}
	
    /**
     * Performs the HTTP query synchronously on the calling thread; true only means the query was
     * attempted, and the outcome arrives through EventsMngr.
     */
    public boolean getSpots(double lat, double lng)
    {
    	LOG.i ("FindWiFiMan - getSpots with lat ", String.valueOf(lat), " lng ", String.valueOf(lng));
        boolean started = false;

        if(canLaunchFindWiFi()){
            handleLocationFound(new LocationCoordinates(lat, lng));
            started = true;
        }

        return started;
    }
	
    public boolean getSpots(String address)
    {
        LOG.i ("FindWiFiMan - getSpots with ", address);
    	boolean started = false;

    	if(canLaunchFindWiFi()){
    		handleLocationFound(address);
    		started = true;
    	}
    	
    	return started;
    }

    /**
     * Ready when no runnable was ever started or when the static pending flag is clear; that flag
     * is shared by every LocationRunnable, so a search started by CurrentLocationTracker also
     * makes this busy.
     */
    public boolean canLaunchFindWiFi()
    {
    	boolean canLaunch = (m_locationThread==null)||(!m_locationThread.pendingRequest());
    	
        if (!canLaunch)
        {	
        	LOG.w ("FindWiFiMan - busy!!!"); 
        }
        
    	return canLaunch;
    }

    private boolean startFindInt()
    {
    	boolean started = false;
    	try{
			// start a task for location tracking
	        m_locationThread = new LocationRunnable("startFindInt",WeFi.App(), m_handler,
	                EnumSet.of(LocationRunnable.Provider.NETWORK, LocationRunnable.Provider.GPS));
    	}catch(NullPointerException e){
    		// The runnable's constructor throws NullPointerException when no LocationManager is
    		// available; that case reports false and submits nothing.
    		return started;
    	}
        // Requests both network and GPS providers, and the first fix from either ends the wait.
        WeFiThreadPool.submit(m_locationThread,PoolExecutor.GLOBAL_TASKS);
        started = true;
    	
    	return started;
    }

    public static void handleLocationFound(LocationCoordinates loc)
    {
        String jsonUrl = prepareJsonUrl(String.valueOf(loc.lat()), String.valueOf(loc.lng()));
        getFindWiFiData(jsonUrl);
    }
    
    public static void handleLocationFound(String address)
    {   
    	String jsonUrl = prepareJsonUrl(address);
        getFindWiFiData(jsonUrl);
    }
   
    /**
     * A null list (HTTP error or exception) becomes GENERAL_ERROR; an empty list still counts as
     * SUCCESS.
     */
    private static void getFindWiFiData(String jsonUrl)
    {
        WeFiAPInfo[] apList = processJson(jsonUrl);
        if ((apList != null) && EventsMngr.isInitialized())
            EventsMngr.unique().findWiFiResult (WeFiFindWiFiResult.SUCCESS, apList);
        else
            EventsMngr.unique().findWiFiResult (WeFiFindWiFiResult.GENERAL_ERROR, null);
    }
     
    /**
     * Static synchronization lets only one request run at a time across all callers. The method
     * returns null for a non-200 response or any exception, and emptyApList if the engine starts
     * shutting down between steps.
     */
    public synchronized static WeFiAPInfo[] processJson (String strURL)
    {
        WeFiAPInfo[] apList;
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            if (connection == null)
                return emptyApList;
            
            connection.setConnectTimeout(ConnectTimeout);
            connection.setInstanceFollowRedirects( true );
            
            if (Engine.shuttingDown())
            	return emptyApList;
            connection.connect();
            
            if (Engine.shuttingDown())
            	return emptyApList;
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;

            DataInputStream content = new DataInputStream(connection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(content));
            // Only the first line of the body is parsed; an empty body makes jsonData null, and
            // the exception that follows is caught below and returns null.
            String jsonData = br.readLine();
            if (Engine.shuttingDown())
            	return emptyApList;
            jsonData = jsonData.substring(12); // skip the 12-character prefix before the JSON array
            
            JSONArray jsonArray = new JSONArray(jsonData);
            int numOfRes = jsonArray.length();
            LOG.i("FindWiFiMan - processJson get " + String.valueOf(numOfRes));
            apList = new WeFiAPInfo[numOfRes];

            for (int i=0; i < numOfRes ; i++)
            {
                JSONObject jsObj = jsonArray.getJSONObject(i);
                apList[i] = new WeFiAPInfo();
                apList[i].setSSID(jsObj.getString("SSID"));
                apList[i].setWeFiExtendedApInfo(getExInfo(jsObj));
                String strGroup = jsObj.getString("apGroup");
                int group = 0;
                try
                {
                    // A non-numeric apGroup leaves group at 0, so the spot is not verified; for
                    // example "1" is verified, while "5" is not verified but gets the captive flag
                    // in getExInfo.
                    group = Integer.valueOf(strGroup);
                }
                catch (Exception e)
                {}
                apList[i].setVerified((group == InternetGroup));

            }//for(...)

            try{
                br.close();
                content.close();
            }catch(Exception e){
                //do nothing. we did all we could to close the conection :]
            }
        } catch (Exception e) {
        	LOG.w ("FindWiFiMan - exception in processJson"); 
        	LOG.w ("Reason: ", e.getMessage()); 
            return null;
        }
        return apList;
    }
    
    /**
     * Each numeric field falls back to a default when it fails to parse: category -1, distance -1,
     * group 0, lat and lon 0. A missing key makes getString throw, which skips every later field
     * but still returns the partly filled object.
     */
    private static  WeFiExtendedApInfo getExInfo(JSONObject jsObj)
    {
        WeFiExtendedApInfo weFiExtendedApInfo = new WeFiExtendedApInfo();

        try{
            String strCat = jsObj.getString("category");
            int cat = -1;
            try
            {
                cat = Integer.valueOf(strCat);
            }
            catch (Exception e) // no category specified
            {}
            weFiExtendedApInfo.setCategory(WeFiApCategories. int2Cat(cat));

            String strDistance = jsObj.getString("distance");
            double distance = -1;
            try
            {
                distance = Double.valueOf(strDistance);
            }
            catch (Exception e)
            {}
            weFiExtendedApInfo.setDistance(distance);

            String strPaid = jsObj.getString("isPaid");
            boolean paid = false;
            try
            {
                // Boolean.valueOf does not throw; any text other than "true" (ignoring case)
                // yields false.
                paid = Boolean.valueOf(strPaid);
            }
            catch (Exception e)
            {}
            weFiExtendedApInfo.setPaid(paid);

            String strGroup = jsObj.getString("apGroup");
            int group = 0;
            try
            {
                group = Integer.valueOf(strGroup);
            }
            catch (Exception e)
            {}
            weFiExtendedApInfo.setIsCaptivePortal((group == CaptiveGroup));

            weFiExtendedApInfo.setPlaceName(jsObj.getString("apName"));

            WeFiLoginType loginType = WeFiLoginType.UNKNOWN;
            String strloginType = jsObj.getString("loginType");
            // Matching ignores case, and any other value, including an empty one, stays UNKNOWN.
            if (TextUtil.strEqualIgnoreCase(strloginType, "eAcceptTerms"))
               loginType = WeFiLoginType.ACCEPT_TERMS;
            else
            if (TextUtil.strEqualIgnoreCase(strloginType, "eSignIn"))
               loginType = WeFiLoginType.SIGN_IN;
            weFiExtendedApInfo.setLoginType(loginType);

            String strLat = jsObj.getString("lat");
            double lat = 0;
            try
            {
                lat = Double.valueOf(strLat);
            }
            catch (Exception e)
            {}

            String strLon = jsObj.getString("long");
            double lon = 0;
            try
            {
                lon = Double.valueOf(strLon);
            }
            catch (Exception e)
            {}

            WeFiAPLocation weFiAPLocation = new WeFiAPLocation();
            weFiAPLocation.setLat(lat);
            weFiAPLocation.setLon(lon);
            weFiExtendedApInfo.setLocation(weFiAPLocation);

        }//try
        catch (Exception e) {
        	LOG.w ("FindWiFiMan - exception in getExInfo"); 
        }
        return weFiExtendedApInfo;
    }

    private static String prepareJsonUrl(String address)
    {
        // Only spaces are encoded, so "Main St" becomes "Main%20St" while other characters pass
        // through unchanged.
        String noSpaces = address.replace(" ", "%20");
        StringBuilder urlStr = new StringBuilder(250);

        urlStr.append(FindWiFiBaseURL);
        urlStr.append(FindWiFiAddrParam);
        urlStr.append(noSpaces);

        LOG.i("FindWiFiMan - JSON URL -", urlStr.toString());

        return urlStr.toString();
    }
    
    /**
     * For lat 40.5 and lng -73.9 the result is the base URL followed by "&lat=40.5&lng=-73.9".
     */
    private static String prepareJsonUrl(String latitude, String longitude)
    {
        StringBuilder urlStr = new StringBuilder(250);

        urlStr.append(FindWiFiBaseURL);
        urlStr.append(FindWiFiLocParam);
        urlStr.append(latitude);
        urlStr.append("&lng=");
        urlStr.append(longitude);

        LOG.i ("FindWiFiMan - JSON URL -", urlStr.toString());

        return urlStr.toString();
    }
    
    /**
     * Returns only the query string, with no scheme or host; for page 77 and session 0 it begins
     * "id=77&p=Android&c=" followed by the client id.
     */
    private static String prepareWebUrl(int pageId, int sessionId, String latitude, String longitude)
    {
        // query string: id = page id, p = platform, c = client id, u = user id,
        //               t = session, lat / lng = coordinates
        int cnu = Engine.m_cpBridge.userId();
        long cnc = Engine.m_cpBridge.clientId();
        StringBuilder urlStr = new StringBuilder(250);
        String platform = "Android";
        urlStr
        .append("id="   ).append(pageId  )
        .append("&p="   ).append(platform  )
        .append("&c="   ).append(cnc   )
        .append("&u="   ).append(cnu   )
        .append("&t="   ).append(sessionId)
        .append("&lat=" ).append(latitude )
        .append("&lng=" ).append(longitude); 

        LOG.i ("FindWiFiMan - WEB URL -", urlStr.toString());

        return urlStr.toString();
    }
    
    public static String prepFindWifiLocationUrl (LocationCoordinates loc)
    {
    	return prepareWebUrl (77, 0, String.valueOf(loc.lat()), String.valueOf(loc.lng()));
    }
    
    public static String prepFindWifiManualUrl ()
    {
    	// Passing empty coordinates yields a query ending in "&lat=&lng=".
    	return prepareWebUrl (73, 0, "", "");
    }

}
