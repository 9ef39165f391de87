/*
 * Converts arrays of the package's request, result and scan types to ArrayLists, and for
 * partitions, access point requests and scans converts ArrayLists back to arrays. It also turns
 * Bssid, Ssid and MacAddress objects into raw byte arrays for Hessian and rebuilds them from
 * bytes. Every method is static and keeps no state. Each one maps a null input straight to a null
 * result instead of throwing, so callers must check results for null.
 */
package wefi.cl;

import com.bratenor.types.Bssid;
import com.bratenor.types.MacAddress;
import com.bratenor.types.Ssid;

import java.util.ArrayList;

public class WeFiHesConv
{
  /******************  WeFi Classes to Java List<>                  *******/
  static public ArrayList<MeasureReq> ToList(MeasureReq[] items)
  {
    if (items != null)
    {
        // The list holds the same element references as the array, in the same order, so a change
        // to an element through one is visible through the other; null entries are copied as
        // nulls.
        ArrayList<MeasureReq> lst = new ArrayList<MeasureReq>();
        // An empty array gives an empty list, not null, so callers can still tell an absent array
        // from an empty one.
        for (int len = items.length, i = 0; i < len; i++)
        {
            lst.add(items[i]);
        }
        return lst;
    }
    // A null array maps to null, never to an empty list.
    return null;
  }
  /*******************  ToList( CellMsr[] items )**********************/
  static public ArrayList<CellMsr> ToList(CellMsr[] items)
  {
    if (items != null)
    {
        ArrayList<CellMsr> lst = new ArrayList<CellMsr>();
        for (int len = items.length, i = 0; i < len; i++)
        {
            lst.add(items[i]);
        }
        return lst;
    }
    return null;
  }
  /*******************  ToList( EventReq[] items )**********************/
  static public ArrayList<EventReq> ToList(EventReq[] items)
  {
    if (items != null)
    {
        ArrayList<EventReq> lst = new ArrayList<EventReq>();
        for (int len = items.length, i = 0; i < len; i++)
        {
            lst.add(items[i]);
        }
        return lst;
    }
    return null;
  }
  /*******************  ToList( VerSite[] items )**********************/
  static public ArrayList<VerSite> ToList(VerSite[] items)
  {
    if (items != null)
    {
        ArrayList<VerSite> lst = new ArrayList<VerSite>();
        for (int len = items.length, i = 0; i < len; i++)
        {
            lst.add(items[i]);
        }
        return lst;
    }
    return null;
  }
  /*******************  ToList( ReqPartition[] items )**********************/
  static public ArrayList<ReqPartition> ToList(ReqPartition[] items)
  {
    if (items != null)
    {
        ArrayList<ReqPartition> lst = new ArrayList<ReqPartition>();
        for (int len = items.length, i = 0; i < len; i++)
        {
            lst.add(items[i]);
        }
        return lst;
    }
    return null;
  }
  /*******************  ToList( ApReq[] items )**********************/
  static public ArrayList<ApReq> ToList(ApReq[] items)
  {
    if (items != null)
    {
        ArrayList<ApReq> lst = new ArrayList<ApReq>();
        for (int len = items.length, i = 0; i < len; i++)
        {
            lst.add(items[i]);
        }
        return lst;
    }
    return null;
  }
  /******************  FromReqPartitionList( ArrayList<ReqPartition> lst )**************/
  static public ReqPartition[] FromReqPartitionList(ArrayList<ReqPartition> lst)
  {
    if (lst != null)
    {
        int size = lst.size();
        // Sized from the list, so a list of three partitions fills indices 0 to 2 exactly; an
        // empty list gives a zero-length array.
        ReqPartition[] result = new ReqPartition[lst.size()];
        for (int i = 0; i < size; i++)
        {
            // References are copied, not the partitions themselves, so the array and the list
            // share their elements.
            result[i] = lst.get(i);
        }
        return result;
    }
    return null;
  }
  /****************  ToList( OneTouchBtnData[] items )***********************/
  static public ArrayList<OneTouchBtnData> ToList(OneTouchBtnData[] items)
  {
    if (items != null)
    {
        ArrayList<OneTouchBtnData> lst = new ArrayList<OneTouchBtnData>();
        for (int len = items.length, i = 0; i < len; i++)
        {
            lst.add(items[i]);
        }
        return lst;
    }
    return null;
  }
  /****************  ToList( ApRes[] items )***********************/
  static public ArrayList<ApRes> ToList(ApRes[] items)
  {
    if (items != null)
    {
        ArrayList<ApRes> lst = new ArrayList<ApRes>();
        for (int len = items.length, i = 0; i < len; i++)
        {
            lst.add(items[i]);
        }
        return lst;
    }
    return null;
  }
  /****************  ToList( ResPartition[] items )***********************/
  static public ArrayList<ResPartition> ToList(ResPartition[] items)
  {
    if (items != null)
    {
        ArrayList<ResPartition> lst = new ArrayList<ResPartition>();
        for (int len = items.length, i = 0; i < len; i++)
        {
            lst.add(items[i]);
        }
        return lst;
    }
    return null;
  }
  /****************  ToList( CnrScan[] items )***********************/
  static public ArrayList<CnrScan> ToList(CnrScan[] items)
  {
    if (items != null)
    {
        ArrayList<CnrScan> lst = new ArrayList<CnrScan>();
        for (int len = items.length, i = 0; i < len; i++)
        {
            lst.add(items[i]);
        }
        return lst;
    }
    return null;
  }
  /*****************  FromApReqList( ArrayList<ApReq> lst )*******************/
  static public ApReq[] FromApReqList(ArrayList<ApReq> lst)
  {
    if (lst != null)
    {
        int size = lst.size();
        // As with partitions, the array length equals the list size and elements are shared by
        // reference.
        ApReq[] result = new ApReq[lst.size()];
        for (int i = 0; i < size; i++)
        {
            result[i] = lst.get(i);
        }
        return result;
    }
    return null;
  }
  /*****************  FromCnrScanList( ArrayList<CnrScan> lst )*******************/
  static public CnrScan[] FromCnrScanList(ArrayList<CnrScan> lst)
  {
    if (lst != null)
    {
        int size = lst.size();
        // An empty scan list yields a zero-length array; only a null list yields null.
        CnrScan[] result = new CnrScan[lst.size()];
        for (int i = 0; i < size; i++)
        {
            result[i] = lst.get(i);
        }
        return result;
    }
    return null;
  }
  /**********************   HESSIAN TYPES CONVERSIONS     *********************/
  /*****************  byte[] HessianValue( Bssid item )**********************/
  static public byte[] HessianValue(Bssid item)
  {
    // Hands back whatever Value() returns for the Bssid; a null Bssid maps to null.
    return (item == null) ? null : item.Value();
  }
  /**************  Bssid HessianToBssid( byte[] item )***************/
  static public Bssid HessianToBssid(byte[] item)
  {
    // Passes the full array length, so a 6-byte array builds a Bssid from all 6 bytes; the array
    // is handed to the constructor without any check on its size.
    return (item == null) ? null : new Bssid(item, item.length);
  }
  /****************  byte[] HessianValue( Ssid item )************************/
  static public byte[] HessianValue(Ssid item)
  {
    return (item == null) ? null : item.Value();
  }
  /***************  Ssid HessianToSsid( byte[] item )****************/
  static public Ssid HessianToSsid(byte[] item)
  {
    // Uses every byte of the array as the Ssid length; this is the reverse of the Ssid
    // HessianValue overload.
    return (item == null) ? null : new Ssid(item, item.length);
  }
  /******************  byte[] HessianValue( MacAddress item )*****************/
  static public byte[] HessianValue(MacAddress item)
  {
    return (item == null) ? null : item.Value();
  }
  /***************  MacAddress HessianToMacAddress( byte[] item )*************/
  static public MacAddress HessianToMacAddress(byte[] item)
  {
    // Uses the whole array as the address bytes; a null array gives null rather than an empty
    // MacAddress.
    return (item == null) ? null : new MacAddress(item, item.length);
  }
}
