/*
 * Shows the visible access points in a list with four titled sections (verified, open, captive
 * portal, locked), along with toggle buttons for WiFi and for auto-connect mode. Engine callbacks
 * such as scanUpdated, wiFiIsOn and connectStateChanged first store the incoming WeFiExtendedState
 * with setState and then redraw from it, because every redraw path reads getState(). drawState is
 * the central redraw: with WiFi on it rebuilds the list and syncs the buttons, and with WiFi off
 * or no state it empties the list. Tapping a non-header row opens an ApPrefDialog for that AP, and
 * the options menu offers a refresh that is enabled only while WiFi is on.
 */
package com.bratenor.wefi1;

import analytics.AnalyticsManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApCategories;
import com.bratenor.sdk.common.WeFiConnectionState;
import com.bratenor.sdk.common.WeFiExtendedApInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.wefi1.dialog.ApPrefDialog;

import java.util.ArrayList;

import logic.Engine;
import logic.ServerState;
import logic.SpotsFilterType;

import sdk.Client2Engine;

import util.General;

public class SpotsListView extends WeFiActivity 
{


	/**
	 * Four lists hold one scan's APs as addSpot sorts them; clearScan empties them before each
	 * rebuild, and the 10 is only an initial capacity.
	 */
	private ArrayList<WeFiAPInfo> m_verifiedAPS = new ArrayList<WeFiAPInfo>(10);
	private ArrayList<WeFiAPInfo> m_openAPS = new ArrayList<WeFiAPInfo>(10);
	private ArrayList<WeFiAPInfo> m_captiveAPS = new ArrayList<WeFiAPInfo>(10);
	private ArrayList<WeFiAPInfo> m_lockedAPS = new ArrayList<WeFiAPInfo>(10);

    private APCellAdapter		  m_APCellAdapter;
    private ListView			  m_spotsList;
    private ToggleButton		  m_ButtonAuto;
    private ToggleButton 		  m_ButtonWiFi;
    
	private WeFiAPInfo 			  m_selApInfo;
    
	private ApPrefDialog          m_apPrefDialog;
    /**
     * Becomes true when a scan reports zero APs while the previous one did not, so one empty scan
     * leaves the old list on screen; a second empty scan in a row takes the rebuild branch, resets
     * the flag to false and clears the list.
     */
    private boolean               m_LastScanEmpty = false;
    private boolean               m_hasPass;
	
	/**
	 * Section ids passed to the adapter with each AP; scanUpdated adds the sections in this
	 * numeric order, which is also the display order.
	 */
	static final int VERIFIED_SECTION   = 0;
	static final int OPEN_SECTION       = 1;
	static final int CAPTIVE_SECTION    = 2;
	static final int LOCKED_SECTION     = 3;
	static final int UNKNOWN_SECTION    = -1;
	    
    
    public SpotsListView()
    {

    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try
		{
		
		    setContentView(R.layout.spotslist);

	        // The adapter and buttons must exist before drawState below, since drawState can clear
	        // or fill the adapter and set the toggles.
	        m_APCellAdapter = new APCellAdapter(this);
	        
	        // getting the UI resources
	        m_spotsList = (ListView) findViewById(R.id.ListViewSpots);
	        m_ButtonAuto= (ToggleButton) findViewById(R.id.ButtonAutoCon);
	        
	        m_ButtonAuto.setTextOff(getString(R.string.TurnAutoConOnShort));
	        m_ButtonAuto.setTextOn(getString(R.string.TurnAutoConOffShort));
	        
	        m_ButtonWiFi = (ToggleButton) findViewById(R.id.ButtonWifi);
	        
	        m_ButtonWiFi.setTextOff(getString(R.string.WiFiOff));
	        m_ButtonWiFi.setTextOn(getString(R.string.WiFiOn));
	        
	        m_ButtonWiFi.setOnClickListener(new  View.OnClickListener() 
	        {
	            @Override
	            public void onClick(View v) 
	            {
	                onButtonWiFiClicked();
	            }
	        });
	        
	        m_ButtonAuto.setOnClickListener(new  View.OnClickListener() 
	        {
	            @Override
	            public void onClick(View v) 
	            {
	                onButtonAutoConClicked();
	            }
	        });
	        
	        // The adapter is filled from the current state before it is attached to the list view.
	        drawState();
	        
	        m_spotsList.setAdapter(m_APCellAdapter);
	        m_spotsList.setTextFilterEnabled(true);
	        m_spotsList.setScrollingCacheEnabled(false);
	        m_spotsList.setCacheColorHint(1); // the hint is a color (int)

	        
	        // setting listener to handle item click
	         m_spotsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
		         @Override
		         public void onItemClick(AdapterView parent, View v, int position,
		         long id)
			    {
		             onListItemClick(v, position, id);
		         }
		     });
		}
		catch (Exception e) {
            Client2Engine.crashReport(e);
		}
	}
	
    @Override
    protected void onDestroy() {
		super.onDestroy();
    }
    
    

    // new logic sent a scanupdate
    @Override
	public void scanUpdated(WeFiExtendedState wefiState) 
    {
    	// The state must be stored first because the private scanUpdated reads it through
    	// getState().
    	setState(wefiState);
    	scanUpdated();
	}
    
    // new logic updated that wifi is on. Needs to update GUI
    @Override
	public void wiFiIsOn(WeFiExtendedState wefiState) 
    {
    	setState(wefiState);
		wiFiIsOn();
	}
    
    /**
     * Syncs the auto button to the stored mode, dismisses any wait popup and checks the WiFi
     * toggle; it reads getState() without a null check, so an exception here is caught and
     * reported.
     */
    private void wiFiIsOn()
    {
		try {
			if (getState().getAutoMode())
			{
				setAutoModeGUI();
			}
			else
			{
				setManualModeGUI();
			}
	    	dismissPopup();
	    	
	        m_ButtonWiFi.setChecked(true);
		}
		catch (Exception e) {
            Client2Engine.crashReport(e);
		}
	}

	/**
	 * Switches to the opposite of the mode in the stored state, not the mode implied by the
	 * button's checked flag, and updates the button at once instead of waiting for a callback.
	 */
	void onButtonAutoConClicked()
    {
    	try
    	{
			// Cleared on every press before the state check, including when the state is null.
			s_SSIDOfManualSpot = null;
			
			if(getState() != null)
			{
		    	if (getState().getAutoMode())
				{
					AnalyticsManager.getInstance().trackEventManualButton();
		    		Client2Engine.setManualMode();
		    		setManualModeGUI();
		    		
		    		// If we're not connected there won't be a connectStateUpdate, so need to update the Adapter
		    		if (Engine.wifiCmds().isConnected() == false)
		    		{
		    			m_APCellAdapter.notifyDataSetChanged();
		    		}
				}
				else
				{
					AnalyticsManager.getInstance().trackEventAutoButton();
					// in auto mode
		    		Client2Engine.autoConnect();
		    		
		    		// If auto-connect is chosen while the stored state says WiFi is off, the user
		    		// is also asked to turn WiFi on.
		    		setAutoModeGUI();
	
		    		// check that autoConnect is not connect us over turned off WiFi
					if(getState().getWeFiConnectionState() == 
					        WeFiConnectionState.WIFI_OFF)
					{
						showTurnWiFiOnAlert();
					}
				}
			}
			else
			{
		        LOG.w("AutoConnect button pressed when WeFiExtendedState is null");
			}
				
		}
		catch (Exception e) {
            Client2Engine.crashReport(e);
		}
	}
    
    /**
     * Auto mode shows the toggle checked with dark green text, and manual mode shows it unchecked
     * with red text.
     */
    protected void setAutoModeGUI()
    {
        m_ButtonAuto.setChecked(true);
        m_ButtonAuto.setTextColor(Color.rgb(1, 78, 0));
    }
    
    protected void setManualModeGUI()
    {
        m_ButtonAuto.setChecked(false);
        m_ButtonAuto.setTextColor(Color.RED);
    }
	
	/**
	 * Any stored connection state other than WIFI_OFF counts as on, so a press turns WiFi off;
	 * only WIFI_OFF leads to turnWiFiOn.
	 */
	void onButtonWiFiClicked()
	{
		if(getState() != null)
		{
			try
			{
				if(getState().getWeFiConnectionState() != WeFiConnectionState.WIFI_OFF)
				{
				   turnWiFiOff();
				}
				else
				{
					turnWiFiOn();
				}
			}
			catch (Exception e) {
	            Client2Engine.crashReport(e);
			}
		}
		else
		{
	        LOG.w("WiFi button pressed when WeFiExtendedState is null");
		}
	}

    @Override
	protected AlertDialog.Builder prepareOnlyCpBuilderButtons(){
		// The builder's single positive button only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).
                setPositiveButton(R.string.OnlyCPDlgOKBtn, new DialogInterface.OnClickListener() {
       				@Override
       				public void onClick(DialogInterface dialog, int id) {			    
       					dialog.dismiss();
       				}
       			});
		return builder;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		// BUTTON1 is the positive button; it is disabled each time the AP info dialog is prepared
		// while m_hasPass is true.
		if (m_hasPass && id == DlgIds.DLG_AP_INFO.getId())
		{
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON1).setEnabled(false);
		}
		super.onPrepareDialog(id, dialog);
	}
    
    
	
     /**
      * A header row is ignored; any other row has its AP kept in m_selApInfo and shown in the
      * preference dialog, and a row that is not an APCellView fails the cast and is reported.
      */
     protected void onListItemClick(View v, int position, long id) 
     {
    	 try
    	 {
	        // Get the item that was clicked
    		APCellView  cellView = (APCellView) v;
    		
	        if(cellView != null && !cellView.isListHeader())
	        {
	
	        	// updating information in the activity
	        	m_selApInfo = ((APCellView)v).apInfo();

	        	showApDialog(m_selApInfo);
	        }
        }
        catch(Exception e)
        {
	        Client2Engine.crashReport(e);
        }	 
     }
     
     
     /**
      * Dismisses any earlier preference dialog so only one is open, then passes the BSSID of the
      * active AP, or null when there is none.
      */
     private void showApDialog(WeFiAPInfo apInfo)
     {
    	 if(m_apPrefDialog != null)
         {
             m_apPrefDialog.dismiss();
          }
    	 
    	 String activeBSSID = null;
    	 
    	 if(getActiveAp() != null)
         {
    		 activeBSSID = getActiveAp().getBSSIDAsString();
         }
    	 m_apPrefDialog = new ApPrefDialog(this,apInfo,activeBSSID);
    	                                    
         m_apPrefDialog.show();
     }
    
     // clears the sorted scan results and the adapter
     private void clearScan()
     {
    	// removeAll on the list itself empties it; the adapter is cleared too, so section titles
    	// are re-added on the next rebuild.
    	m_verifiedAPS.removeAll(m_verifiedAPS);
    	m_openAPS.removeAll(m_openAPS);
    	m_captiveAPS.removeAll(m_captiveAPS);
    	m_lockedAPS.removeAll(m_lockedAPS);
      	m_APCellAdapter.clear();
     }
     
     // got an updated scan result 
 	private void scanUpdated()
 	{
 		try {

 			if(!m_LastScanEmpty &&
 			   Engine.m_apListMan.getApNumByFilter(SpotsFilterType.ALL) == 0) {
 				// If the scan was empty - only throw away the last result if the new is empty as well
 				m_LastScanEmpty = true;
 			} else {

 				m_LastScanEmpty = false;

 				clearScan();

 				WeFiAPInfo[] apLst;
 				// With no state, or with WiFi off, no APs are added, but the four titles below are
 				// still added, so the list shows empty section headers.
 				if(getState() != null && getState().getWeFiConnectionState() != 
 						WeFiConnectionState.WIFI_OFF)
 				{
 					apLst  = getState().getVisibleAPList();
 					if (apLst != null)
 					{
 						for(WeFiAPInfo wefiAp : apLst)
 						{
 							addSpot(wefiAp);
 						}
 					}
 				}

 				// All titles and rows are added before a single notifyDataSetChanged, so the list
 				// redraws once per scan.
 				m_APCellAdapter.addVerifiedTitle();
 				updateAdapter(m_verifiedAPS,VERIFIED_SECTION);
 				m_APCellAdapter.addOpenTitle();
 				updateAdapter(m_openAPS,OPEN_SECTION);
 				m_APCellAdapter.addCaptiveTitle();
 				updateAdapter(m_captiveAPS,CAPTIVE_SECTION);
 				m_APCellAdapter.addLockedTitle();
 				updateAdapter(m_lockedAPS,LOCKED_SECTION);
 				m_APCellAdapter.notifyDataSetChanged();
 			}
 		}
 		catch(Exception e)
 		{
 			Client2Engine.crashReport(e);
 		}   	 
 	}
     
     /**
      * Checks run in priority order: inaccessible locked, then captive portal, then verified, then
      * open. For example, a captive-portal AP that also has a category goes to captive, not
      * verified. In the verified test && binds tighter than ||, so an AP qualifies if it is
      * verified, or if its category is neither UNKNOWN nor DEFAULT.
      */
     private void addSpot(WeFiAPInfo currAP)
     {
         boolean isCp = false;
         if (currAP.getWeFiExtendedApInfo() != null){
         	isCp = currAP.getWeFiExtendedApInfo().getIsCaptivePortal();
         }
         // Without extended info the category stays UNKNOWN, so such an AP can reach the verified
         // section only through getVerified.
         WeFiApCategories cat = WeFiApCategories.UNKNOWN;
         WeFiExtendedApInfo exInfo = currAP.getWeFiExtendedApInfo();
         if (null != exInfo)
         {
        	 cat = exInfo.getCategory();
         }
         
         if (General.isInAccessibleLocked(currAP))
         {
        	 m_lockedAPS.add(currAP);
         }
         else if (isCp)
     	{
             // CP
			m_captiveAPS.add(currAP);
		}
		else if(currAP.getVerified() || 
				cat != WeFiApCategories.UNKNOWN && cat != WeFiApCategories.DEFAULT)
		{
			m_verifiedAPS.add(currAP);
		}
		else
		{
			m_openAPS.add(currAP);
		}
     }
     
     /**
      * Adds each AP, tagged with its section id, in the order addSpot stored it.
      */
     private void updateAdapter(ArrayList<WeFiAPInfo> iAPArray,int section)
     {
  		for(WeFiAPInfo currAP : iAPArray)
  		{
  			m_APCellAdapter.add(currAP, section);
  		}
     }
     
     
     // #####################
     // # Options menu part #
     // #####################
 	private final int MENU_ITEM_REFRESH	    = 5;

 	/**
 	 * The refresh item uses id 5, which onOptionsItemSelected matches.
 	 */
 	@Override
 	public boolean onCreateOptionsMenu(Menu menu)
 	{
 		super.onCreateOptionsMenu(menu);

 		menu.add(1, MENU_ITEM_REFRESH, 0, R.string.refreshMenuStr)  .setIcon(android.R.drawable.ic_menu_rotate);

 		return true;
 	}

 	@Override
 	public boolean onPrepareOptionsMenu(Menu menu)
 	{
 		super.onPrepareOptionsMenu(menu);
 		MenuItem menuItem;
 		menuItem = menu.findItem(MENU_ITEM_REFRESH);

 		// The item is enabled only while WiFi is not off; when there is no stored state it is
 		// disabled.
 		if (menuItem != null && getState() != null) {

     		// Disable the menu if WiFi is off
    		WeFiConnectionState conState = getState().getWeFiConnectionState();
     		menuItem.setEnabled(conState != WeFiConnectionState.WIFI_OFF);
     	}
 		else if (getState() == null)
 		{
 			menuItem.setEnabled(false);
 		}

 		return true;
 	}

 	@Override
 	public boolean onOptionsItemSelected(MenuItem item)
 	{
 		boolean retVal = false;
 		// The base class handles the item first. Only when it declines is refresh handed to
 		// Client2Engine.refresh, and the return value then comes from a second base-class call.
 		if (super.onOptionsItemSelected(item))
 		{
 			// The base class handled the event
 			retVal = true;
 		}
 		else
 		{
 			// handle all other menu items
 			switch (item.getItemId())
 			{

 			case MENU_ITEM_REFRESH:
 				Client2Engine.refresh();
 				break;
 			}

 			retVal = super.onOptionsItemSelected(item);
 		}


 		return retVal;
 	}
 	
	/**
	 * Server state changes are ignored here; unlike the other callbacks, the state is not even
	 * stored.
	 */
	@Override
	public void serverStateChanged(ServerState serverState,
			WeFiExtendedState wefiState) {
	}
	
    @Override
	public void connectStateChanged(WeFiExtendedState wefiState) 
    {
    	// Any connection change redraws the whole screen from the new state.
    	setState(wefiState);
		drawState();
	}
    
    // new logic sent state that WiFi is off. Needs to update GUI
    public void wiFiIsOff() 
    {
       	// Unlike WiFi on with no APs, clearScan also removes the section titles, so the list ends
       	// up fully empty.
       	try
    	{
			s_SSIDOfManualSpot = null;
			dismissPopup();
			
			// changing buttons and Lists
	        m_ButtonWiFi.setChecked(false);
	        
	        clearScan();
	        m_APCellAdapter.notifyDataSetChanged();
		}
		catch (Exception e) {
            Client2Engine.crashReport(e);
		}
	}
    
    /**
     * A null state is drawn the same way as WiFi off. With WiFi on, the list is rebuilt through
     * scanUpdated, which follows the empty-scan rule, and then wiFiIsOn syncs the buttons.
     */
    @Override
    public void drawState()
	{
    	if(getState() == null)
    	{
			// state is null, can't touch while it's null
			m_ButtonWiFi.setChecked(false);
			wiFiIsOff();
    	}
    	else
    	{
	    	if(getState().getWeFiConnectionState() != 
	    			WeFiConnectionState.WIFI_OFF)
			{
	    		// WiFi is on
		        m_ButtonWiFi.setChecked(true);
		        
		        scanUpdated();
		        wiFiIsOn();
		        m_APCellAdapter.notifyDataSetChanged();
		        
			}
			else
			{
				//WiFi is off
				m_ButtonWiFi.setChecked(false);
				wiFiIsOff();
			}
	    	
	    	// The auto button is synced again so that it is also set on the WiFi-off path, where
	    	// wiFiIsOn does not run.
	    	if (getState().getAutoMode())
			{
				setAutoModeGUI();
			}
			else
			{
				setManualModeGUI();
			}
	    	
	    	// Runs only when a state exists, and only after the list and buttons have been
	    	// redrawn.
	    	openCaptiveWebPageIfNeeded();
    	}
		
	}
}
