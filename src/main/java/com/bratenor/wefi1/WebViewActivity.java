/*
 * Hosts a remote web flow in an embedded browser, with a waiting image shown until the first page
 * is rendered. Subclasses supply the starting address through prepareUrl(), which openBrowser()
 * loads on every onStart, and prepareGeneralUrl() builds such an address from engine ids, location
 * and a debug flag. The host of that address is kept so the WebViewClient can keep same-host
 * http(s) links inside the view and hand every other link to an external Intent. Load errors raise
 * a dialog that closes the activity, and page JavaScript can call back through an object
 * registered as "wefi".
 */
package com.bratenor.wefi1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import location.LocationCoordinates;

import logic.Engine;
import logic.EnginePrefs;
import logic.LoggerWrapper;

import sdk.Client2Engine;

import util.LogSection;

/**
 * Abstract super-class for all web-based remote-flows activities.
 * Derived classes supply the URL to load by implementing prepareUrl().
 */
public abstract class WebViewActivity extends TrackedActivity
{
    private static final int MENU_ITEM_MAIN_SCREEN = 0;

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);

    /**
     * Public constant for other code to read; nothing in this class uses it.
     */
    public final static String URL_DOMAIN = "content.example";

    private ImageView loadingWebResultsImage;
    /**
     * Host of the last loaded start address, recorded by openBrowser and compared by isWebFlowUrl;
     * null when prepareUrl returned null, in which case no link counts as part of the flow.
     */
    private String m_webFlowHost;
    /**
     * Set by onReceivedError so that the next rendered picture, the error page's own, only resets
     * this flag and does not dismiss the waiting image.
     */
    public boolean loadingErrorPage;
    /**
     * True from onStart until the first non-error picture arrives, so the waiting image is
     * dismissed at most once per start.
     */
    private boolean m_loadingInitialWebPage;

    /**
     * Set when the page calls finish() through the JavaScript bridge; subclasses can read it to
     * tell a completed flow from a user exit.
     */
    protected boolean m_webFlowFinished;

    protected WebView webView;

    private static final int WEB_LOADING_IMAGE_RSC = R.drawable.web_loading_image;
    private static final int WEB_LOADING_IMAGE_LANDSCAPE_RSC = R.drawable.web_loading_image_land;

    protected static final String URL_CTL_PREFIX = "/ctlClient/?";

    private static final boolean JAVASCRIPT_ENABLED = true;

    @Override
	public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.findwifi);

        Configuration currentConig = getResources().getConfiguration();
        // The waiting image is chosen for the current orientation and shown before the page loads;
        // onConfigurationChanged swaps it if the device rotates while it is still visible.
        int imageID = chooseWebLoadingImage(currentConig);

        loadingWebResultsImage = (ImageView) findViewById(R.id.findWifiWaitingImage);
        loadingWebResultsImage.setImageResource(imageID);
        loadingWebResultsImage.setVisibility(View.VISIBLE);
        
        webView = (WebView) findViewById(R.id.webkit);
        webView.setWebViewClient(new WeFiWebViewClient());
        webView.setPictureListener(new WebView.PictureListener()
		{
        	/**
        	 * Removes the waiting image when the initial page renders,
        	 * unless the picture belongs to an error page.
        	 */
			@Override
			public void onNewPicture(WebView view, Picture picture)
			{
				// An error picture consumes the flag, so the picture after it may count as the
				// initial page if it arrives while m_loadingInitialWebPage is still true.
				if(loadingErrorPage == false)
				{
					if(m_loadingInitialWebPage == true)
					{
						m_loadingInitialWebPage = false;
						LOG.d("dismissing the waiting image onNewPicture");
						onWebPageLoaded();
					}
				}
				else
					loadingErrorPage = false;
			}
		});

        //Enable JavaScript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(JAVASCRIPT_ENABLED);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Exposes JavaScriptInterface to page scripts as the global object "wefi", so scripts call
        // for example wefi.finish().
        webView.addJavascriptInterface(new JavaScriptInterface(), "wefi");
	}

    private int chooseWebLoadingImage(Configuration currentConig)
    {
        int imageID = WEB_LOADING_IMAGE_RSC;
        if (currentConig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            imageID = WEB_LOADING_IMAGE_LANDSCAPE_RSC;
        return imageID;
    }

	@Override
	public void onStart()
	{
		super.onStart();
		// Rearming the flag before reloading makes the waiting-image dismissal run again on every
		// restart, since openBrowser reloads the start address each time.
		m_loadingInitialWebPage = true;

		openBrowser();
	}

	@Override
    public void onDestroy()
    {
		// clear the cache of the webview.
		webView.clearCache(true);

		super.onDestroy();
	}

   protected void openBrowser()
    {
        try
        {
            String url = prepareUrl();
            LOG.i("Opening WebView URL: ", url);

            // The host is taken before loading so link checks made during this load already
            // compare against it.
            m_webFlowHost = (url != null) ? Uri.parse(url).getHost() : null;
            webView.loadUrl(url);
    	}
    	catch (Exception e){
    		// Any failure while building or loading the address is reported and leaves the
    		// activity showing the waiting image.
    		Client2Engine.crashReport(e);
    	}
    }

	protected String prepareGeneralUrl(int pageId) {
		final int cnu = Engine.m_cpBridge.userId();
		final long cnc = Engine.m_cpBridge.clientId();
		final long cnr = Engine.m_cpBridge.cnrId();
		LocationCoordinates location = Engine.m_currentLocation.getCurrentLocation();
		ClientPrefs clientPrefs = ClientPrefs.getInstance();
		final boolean isWebDebug = clientPrefs.webDebug();

		// Session id is always passed as 0 here. Example: pageId 5, client 7, cnr 3, user 2, no
		// location, debug off gives serverUrl +
		// "/ctlClient/?id=5#&c=7&u=2&r=3&t=0&lat=0.0&lng=0.0&debug=0".
		final String url = composeUrlParts(pageId, cnc, cnr, cnu, 0, location, isWebDebug);

		return url;
	}

	private final static String
		composeUrlParts(final int pageId, final long cnc, final long cnr, final int cnu, final int sessionId, final LocationCoordinates location, final boolean debug)
	{
		final StringBuilder sb = new StringBuilder();

		final EnginePrefs enginePrefs = EnginePrefs.getInstance();
	    final String socialSrvrUrl = enginePrefs.getSocialServerUrl();

		sb.append(socialSrvrUrl);
		sb.append(URL_CTL_PREFIX);
		// The "#" ends the query after id, so every parameter that follows sits in the URI
		// fragment, not in the query string.
		sb.append("id=").append(pageId).append("#");
		sb.append("&c=").append(cnc).append("&u=").append(cnu).
		   append("&r=").append(cnr).
		   append("&t=").append(sessionId).
		   append("&lat=").append((location != null) ? location.lat() : 0.0).
		   append("&lng=").append((location != null) ? location.lng() : 0.0).
		   append("&debug=").append(debug ? 1 : 0);

		return sb.toString();
	}

    private void dismissWaitingImage()
    {
        loadingWebResultsImage.setVisibility(View.INVISIBLE);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENU_ITEM_MAIN_SCREEN, Menu.NONE, R.string.menuMainScreen)
			.setIcon(android.R.drawable.ic_menu_revert);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		final boolean ret;
		if (super.onOptionsItemSelected(item))
			ret = true;
		else
			switch (item.getItemId())
			{
				case MENU_ITEM_MAIN_SCREEN:
					// go to main search screen.
					this.finish();
					ret = true;
					break;
				default:
					ret = super.onOptionsItemSelected(item);
			}
		return ret;
	}

	/**
	 * Goes back in the WebView's browser-style history if possible,
	 * but only once the waiting image is no longer shown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//If KeyCode is Back and we're not loading an image, try to go back in the WebView history
		final boolean ret;
		// Back is consumed only after the waiting image has been hidden and there is history to go
		// back to; otherwise the default handling, usually closing the activity, applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && loadingWebResultsImage.getVisibility() != View.VISIBLE && webView.canGoBack())
		{
			webView.goBack();
			ret = true;
		}
		else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
        super.onConfigurationChanged(newConfig);

        if (loadingWebResultsImage.getVisibility() == View.VISIBLE)
        {
	        int imageID = chooseWebLoadingImage(newConfig);
	        loadingWebResultsImage.setImageResource(imageID);
        }
	}

	private class WeFiWebViewClient extends WebViewClient
	{
	    private void openGoogleMaps(String url)
	    {
	        // Open a Google Maps Intent
	        try
	        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
	        }
	        catch (Exception e)
	        {
	        	LOG.e("openGoogleMaps: Err=", e.toString());
	        }

	    }

	    private void openOutside(String url)
	    {
	        try
	        {
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            startActivity(intent);
	        }
	        catch (Exception e)
	        {
	        	LOG.e("openOutside: Err=", e.toString());
	        }
	    }

	    private boolean isWebFlowUrl(String url)
	    {
	        final Uri uri = Uri.parse(url);
	        final String scheme = uri.getScheme();
	        final String host = uri.getHost();
	        return m_webFlowHost != null && host != null && host.equalsIgnoreCase(m_webFlowHost)
	            && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	    }

        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            LOG.v("openning {URL=", url, "}");
            
            final boolean openHere;
            
            // Every branch returns true, so the WebView never navigates by itself; in-flow links
            // are loaded explicitly with view.loadUrl and all others go to Intents.
            if (url.startsWith("geo")){
            	// Open the URL in Google Maps, if exists.
            	openGoogleMaps(url);
            	openHere = true;
            }
            else if (isWebFlowUrl(url)){
	            // open here.
            	view.loadUrl(url);
	        	openHere = true;
            }
            else{
            	// pages of other sites open outside of this view.
            	openOutside(url);
            	openHere = true;
            }
        	return openHere;            
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
        {
            try
            {
                loadingErrorPage = true;

                LOG.i("WebView received an error. Code: ", Integer.toString(errorCode), ", ", description,
                      " Failing URL: ", failingUrl);

                // ERROR_HOST_LOOKUP is the WebViewClient constant -2; other codes are only logged
                // and then get the same dialog.
                if(errorCode != ERROR_HOST_LOOKUP)
                    LOG.d("Displaying error dialog instead of failing URL even though error code is ",
                          errorCode, " and not -2.");

                displayConnectivityErrorDialog();

            } catch(WindowManager.BadTokenException bte) {
                // The activity may already be closing when the error arrives
                LOG.i("Caught an error when the Activity was already closing: ", bte.getMessage());
            } catch(Exception e) {
                Engine.crashReport(e);
            }
        }

        /**
         * Display a connectivity error dialog that closes the activity
         */
        public void displayConnectivityErrorDialog() {

            // The dialog has no negative button, so its single button always ends the activity.
            new AlertDialog.Builder(WebViewActivity.this)
                .setTitle(R.string.webview_no_internet_dialog_title)
                .setMessage(R.string.webview_no_internet_dialog_message)
                .setIcon(android.R.drawable.ic_dialog_alert)

                // pressing the button closes the activity
                .setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        WebViewActivity.this.finish();
                    }
                }).show();
        }
	}


    /**
     * Called when the initial page has been rendered
     */
    protected void onWebPageLoaded() {
        dismissWaitingImage();

    }

    final class JavaScriptInterface {
        /**
         * Shadows the outer logger with an instance field referring to the same logger.
         */
        LoggerWrapper LOG = WebViewActivity.LOG;

        public JavaScriptInterface() {
        }

        @JavascriptInterface
        public void finish() {
            LOG.i("JavaScriptInterface: received call for finish()");
            m_webFlowFinished = true;
            WebViewActivity.this.finish();
        }

        @JavascriptInterface
        public void updateTopology() {
            LOG.i("JavaScriptInterface: received call for updateTopology()");
            Engine.m_cpBridge.restartServerFlow();
        }

        @JavascriptInterface
        public void setCnu(String cnu) {
            LOG.i("JavaScriptInterface: received call for setCnu(", cnu, ")");
            // The id arrives as text from the page and is parsed with Integer.valueOf, so a
            // non-numeric string throws NumberFormatException.
            Engine.m_cpBridge.setUserId(Integer.valueOf(cnu));
        }

        @JavascriptInterface
        public void mappingCompleted() {
            LOG.i("JavaScriptInterface: received call for mappingCompleted()");
            // The success notification shows the SSID the device is connected to when the page
            // reports completion.
            String currentSsid = Engine.wifiCmds().getConnectedSSID();
            Engine.m_notifMan.showconnectSuccessNotif(currentSsid);
        }

    }



    /**
     * Implemented by derived classes.
     *
     * This method is called from openBrowser() when the activity starts.
     * @return url - Url for the webview to load.
     */
    protected abstract String prepareUrl();
}
