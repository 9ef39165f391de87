/*
 * Backs a Wi-Fi access point list. Callers append section title rows and access point rows in
 * display order. Each append stores the WeFiAPInfo in one list and a ready-made APCellView in a
 * parallel list at the same index. The adapter reports the info list's size as its count and
 * returns the stored view for a position, so rows appear in the order they were added. Title rows
 * are WeFiAPInfo objects that carry only a localized SSID, and each section field records the
 * index where its title was inserted. clear empties both lists before a rebuild.
 */
package com.bratenor.wefi1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.util.TextUtil;
import com.bratenor.types.Bssid;

import java.util.ArrayList;

import logic.LoggerWrapper;

import sdk.Client2Engine;

import util.LogSection;

public class APCellAdapter extends BaseAdapter
{
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
    /**
     * Kept in step with m_apCellView: index i in both lists is the same row.
     */
    private ArrayList<WeFiAPInfo> m_WeFiAPInfos;
    private ArrayList<APCellView> m_apCellView;
    /**
     * Placeholder infos built once in the constructor with only their SSID set; the same objects
     * are reused on every rebuild.
     */
    WeFiAPInfo m_verifiedTitle;
    WeFiAPInfo m_openTitle;
    WeFiAPInfo m_captiveTitle;
    WeFiAPInfo m_lockedTitle;
    /**
     * Each section field holds the row index where its title was last inserted, or -1 until then;
     * clear does not reset them.
     */
    int m_verifiedSection = -1;
    int m_openSection = -1;
    int m_captiveSection = -1;
    int m_lockedSection = -1;

    //-----------------------------------------------------------
    public APCellAdapter(Context context)
    {
	try
	{
	    m_WeFiAPInfos = new ArrayList<WeFiAPInfo>(10);
	    m_apCellView = new ArrayList<APCellView>(10);

	    // If any getString call throws, the rest are skipped and the later titles stay null.
	    m_verifiedTitle = new WeFiAPInfo();
	    m_verifiedTitle.setSSID(context.getString(R.string.VerifiedListTitle));
	    m_openTitle = new WeFiAPInfo();
	    m_openTitle.setSSID(context.getString(R.string.OpenListTitle));
	    m_captiveTitle = new WeFiAPInfo();
	    m_captiveTitle.setSSID(context.getString(R.string.CaptiveListTitle));
	    m_lockedTitle = new WeFiAPInfo();
	    m_lockedTitle.setSSID(context.getString(R.string.LockedListTitle));
	}
	catch (Exception e)
	{
	    Client2Engine.crashReport(e);
	}

    }

    //-----------------------------------------------------------
    public void addVerifiedTitle()
    {
	try
	{
	    // Read before the add, so it equals the title's own index; with 3 rows already present,
	    // the title lands at 3 and the section is 3.
	    m_verifiedSection = m_WeFiAPInfos.size();
	    m_WeFiAPInfos.add(m_verifiedTitle);
	    m_apCellView.add(new APCellView(m_verifiedTitle, m_verifiedSection));
	}
	catch (Exception e)
	{
	    Client2Engine.crashReport(e);
	}
    }

    //-----------------------------------------------------------
    public void addOpenTitle()
    {
	try
	{
	    m_openSection = m_WeFiAPInfos.size();
	    m_WeFiAPInfos.add(m_openTitle);
	    m_apCellView.add(new APCellView(m_openTitle, m_openSection));
	}
	catch (Exception e)
	{
	    Client2Engine.crashReport(e);
	}
    }

    //-----------------------------------------------------------
    public void addCaptiveTitle()
    {
	try
	{
	    m_captiveSection = m_WeFiAPInfos.size();
	    m_WeFiAPInfos.add(m_captiveTitle);
	    m_apCellView.add(new APCellView(m_captiveTitle, m_captiveSection));
	}
	catch (Exception e)
	{
	    Client2Engine.crashReport(e);
	}
    }

    //-----------------------------------------------------------
    public void addLockedTitle()
    {
	try
	{
	    m_lockedSection = m_WeFiAPInfos.size();
	    m_WeFiAPInfos.add(m_lockedTitle);
	    m_apCellView.add(new APCellView(m_lockedTitle, m_lockedSection));
	}
	catch (Exception e)
	{
	    Client2Engine.crashReport(e);
	}
    }

    //-----------------------------------------------------------
    @Override
    public int getCount()
    {
	// The count comes from the info list; it matches m_apCellView because every add method here
	// appends to both.
	return m_WeFiAPInfos.size();
    }

    //-----------------------------------------------------------
    @Override
    public synchronized Object getItem(int position)
    {
	Object item = null;
	// Out-of-range positions are logged and give null rather than throwing.
	if ( position >= 0 && position < m_WeFiAPInfos.size() )
	{
	    WeFiAPInfo selWeFiAPInfo = m_WeFiAPInfos.get(position);
	    byte[] macArr = selWeFiAPInfo.getBSSID();
	    // A row whose BSSID renders as empty text also gives null, so only rows with a BSSID
	    // return their info.
	    String macStr = new Bssid(macArr, macArr.length).toString();
	    if (!TextUtil.isEmpty(macStr))
	    {
		item = selWeFiAPInfo;
	    }
	    
	}
	else
	{
	    LOG.w("Asked to retrieve item ", position, " from m_WeFiAPInfos, but there are only ", m_WeFiAPInfos.size(), " items there!");
	}
	return item;
    }

    //-----------------------------------------------------------
    @Override
    public long getItemId(int position)
    {
	return position;
    }

    //-----------------------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
	// convertView is ignored and the prebuilt view for this position is returned, so each row
	// keeps one view object while it is in the list.
	return m_apCellView.get(position);
    }

    //-----------------------------------------------------------
    public synchronized void clear()
    {
	try
	{
	    m_WeFiAPInfos.clear();
	    m_apCellView.clear();
	}
	catch (Exception e)
	{
	    Client2Engine.crashReport(e);
	}
    }

    //-----------------------------------------------------------
    public void add(WeFiAPInfo apInfo, int section)
    {
	try
	{
	    // section is passed to the view unchanged; the view uses it when drawing the spot image.
	    m_WeFiAPInfos.add(apInfo);
	    m_apCellView.add(new APCellView(apInfo, section));
	}
	catch (Exception e)
	{
	    Client2Engine.crashReport(e);
	}
    }
}
