/*
 * Holds one cell-side measurement record and moves it between memory and a binary file. Create
 * builds an instance, then Initialize fills each scalar with a -1 sentinel and nulls the scan and
 * cell data. Copy, FromFile and ToFile then transfer the fields in one fixed sequence. FromFile
 * and ToFile must visit the fields in exactly the same order and widths, since the stream carries
 * no field tags. IncreaseConnAttempts treats -1 as "not yet counted".
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TSessType;

import java.io.IOException;
import java.util.ArrayList;

import wefi.cl.CellData;
import wefi.cl.CnrScan;
import wefi.cl.WeFiHesConv;

class CellMeasurement implements StorageItemItf
{
    /**
     * Placeholder scan filled by BuildNullAp during Create; Initialize and Copy leave it as it is.
     */
    private CnrScan nullAp;

    public int recType;
    public long cnu;
    public long crTmSrvr;
    public long crTmLcl;
    public long duration;
    public int sessType;

    public long cellRx;
    public long cellTx;
    public int bw;
    public int rssi;
    public int latency;
    public CnrScan bestAp;
    public ArrayList<CnrScan> apList;
    public CellData cellData;

    public long totalConnTm;
    public int provId;
    public byte connAttempts;
    public byte candidatesWiFi;
    public byte disconnectReason;

    /**
     * BuildNullAp runs before Initialize, and both must run before use, because the private
     * constructor sets only recType and sessType.
     */
    public static CellMeasurement Create()
    {
        CellMeasurement self = new CellMeasurement();
        self.BuildNullAp();
        self.Initialize();
        return self;
    }

    private CellMeasurement()
    {
        recType = TRecType.RTP_CELL_MEASUREMENT.FromEnumToInt();
        sessType = TSessType.TST_EXTERNAL_WIFI.FromEnumToInt();
    }

    /**
     * Resets the record for reuse: -1 marks a numeric field as not measured, references become
     * null, and disconnectReason takes the DSR_UNKNOWN code narrowed to a byte.
     */
    public void Initialize()
    {
        recType = TRecType.RTP_CELL_MEASUREMENT.FromEnumToInt();
        cnu = -1L;
        crTmSrvr = -1L;
        crTmLcl = -1L;
        duration = -1L;
        sessType = TSessType.TST_EXTERNAL_WIFI.FromEnumToInt();

        cellRx = -1L;
        cellTx = -1L;
        bw = -1;
        rssi = -1;
        latency = -1;
        bestAp = null;
        apList = null;
        cellData = null;
        totalConnTm = -1L;
        provId = -1;
        connAttempts = -1;
        candidatesWiFi = -1;
        disconnectReason = (byte) TDisconnectReason.DSR_UNKNOWN.FromEnumToInt();
    }

    /**
     * Overwrites the listed fields from other and returns this. The three object fields go through
     * BehaveUtils helpers instead of plain assignment, and nullAp is not taken from other.
     */
    public CellMeasurement Copy(CellMeasurement other)
    {
        this.recType = other.recType;
        this.cnu = other.cnu;
        this.crTmSrvr = other.crTmSrvr;
        this.crTmLcl = other.crTmLcl;
        this.duration = other.duration;
        this.sessType = other.sessType;

        this.cellRx = other.cellRx;
        this.cellTx = other.cellTx;
        this.bw = other.bw;
        this.rssi = other.rssi;
        this.latency = other.latency;
        this.bestAp = BehaveUtils.CopyCnrScan(other.bestAp);
        this.apList = BehaveUtils.CopyCnrScanList(other.apList);
        this.cellData = BehaveUtils.CopyCellData(other.cellData);

        this.totalConnTm = other.totalConnTm;
        this.provId = other.provId;
        this.connAttempts = other.connAttempts;
        this.candidatesWiFi = other.candidatesWiFi;
        this.disconnectReason = other.disconnectReason;

        return this;
    }

    /**
     * Reads fields in the order ToFile writes them: the 32-bit recType, four 64-bit values,
     * sessType, then traffic, the signal fields, the best scan, the scan list and cell data, and
     * finally the connection summary bytes. Changing one side without the other misaligns every
     * field that follows.
     */
    public void FromFile(WfBinFileReader fileReader) throws IOException
    {
        this.recType = fileReader.ReadInt32();
        this.cnu = fileReader.ReadInt64();
        this.crTmSrvr = fileReader.ReadInt64();
        this.crTmLcl = fileReader.ReadInt64();
        this.duration = fileReader.ReadInt64();
        this.sessType = fileReader.ReadInt32();

        this.cellRx = fileReader.ReadInt64();
        this.cellTx = fileReader.ReadInt64();
        this.bw = fileReader.ReadInt32();
        this.rssi = fileReader.ReadInt32();
        this.latency = fileReader.ReadInt32();
        this.bestAp = BehaveUtils.ReadCnrScan(fileReader);
        this.apList = BehaveUtils.ReadCnrScanList(fileReader);
        this.cellData = BehaveUtils.ReadCellData(fileReader);

        this.totalConnTm = fileReader.ReadInt64();
        this.provId = fileReader.ReadInt32();
        this.connAttempts = fileReader.ReadInt8();
        this.candidatesWiFi = fileReader.ReadInt8();
        this.disconnectReason = fileReader.ReadInt8();
    }

    public void ToFile(WfBinFileWriter fileWriter) throws IOException
    {
        fileWriter.WriteInt32(this.recType);
        fileWriter.WriteInt64(this.cnu);
        fileWriter.WriteInt64(this.crTmSrvr);
        fileWriter.WriteInt64(this.crTmLcl);
        fileWriter.WriteInt64(this.duration);
        fileWriter.WriteInt32(this.sessType);

        fileWriter.WriteInt64(this.cellRx);
        fileWriter.WriteInt64(this.cellTx);
        fileWriter.WriteInt32(this.bw);
        fileWriter.WriteInt32(this.rssi);
        fileWriter.WriteInt32(this.latency);
        BehaveUtils.WriteCnrScan(fileWriter, this.bestAp);
        BehaveUtils.WriteCnrList(fileWriter, this.apList);
        BehaveUtils.WriteCellData(fileWriter, this.cellData);

        fileWriter.WriteInt64(this.totalConnTm);
        fileWriter.WriteInt32(this.provId);
        fileWriter.WriteInt8(this.connAttempts);
        fileWriter.WriteInt8(this.candidatesWiFi);
        fileWriter.WriteInt8(this.disconnectReason);
    }

    /**
     * Returns the updated count. -1 means no attempt has been counted yet, so the first call gives
     * 1 and the next gives 2. The field is a byte, so incrementing 127 wraps to -128.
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

    /**
     * Fills nullAp with a scan whose BSSID is parsed from the fixed text form and converted with
     * WeFiHesConv.HessianValue, and whose cnr is 0.
     */
    private void BuildNullAp()
    {
        nullAp = new CnrScan();
        Bssid staticBssid = Bssid.FromString("00:00:00:00:00:00");
        nullAp.setBssid(WeFiHesConv.HessianValue(staticBssid));
        nullAp.setCnr(0L);
    }
}
