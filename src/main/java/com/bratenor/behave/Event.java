/*
 * Holds one event record for a user index and serializes it in a fixed binary order. Create gives
 * zeroed fields and an empty ssid. Reset reuses an instance for a new record type and time pair.
 * FromFile and ToFile must stay in matching field order.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.hes.TRecType;

import java.io.IOException;

class Event implements StorageItemItf
{
    public int recType;
    public long cnu;
    public long evTmSrvr;
    public long evTmLcl;
    public long duration;
    public long clVer;
    public long cnr;
    public String ssid;
    public int failReason;

    public static Event Create()
    {
        Event self = new Event();
        return self;
    }

    private Event()
    {
        recType = 0;
        cnu = 0L;
        evTmSrvr = 0L;
        evTmLcl = 0L;
        duration = 0L;
        clVer = 0L;
        cnr = 0L;
        ssid = "";
        failReason = 0;
}

    /**
     * Copies the fields one by one; ssid is assigned by reference.
     */
    public void Copy(Event other)
    {
        recType = other.recType;
        cnu = other.cnu;
        evTmSrvr = other.evTmSrvr;
        evTmLcl = other.evTmLcl;
        duration = other.duration;
        clVer = other.clVer;
        cnr = other.cnr;
        ssid = other.ssid;
        failReason = other.failReason;
    }

    /**
     * Starts a new record of the given type for userIdx. The times arrive local-first, while the
     * file stores server time before local time. Every other field goes back to 0 or empty.
     */
    public void  Reset(long tmLcl, long tmSrv, TRecType type, long userIdx)
    {
        recType = type.FromEnumToInt();
        cnu  = userIdx;
        evTmLcl = tmLcl;
        evTmSrvr = tmSrv;
        duration = 0L;
        clVer = 0L;
        cnr = 0L;
        ssid = "";
        failReason = 0; 
    }

    public void FromFile(WfBinFileReader fileReader) throws IOException
    {
        recType = fileReader.ReadInt32();
        cnu  = fileReader.ReadInt64();
        evTmSrvr = fileReader.ReadInt64();
        evTmLcl = fileReader.ReadInt64();
        duration = fileReader.ReadInt64();
        clVer = fileReader.ReadInt64();
        cnr = fileReader.ReadInt64();
        ssid = fileReader.ReadUTF8();
        failReason = fileReader.ReadInt32();
    }

    public void ToFile(WfBinFileWriter fileWriter) throws IOException
    {
        fileWriter.WriteInt32(recType);
        fileWriter.WriteInt64(cnu);
        fileWriter.WriteInt64(evTmSrvr);
        fileWriter.WriteInt64(evTmLcl);
        fileWriter.WriteInt64(duration);
        fileWriter.WriteInt64(clVer);
        fileWriter.WriteInt64(cnr);
        // A null ssid is replaced in the field itself before writing, so WriteUTF8 never receives
        // null.
        if (ssid == null)
        {
            ssid = "";
        }
        fileWriter.WriteUTF8(ssid); 
        fileWriter.WriteInt32(failReason);
    }
}
