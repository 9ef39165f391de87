/*
 * Deep-copies and binary-serializes CellData and CnrScan records and CnrScan lists, and builds
 * NetQuality values. Each record starts with a boolean presence flag, so a null record writes
 * false and reads back as null. Lists start with an int32 count, where -1 marks a null list as
 * opposed to 0 for an empty one. Each reader must consume fields in exactly the order its writer
 * emits them.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.Bssid;

import java.io.IOException;
import java.util.ArrayList;

import wefi.cl.CellData;
import wefi.cl.CnrScan;
import wefi.cl.NetQuality;
import wefi.cl.WeFiHesConv;

class BehaveUtils 
{
	public static CellData CopyCellData(CellData src) 
	{
		// Null input gives null; otherwise the five fields are copied one by one into a new
		// object.
		CellData copy = null;
		if (src != null)
		{
			copy = new CellData();
			copy.setApn(src.getApn());
			copy.setCellId(src.getCellId());
			copy.setImsi(src.getImsi());
			copy.setLac(src.getLac());
			copy.setNetworkType(src.getNetworkType());
		}
		return copy;
	}

	/**
	 * Serialize a CellData object to an output stream
	 * @param os
	 * @param cellData
	 * @throws IOException
	 */
	public static void WriteCellData(WfBinFileWriter os, CellData cellData) throws IOException 
	{
		boolean exists = (cellData != null);
		os.WriteBoolean(exists);
		if (exists)
		{
			String apn = cellData.getApn();
			String CellId = cellData.getCellId();
			long Imsi = cellData.getImsi();
			String Lac = cellData.getLac();
			int NetworkType = cellData.getNetworkType();
			
			// Order after the flag: apn and cell id as UTF-8, IMSI as int64, lac as UTF-8, network
			// type as int32; ReadCellData reads the same order.
			os.WriteUTF8(apn);
			os.WriteUTF8(CellId);
			os.WriteInt64(Imsi);
			os.WriteUTF8(Lac);
			os.WriteInt32(NetworkType);
		}
	}
	/**
	 * Read and deserialize a CellData object from a stream
	 * @param os
	 * @return
	 * @throws IOException
	 */
	public static CellData ReadCellData(WfBinFileReader os) throws IOException 
	{
		CellData cellData = null;
		boolean exists = os.ReadBoolean();
		if (exists)
		{
			String apn = os.ReadUTF8();
			String CellId = os.ReadUTF8();
			long Imsi = os.ReadInt64();
			String Lac = os.ReadUTF8();
			int NetworkType = os.ReadInt32();
			
			cellData = new CellData();
			cellData.setApn(apn);
			cellData.setCellId(CellId);
			cellData.setImsi(Imsi);
			cellData.setLac(Lac);
			cellData.setNetworkType(NetworkType);
		}
		return cellData;
	}

			//
			// CnrScan
			//
	public static void WriteCnrScan(WfBinFileWriter os, CnrScan ap) throws IOException 
	{
		// The BSSID is written as exactly Bssid.BssidSize bytes with no length prefix, so the
		// reader relies on that fixed size.
		boolean exists = (ap != null);
		os.WriteBoolean(exists);
		if (exists)
		{
				// bssid
			byte [] bssid = ap.getBssid();
				// cnr
			long cnr = ap.getCnr();
				// write
			os.Write(bssid, 0, Bssid.BssidSize);
			os.WriteInt64(cnr);
		}
	}
	public static CnrScan ReadCnrScan(WfBinFileReader is) throws IOException 
	{
		CnrScan cnrData = null;
		boolean exists = is.ReadBoolean();
		if (exists)
		{
			final int sizeToRead = Bssid.BssidSize;
		
			byte[] bssidb = new byte[sizeToRead];
			int nread = is.Read(bssidb, 0, sizeToRead);
			// A short read throws instead of building a CnrScan from a partial BSSID.
			if (nread != sizeToRead)
				throw new IOException("Cannot read BSSID of CnrScan. Not enough bytes");
				
			long cnr = is.ReadInt64();

			cnrData = new CnrScan();
			Bssid bssid = new Bssid(bssidb, nread);
			cnrData.setBssid(WeFiHesConv.HessianValue(bssid));
			cnrData.setCnr(cnr);
		}
		
		return cnrData;
	}

	public static CnrScan CopyCnrScan(CnrScan src) 
	{
		CnrScan cnr = null;
		if (src != null)
		{
			cnr = new CnrScan();
			byte [] bssid = src.getBssid();
			// Only the first Bssid.BssidSize bytes of the source BSSID are taken.
			Bssid b = new Bssid(bssid, 0, Bssid.BssidSize);
			long vcnr = src.getCnr();

			cnr.setBssid(WeFiHesConv.HessianValue(b));
			cnr.setCnr(vcnr);
		}
		return cnr; 
	}

	/**
	 * Copy a list of CnrScan's
	 * @param src
	 * @return
	 */
	public static ArrayList<CnrScan> CopyCnrScanList(ArrayList<CnrScan> src) 
	{
		ArrayList<CnrScan> copied = null;
		if (src != null)
		{
			final int nap = src.size();
			copied = new ArrayList<CnrScan>(nap);
			for (int i = 0; i < nap; i++)
			{
				CnrScan srcap = src.get(i);
				// Null entries stay null, because CopyCnrScan maps null to null; size and order
				// are kept.
				CnrScan cnr = CopyCnrScan(srcap);
				copied.add(cnr);
			}
		}
		return copied;
	}

	/**
	 * Write a list of CnrScan's
	 * @param os
	 * @param aps
	 * @throws IOException 
	 */
	public static void WriteCnrList(WfBinFileWriter os, ArrayList<CnrScan> aps) throws IOException 
	{
		if (aps == null)
		{
			os.WriteInt32(-1); // no access points (different from an empty set)
		}
		else
		{
			// For two scans this writes int32 2, then each scan with its own flag, BSSID bytes and
			// int64 CNR.
			final int nap = aps.size();
			os.WriteInt32(nap); // number of access points
			for (int i = 0; i < nap; i++)
			{
				CnrScan ap = aps.get(i);
				WriteCnrScan(os, ap);
			}
		}
	}

	public static ArrayList<CnrScan> ReadCnrScanList(WfBinFileReader is) throws IOException 
	{
		ArrayList<CnrScan> aps = null;
		final int nap = is.ReadInt32();
		// Any negative count, not only -1, yields a null list.
		if (nap >= 0)
		{
			aps = new ArrayList<CnrScan>(nap);
			for (int i = 0; i < nap; i++)
			{
				CnrScan ap = ReadCnrScan(is);
				aps.add(ap); 
			}
		}
		return aps;
	}

	public static NetQuality CreateNetQuality(int bw, int rssi, int latency) 
	{
		NetQuality nq = null;
		// Null is returned only when all three values are -1; e.g. (-1, -60, -1) gives an object
		// that keeps bw and latency at -1.
		if (bw != -1 || rssi != -1 || latency != -1)
		{
			nq = new NetQuality();
			nq.setBw(bw);
			nq.setLatency(latency);
			nq.setSignal(rssi);
		}
		return nq;
	}
}
