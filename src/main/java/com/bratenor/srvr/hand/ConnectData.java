/*
 * Collects connect-time values pushed in through the DataSetterConnectItf setters: one-touch
 * button items, bit masks for data channel and setup flags, the cell operator, OS info and a
 * packed version number. Every field starts as null or zero and is filled as setters are called.
 * The caller reads the result through the public fields and GetOneTouchArray. OS info is built by
 * HandlerUtils with the stored data supplier, and the version is packed by
 * RegisterData.ComputeWeFiVersion.
 */
package com.bratenor.srvr.hand;

import com.bratenor.srvr.DataSetterConnectItf;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.TDataChannelFlag;
import com.bratenor.srvr.TSetupFlag;

import java.util.ArrayList;

import wefi.cl.OneTouchBtnData;
import wefi.cl.OsInfoV10;

class ConnectData implements DataSetterConnectItf{
    private ServerTalkerDataSupplierItf mDataSupplier;

    // from DataSetterConnectItf
    private ArrayList<OneTouchBtnData> mOneTouch;
    /**
     * Bit n is set when the data channel flag whose FromEnumToInt value is n has been raised.
     */
    public int mDataChannelMask;
    public long mFlags;
    public String mCellOperator;
    public OsInfoV10 mOsInfo;
    public long mWefiVer;

    static public ConnectData Create(
            ServerTalkerDataSupplierItf dataSupplier){
        ConnectData self = new ConnectData(dataSupplier);
        return self;
    }

    /**
     * Constructor for class, same as Create
     */
    private ConnectData(
            ServerTalkerDataSupplierItf dataSupplier){
        // init
        mDataSupplier = dataSupplier;
        mOneTouch = null;
        mDataChannelMask = 0;
        mFlags = 0;
        mCellOperator = null;
        mOsInfo = null;
        mWefiVer = 0;
    } //ConnectData()

    /***************************************************************************
     * DataSetterConnectItf implementation
     **************************************************************************/

    // AddOneTouchItem
    @Override
    public void AddOneTouchItem(
            int index,
            String linkName,
            String linkData,
            String prmFileName,
            String imageFileName){
        // build item
        OneTouchBtnData item = new OneTouchBtnData();
        item.setIndex(index);
        item.setLinkName(linkName);
        item.setLinkData(linkData);
        item.setPrmFileName(prmFileName);
        item.setImageFileName(imageFileName);

        // store item in the list
        if(mOneTouch == null){
            mOneTouch = new ArrayList<OneTouchBtnData>();
        }
        // Items are appended in call order. The index argument is only stored on the item and does
        // not decide its position, and repeated indexes are kept.
        mOneTouch.add(item);
    } //AddOneTouchItem()

    //RaiseDataChannelFlag
    @Override
    public void RaiseDataChannelFlag(TDataChannelFlag flag){
        int ordinal = flag.FromEnumToInt();
        // Example: an ordinal of 3 ORs in 8. Raising the same flag again leaves the mask
        // unchanged. Java masks an int shift count to its low five bits, so an ordinal of 32 would
        // land on bit 0.
        mDataChannelMask |= (1 << ordinal);
    }

    //RaiseSetupFlag
    @Override
    public void RaiseSetupFlag(TSetupFlag flag){
        int ordinal = flag.FromEnumToInt();
        // The 1L literal makes this a 64-bit shift, so ordinals 0 to 63 each get their own bit.
        // For example, ordinal 40 sets 2^40.
        mFlags |= (1L << ordinal);
    }

    //SetCellOperator
    @Override
    public void SetCellOperator(String value){
        // A later call replaces the earlier operator, and null is stored as given.
        mCellOperator = value;
    }

    //SetOsInfo
    @Override
    public void SetOsInfo(
            int osMajor,
            int osMinor,
            short osServicePack,
            int osBuild,
            int osRevision,
            String osEdition,
            int osLanguage){
        // Each call builds a fresh OsInfoV10 and replaces any earlier one.
        mOsInfo = HandlerUtils.CreateOsInfo(mDataSupplier,
                osMajor, osMinor, osServicePack, osBuild, osRevision, osEdition, osLanguage);
    }

    //SetWeFiVersion
    @Override
    public void SetWeFiVersion(
            int major,
            int minor,
            int build,
            int revision){
        // convert, as LONG
        mWefiVer = RegisterData.ComputeWeFiVersion(major, minor, build, revision);
    }

    public OneTouchBtnData[] GetOneTouchArray(){
        OneTouchBtnData[] a = null;
        if(mOneTouch != null){
            // The array is sized to the list and filled in list order with the same item
            // references, so changing an item through the array also changes it in the list.
            a = new OneTouchBtnData[mOneTouch.size()];
            for(int i=0; i<mOneTouch.size(); i++){
                a[i] = mOneTouch.get(i);
            }
        }
        return a;
    }
}
