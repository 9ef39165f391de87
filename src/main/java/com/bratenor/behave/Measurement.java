/*
 * Holds one Wi-Fi measurement record, including the access point's BSSID, traffic counters,
 * connection times and cell data, and converts it to and from a fixed-order binary layout. Create
 * runs Initialize, which allocates the Bssid once and sets numeric fields to -1 sentinels. Copy
 * and FromFile write into that existing Bssid object instead of replacing it. IncreaseConnAttempts
 * uses the same -1 sentinel convention as the cell record.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TSessType;

import java.io.IOException;

import wefi.cl.CellData;

class Measurement implements StorageItemItf {

    public int recType;
    public long cnu;
    public long cnr;
    public Bssid bssid;
    public long crTmSrvr;
    public long crTmLcl;
    public long duration;
    public int sessType;

    public long wifiRx;
    public long wifiTx;
    public long cellRx;
    public long cellTx;
    public long totalConnTm;
    public long apConnTm;
    public int bw;
    public int rssi;
    public int latency;
    public int connDev;
    public long connDevMask;
    public CellData cellData;
    public byte profileStatus;
    public int provId;
    public byte connAttempts;
    public byte candidatesWiFi;
    public byte candidatesCell;
    public byte disconnectReason;

    public static Measurement Create() 
    {
        Measurement self = new Measurement();
        self.Initialize();
        return self;
    }

    /**
     * Allocates bssid only on the first call and zeroes it afterwards, so repeated calls reuse one
     * Bssid object. Unlike most fields, cnr and connDevMask start at 0, and profileStatus and
     * disconnectReason take their unknown enum codes narrowed to byte.
     */
    public void Initialize() 
    {
    	if (this.bssid == null)
    	{
    		this.bssid = new Bssid();
    	}
    	
        this.recType = TRecType.RTP_WIFI_MEASUREMENT.FromEnumToInt();
        this.cnu = -1L;
        this.cnr = 0L;
        this.crTmSrvr = -1L;
        this.crTmLcl = -1L;
        this.duration = -1L;
        this.sessType = TSessType.TST_EXTERNAL_WIFI.FromEnumToInt();

        this.wifiRx = -1L;
        this.wifiTx = -1L;
        this.cellRx = -1L;
        this.cellTx = -1L;
        this.totalConnTm = -1L;
        this.apConnTm = -1L;
        this.bw = -1;
        this.rssi = -1;
        this.latency = -1;
        this.connDev = -1;
        this.connDevMask = 0;
        this.bssid.Zero();

        this.cellData = null;
        this.profileStatus = (byte) TProfileStatus.PFS_UNKNOWN.FromEnumToInt();
        this.provId = -1;
        this.connAttempts = -1;
        this.candidatesWiFi = -1;
        this.candidatesCell = -1;
        this.disconnectReason = (byte) TDisconnectReason.DSR_UNKNOWN.FromEnumToInt();
    }

    /**
     * Sets only recType and sessType and leaves bssid null, so an instance must go through
     * Initialize, as Create does, before Copy or FromFile dereference bssid.
     */
    private Measurement() 
    {
        this.recType = TRecType.RTP_WIFI_MEASUREMENT.FromEnumToInt();
        this.sessType = TSessType.TST_EXTERNAL_WIFI.FromEnumToInt();
    }

    /**
     * Requires this.bssid to be non-null, since the BSSID is copied into the existing object.
     * cellData goes through BehaveUtils. Returns this.
     */
    public Measurement Copy(Measurement other) 
    {
        this.recType = other.recType;
        this.cnu = other.cnu;
        this.cnr = other.cnr;
        this.crTmSrvr = other.crTmSrvr;
        this.crTmLcl = other.crTmLcl;
        this.duration = other.duration;
        this.sessType = other.sessType;

        this.wifiRx = other.wifiRx;
        this.wifiTx = other.wifiTx;
        this.cellRx = other.cellRx;
        this.cellTx = other.cellTx;
        this.totalConnTm = other.totalConnTm; 
        this.apConnTm = other.apConnTm;
        this.bw = other.bw;
        this.rssi = other.rssi;
        this.latency = other.latency;
        this.connDev = other.connDev;
        this.connDevMask = other.connDevMask;
        this.bssid.Copy(other.bssid);
        this.cellData = BehaveUtils.CopyCellData(other.cellData);
        this.profileStatus = other.profileStatus;
        this.provId = other.provId;
        this.connAttempts = other.connAttempts;
        this.candidatesWiFi = other.candidatesWiFi;
        this.candidatesCell = other.candidatesCell;
        this.disconnectReason = other.disconnectReason;

        return this;
    }

    /**
     * Mirrors ToFile: the read order and widths here must match the write order field for field,
     * because the stream has no markers, and a mismatch shifts every later value.
     */
    public void FromFile(WfBinFileReader fileReader) throws IOException
    {
        this.recType = fileReader.ReadInt32();
        this.cnu = fileReader.ReadInt64();
        this.cnr = fileReader.ReadInt64();
        
        // The BSSID is read as exactly six raw bytes with no length prefix, then stored into the
        // existing bssid.
        byte[] bssidValue = new byte[6]; // Hard coded for 6 bytes!
        fileReader.Read(bssidValue, 0, 6);
        this.bssid.Set(bssidValue, 6);
        this.crTmSrvr = fileReader.ReadInt64();
        this.crTmLcl = fileReader.ReadInt64();
        this.duration = fileReader.ReadInt64();
        this.sessType = fileReader.ReadInt32();
        this.wifiRx = fileReader.ReadInt64();
        this.wifiTx = fileReader.ReadInt64();
        this.cellRx = fileReader.ReadInt64();
        this.cellTx = fileReader.ReadInt64();
        this.totalConnTm = fileReader.ReadInt64();
        this.apConnTm = fileReader.ReadInt64();
        this.bw = fileReader.ReadInt32();
        this.rssi = fileReader.ReadInt32();
        this.latency = fileReader.ReadInt32();
        this.connDev = fileReader.ReadInt32();
        this.connDevMask = fileReader.ReadInt64();
        this.cellData = BehaveUtils.ReadCellData(fileReader);
        this.profileStatus = fileReader.ReadInt8();
        this.provId = fileReader.ReadInt32();
        this.connAttempts = fileReader.ReadInt8();
        this.candidatesWiFi = fileReader.ReadInt8();
        this.candidatesCell = fileReader.ReadInt8();
        this.disconnectReason = fileReader.ReadInt8();
    }

    public void ToFile(WfBinFileWriter fileWriter) throws IOException
    {
        fileWriter.WriteInt32(this.recType);
        fileWriter.WriteInt64(this.cnu);
        fileWriter.WriteInt64(this.cnr);
        // Writes bssid.Length() bytes without a length prefix, while FromFile always reads six, so
        // records read back aligned only while that length is 6.
        fileWriter.Write(this.bssid.Value(), 0, this.bssid.Length());
        fileWriter.WriteInt64(this.crTmSrvr);
        fileWriter.WriteInt64(this.crTmLcl);
        fileWriter.WriteInt64(this.duration);
        fileWriter.WriteInt32(this.sessType);
        fileWriter.WriteInt64(this.wifiRx);
        fileWriter.WriteInt64(this.wifiTx);
        fileWriter.WriteInt64(this.cellRx);
        fileWriter.WriteInt64(this.cellTx);
        fileWriter.WriteInt64(this.totalConnTm);
        fileWriter.WriteInt64(this.apConnTm);
        fileWriter.WriteInt32(this.bw);
        fileWriter.WriteInt32(this.rssi);
        fileWriter.WriteInt32(this.latency);
        fileWriter.WriteInt32(this.connDev);
        fileWriter.WriteInt64(this.connDevMask);
        // Cell data is encoded by BehaveUtils between connDevMask and profileStatus; FromFile
        // reads it back at the same position with BehaveUtils.ReadCellData.
        BehaveUtils.WriteCellData(fileWriter, this.cellData);
        fileWriter.WriteInt8(this.profileStatus);
        fileWriter.WriteInt32(this.provId);
        fileWriter.WriteInt8(this.connAttempts);
        fileWriter.WriteInt8(this.candidatesWiFi);
        fileWriter.WriteInt8(this.candidatesCell);
        fileWriter.WriteInt8(this.disconnectReason);
    }

    /**
     * -1 means nothing has been counted, so the first call returns 1; the byte field wraps from
     * 127 to -128 on overflow.
     */
    public int IncreaseConnAttempts() 
    {
        if (this.connAttempts == -1) 
        {
            this.connAttempts = 1;
        } 
        else 
        {
            ++this.connAttempts;
        }
        return this.connAttempts;
    }
}
