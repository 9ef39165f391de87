package com.bratenor.behave;

import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TOpenPos;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Bssid;
import com.bratenor.xcpt.WfException;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

import wefi.cl.CellMsr;
import wefi.cl.EventReq;
import wefi.cl.MeasureReq;
import wefi.cl.NetQuality;
import wefi.cl.ReqBehaviorV10;
import wefi.cl.WeFiHesConv;

/** Persistent storage for measurement data.
 *  Stores Wi-Fi measurements, cellular measurements and events, and
 *  fills ReqBehaviorV10 objects from them.
 * Usage: 
 * <ul>
 * <li>To store items call StartTransaction(), then Add() for each item,
 * then CommitTransaction() or Rollback().</li>
 * <li>To fill an object of ReqBehaviorV10 call GetData()</li></ul>
 */
public class Storage implements WfUnknownItf
{
  /**
   * The suffixes are appended to the storage file name. The meta backup name adds the backup
   * suffix to the meta name. For "beh" the files are "beh", "beh.back", "beh.update", "beh.meta"
   * and "beh.meta.back".
   */
  private final static String backupSuffix = ".back";
  private final static String metaSuffix = ".meta";
  private final static String updateInProgressSuffix = ".update";

  // module tag for logging
  private static final String module = "Storage";

  // File factory. Must be set.
  private FileFactoryItf mFileFactory = null;

  // The file manager for all file operations. Must be set.
  private FileMgrItf mFileMgr = null;

  // The storage file name. Must be set.
  private String mFileName = null;

  // The name for backup file. Must be set.
  private String mBackupFileName = null;

  // The name for 'update in progress' file. Must be set.
  private String mUpdateInProgressFileName = null;

  // The name of the meta file. Must be set.
  private String mMetaFileName = null;

  // The name of the backup meta file. Must be set.
  private String mMetaBackupFileName = null;

  // Number of items in the storage file. Initially zero.
  private int mNumItems = 0;

  // True while a transaction is open
  private boolean mInTransaction = false;
  
	/** static method for creating a Storage object. */
	public static Storage Create(String fileName)
  {
    Storage retval = new Storage();
    if (null != retval)
    {
      int err = retval.Construct(fileName);
      // Any nonzero code from Construct yields null, so callers must test the result before use.
      if (0 != err)
      {
        retval = null;
      }
    }
		return retval;
	}

  /** Begins a transaction.
   * All operations inside a transaction either total success or 
   * total fail. 
   * @return 0 for success or error code. 
   */
  public int StartTransaction()
  {
    // The code is advanced before each step so the IOException log names the failing step. The
    // value returned is then replaced by one generic code.
    int err = -1018; // TRANSACTION_FAIL_START 
    // Calling this while a transaction is open changes nothing and returns the start-failure code.
    if (!mInTransaction)
    {
      WfBinFileWriter transIndicator = null;
      try
      {
        // create the file mgr if needed and open it
        CreateAndOpenFileMgr();

        // Copy meta-file to backup
        err = -1019;// TRANSACTION_META_FILE_COPY_FAIL 
        // Both backups must be current before the indicator file appears, because rollback copies
        // back whatever backups exist once it sees the indicator.
        mFileMgr.CopyFile(mMetaFileName, mMetaBackupFileName);

        // Copy items file to backup if it exists
        err = -1020;// TRANSACTION_ITEMS_FILE_COPY_FAIL 
        // The items file is deleted by CreateEmptyItemsFile, so its copy is conditional. The meta
        // file is created during construction, so its copy is not guarded.
        if (mFileMgr.FileExists(mFileName))
        {
          mFileMgr.CopyFile(mFileName, mBackupFileName);
        }
        else if (mFileMgr.FileExists(mBackupFileName))
        {
          mFileMgr.DeleteFile(mBackupFileName);
        }
        // If we have reached this point it means that backups exist
        // of both files. We now need to write the 'update in progress'
        // indicator to file to enable rollback in case we fail in the
        // next steps.
        err = -1021;// TRANSACTION_SET_INDICATOR_FAIL 
        transIndicator = WfBinFileWriter.Create(mFileMgr);
        err = -1022;// TRANSACTION_SET_INDICATOR_OPEN_FAIL 
        // Replace only creates the indicator file. Nothing is written to it, and only its
        // existence is tested.
        transIndicator.Replace(mUpdateInProgressFileName);
        err = 0;
      }
      catch (IOException e)
      {
        // On failure the manager is released and mInTransaction stays false, so Add keeps
        // returning the not-in-transaction code.
        CloseAndReleaseFileMgr();
        if(WfLog.mLevel >= 1)
        {
          WfLog.Err(module, "StartTransaction failed with err" + err);
        }
        err = -1024;// TRANSACTION_FAIL_START_ERR
      }
      catch (java.lang.Throwable t)
      {
        CloseAndReleaseFileMgr();
        if (WfLog.mLevel >= 1)
        {
          WfLog.Err(module, new String("StartTransaction got unexpected throwable: " + t.toString()));
        }
        err = -1027; // TRANSACTION_FAIL_START_UNEXPECTED_THROWABLE
      }
      finally
      {
        // Release in case we already allocated
        CloseWriteFile(transIndicator);
      }      
      
      if(err == 0)
      {
        // The manager opened above stays open for the whole transaction. DoAdd uses mFileMgr
        // without opening it, and CloseTransaction releases it.
        mInTransaction = true;
      }
    }
    return err;
  }
  
  /** Ends a transaction. This operation finalizes all the operations
   * started by StartTransaction() with success.
   * 
   * @return 0 for success or error code if not in a transaction.
   */
  public int CommitTransaction()
  {
    int err = 0;
    if(mInTransaction)
    {
      // Each Add has already written its data, so commit only removes the indicator.
      CloseTransaction();
    }
    else
    {
      err = -1023;// TRANSACTION_FAIL_END_NOT_IN_TRANSACTION
    }
    return err;
  }
  
  public void Rollback()
  {
    if(mInTransaction)
    {
      // Backups must be restored before CloseTransaction deletes the indicator. Without the
      // indicator, RollbackWithoutClose copies nothing.
      RollbackWithoutClose(mFileMgr);
      // Reread the item count from the restored meta file
      DoLoad(mFileMgr, WfBinFileReader.Create(mFileMgr));
      CloseTransaction();
    }
  }
  
	/** Add an item. */
	public int Add(Measurement measurement) 
  {
    if(WfLog.mLevel >= 4)
    {
      WfLog.Debug(module, "Adding a measurement to storage: in-trans=" + mInTransaction);
    }
    
    if (WfLog.mLevel >= 4)
    {
      WfLog.Debug(module, "Adding a measurement to storage: in-trans=" + mInTransaction);
    }
    return DoAdd(measurement, TStorageItemType.SIT_WIFI_MEASUREMENT);
	}

  public int Add(CellMeasurement measurement)
  {
    if (WfLog.mLevel >= 4)
    {
      WfLog.Debug(module, "Adding a cellular measurement to storage: in-trans=" + mInTransaction);
    }

    if (WfLog.mLevel >= 4)
    {
      WfLog.Debug(module, "Adding a cellular measurement to storage: in-trans=" + mInTransaction);
    }
    return DoAdd(measurement, TStorageItemType.SIT_CELL_MEASUREMENT);
  }

	/** Add an item. */
	public int Add(Event eventObj) 
  {
    if(WfLog.mLevel >= 4)
    {
      WfLog.Debug(module, "Adding an event to storage: in-trans=" + mInTransaction);
    }
    return DoAdd(eventObj, TStorageItemType.SIT_EVENT);
	}

	/** Fill the given ReqBehaviorV10 object with the stored items.
	 * Any additional fields must be filled by the caller.
	 */
	public int GetData(ReqBehaviorV10 data,
            long localTimeMsSince1970,
            long localMinusServer)
  {
    int err = 0;
    WfBinFileReader file = null;
    try
    {
      CreateAndOpenFileMgr();
      file = WfBinFileReader.Create(mFileMgr);
      file.Open(mFileName);
      if(DoGetData(file, 
                        data,
                        localTimeMsSince1970,
                        localMinusServer) != 0)
      {
        // Any failure while parsing items wipes the storage: the meta file is reset to zero items
        // and the items file is deleted. After a successful read the items stay stored until
        // PurgeData.
        CreateEmptyItemsFile(mFileMgr);
      }
    }
    catch (IOException e)
    {
      if(WfLog.mLevel >= 1)
      {
        WfLog.Err(module, "GetData() failed: " + e.toString());
      }
      err = -1033;// STORAGE_GET_DATA_OPEN_ITEMS_FILE_ERROR
    }
    finally 
    {
      CloseReadFile(file); 

      // This call also releases, so no need to double release
      CloseAndReleaseFileMgr();
    }
		return err;
	}
  
  public int NumItems()
  {
    // This is the count recorded in the meta file. It changes only after a complete Add, a reset,
    // or a load.
    return mNumItems; 
  }

	/** Delete all data from storage. */
	public void PurgeData() throws IOException
  {
    if(WfLog.mLevel >= 4)
    {
      WfLog.Debug(module, "Purging data");
    }

    // CreateAndOpenFileMgr may throw; the caller handles it
    CreateAndOpenFileMgr();
    DoPurgeData(mFileMgr);
    CloseAndReleaseFileMgr();
	}
  
  private void RollbackWithoutClose(FileMgrItf fileMgr)
  {
    // Check if transaction in progress
    try
    {
      // Backups are restored only when the indicator marks an unfinished transaction; otherwise
      // leftover backup files are ignored. IOExceptions are swallowed so loading goes on with
      // whatever meta file remains.
      if(fileMgr.FileExists(mUpdateInProgressFileName))
      {
        // If the backup file exists then copy to the original file
        if(fileMgr.FileExists(mBackupFileName))
        {
          fileMgr.CopyFile(mBackupFileName, mFileName);
        }
        
        // If the meta backup file exists then copy to the meta file
        if(fileMgr.FileExists(mMetaBackupFileName))
        {
          fileMgr.CopyFile(mMetaBackupFileName, mMetaFileName);
        }
      }
    }
    catch(IOException e)
    {
    }
  }

  private void CloseTransaction()
  {
    // Deleting the 'update in progress' indicator as a commit step
    if(mInTransaction)
    {
      // if something goes wrong we do not care
      DeleteFile(mFileMgr, mUpdateInProgressFileName);

      CloseAndReleaseFileMgr();
      mInTransaction = false;
    }
  }
  
  private void CreateAndOpenFileMgr() throws IOException
  {
    if (null == mFileMgr)
    {
      // The manager is created lazily but opened on every call. Each call is paired with
      // CloseAndReleaseFileMgr.
      mFileMgr = mFileFactory.CreateFileMgr();
    }
    mFileMgr.Open();
  }
  
  private void CloseAndReleaseFileMgr()
  {
    if (null != mFileMgr)
    {
      mFileMgr.Close();
      FileMgrItf fileMgr = mFileMgr;
      try
      {
        // The field is cleared before release, so even if release fails the next
        // CreateAndOpenFileMgr builds a fresh manager.
        mFileMgr = null;
        FileGlobals.GetFactory().ReleaseFileMgr(fileMgr);
      }
      catch (WfException e)
      {
        if (WfLog.mLevel >= 2)
        {
          WfLog.Warn(module, (new StringBuilder()).append("Failed to release file mgr: ").append(e.toString()));
        }

      }
    }
  }

  private int DoAdd(StorageItemItf item, int recordType)
  {
    // Items may only be added inside a transaction, when backups exist and mFileMgr is open.
    if (!mInTransaction) 
    {
      return -1025;// STORE_ADD_FAIL_NOT_IN_TRANSACTION
    }

    int err = 0;

    WfBinFileWriter file = null;
    WfBinFileWriter metaFile = null;
    try
    {
      // Increment the num items in meta file
      metaFile = WfBinFileWriter.Create(mFileMgr);
      metaFile.Open(mMetaFileName);
      int newNumItem = mNumItems + 1;

      // WARNING: Writes in same format as CreateEmptyItemsFile()!
      // We need to always keep both methods in sync.
      metaFile.WriteInt32(TFileVersion.fileVersion);
      // The meta file holds exactly two int32 values, the version and then the item count. After
      // the third Add it holds fileVersion, 3.
      metaFile.WriteInt32(newNumItem);

      // Write the item to the data file
      file = WfBinFileWriter.Create(mFileMgr);
      // Records are appended. Each is an int32 type from TStorageItemType followed by the item's
      // ToFile bytes, which its FromFile must read back in the same order.
      file.OpenEx(mFileName, TOpenPos.END);

      // first write the type
      file.WriteInt32(recordType);
      // second, let the object write himself. i don't like it, it feels
      // not clearn, but additional framework layers give no more value
      item.ToFile(file);

      // if we reach this point we know that all operations
      // succeeded.
      mNumItems = newNumItem;
    }
    catch(IOException e)
    {
      if(WfLog.mLevel >= 1)
      {
        WfLog.Err(module, "DoAdd() failed: " + e.toString());
      }
      err = -1031;// STORAGE_ADD_PERFORM_STORE_FILE_ERROR
    }
    finally
    {
         CloseWriteFile(file);
         CloseWriteFile(metaFile);
    }
		return err; 
	}
  
  private Storage() {}

  private int Construct(String fileName)
  {
    int err = -1038; //STORAGE_CTOR_FAIL_CREATE_FILE_MGR
    // Retrieve the file factory from file globals
    try {
      mFileFactory = FileGlobals.GetFactory();
    }catch(WfException e)
    {
      return err;
    }
    
    // File names must be composed before Load, which reads and repairs the files by those names.
    err = ConstructFileNames(fileName);
    if(0 == err)
    {
      err = Load();
    }
    return err;
  }

  private int ConstructFileNames(String fileName)
  {
    mFileName = fileName;

    // Compose the backup file name
    mBackupFileName = mFileName;
    mBackupFileName += Storage.backupSuffix;

    // Compose the 'update in progress' file name
    mUpdateInProgressFileName = mFileName;
    mUpdateInProgressFileName += Storage.updateInProgressSuffix;

    // Compose the meta-file name
    mMetaFileName = mFileName;
    mMetaFileName += Storage.metaSuffix;

    // Compose the meta file backup name
    mMetaBackupFileName = mMetaFileName;
    mMetaBackupFileName += Storage.backupSuffix;
    return 0;
  }

  private int CreateEmptyItemsFile(FileMgrItf fileMgr)
  {
    int err = 0;
    
    WfBinFileWriter file = null;
    try
    {
      // Replace the meta-file with one that has zero items 
      file = WfBinFileWriter.Create(fileMgr);
      // The meta file is reset before the items file is deleted. If that delete fails, the
      // leftover records are never read, because DoGetData reads only as many records as the meta
      // count.
      file.Replace(mMetaFileName);
      file.WriteInt32(TFileVersion.fileVersion);
      file.WriteInt32(0);

      // Delete the data file
      fileMgr.DeleteFile(mFileName);
      
      // And also the 'update in progress' indicator, just in case it exists
      fileMgr.DeleteFile(mUpdateInProgressFileName);
    }
    catch (IOException e)
    {
      if(WfLog.mLevel >= 1)
      {
        WfLog.Err(module, "CreateEmptyItemsFile() failed: " + e.toString());
      }
      err = -1026;// STORAGE_CREATE_EMPTY_ITEMS_FILE_ERROR
    }
    finally 
    {
      CloseWriteFile(file); 
    }
    if(0 == err)
    {
      // The count is cleared only if the meta file was rewritten.
      mNumItems = 0;
    }
		return err;
	}
  
	private int Load()
	{
    int err = 0 ;
    boolean fileExists = false;
    
    try
    {
      CreateAndOpenFileMgr();

      // Check for a 'update in progress' file
      if(mFileMgr.FileExists(mUpdateInProgressFileName))
      {
        RollbackWithoutClose(mFileMgr);
      }

      // Now that we've made our best effort to fix any problem,
      // check if the meta file exists
      fileExists = mFileMgr.FileExists(mMetaFileName);
    }
    catch(IOException e)
    {
      err = -1036;
    }

    if(0 == err)
    {
      err = DoLoad(fileExists, mFileMgr);
    }
    
    // The manager is released on every path, so a constructed Storage holds no open manager until
    // a transaction or GetData starts.
    CloseAndReleaseFileMgr(); 
    return err;
	}
  
  private int DoLoad(boolean fileExists, FileMgrItf fileMgr)
  {
    int err;
    // A missing meta file is treated as empty storage, not as corruption.
    if(!fileExists)
    {
      // Meta-file does not exist, create it with 0 items
      err = CreateEmptyItemsFile(fileMgr);
      if(err != 0)
      {
        return err;
      }
    }
    
      WfBinFileReader file = WfBinFileReader.Create(fileMgr);
      err = DoLoad(fileMgr, file);
      CloseReadFile(file);
      if(err != 0)
      {
        // getting here means corruption.
        try
        {
          // An unreadable meta file wipes the storage instead of failing construction.
          // Construction fails here only if the purge itself throws.
          PurgeData();
          err = 0;
        }
        catch(IOException e)
        {
          if(WfLog.mLevel >= 2)
          {
            WfLog.Warn(module, (new StringBuilder()).append("Failed to purge data: ").append(e.toString()));
          }
          
          err = -1040; // STORAGE_LOAD_FAIL_PURGE_DATA
        }
      }
		return err;
  }
  
  private int DoLoad(FileMgrItf fileMgr, WfBinFileReader file)
  {
    
    // Read the meta-file
    try
    {
      file.Open(mMetaFileName);
     
      // check the meta header
      if(file.ReadInt32() == TFileVersion.fileVersion)
      {
        // Read the number of items
        mNumItems = file.ReadInt32();
      }
      else
      {
        if(WfLog.mLevel >= 1)
        {
          WfLog.Err(module, "Meta file corrupted or missing. Creating empty file...");
        }
        int err = CreateEmptyItemsFile(fileMgr);
        if(err != 0)
        {
          throw new IOException("Failed to create empty file");
        }
      }  
    }
    catch(IOException e)
    {
      // error reading from file. maybe it was corrupted. 
      // only way is to clear the storage
      if(WfLog.mLevel >= 1)
      {
        WfLog.Err(module, new String("Failed to read from meta file: " + e.toString()));
      }
      return -1034; //STORAGE_LOAD_FAIL_READ_META
    }
    finally
    {
      CloseReadFile(file);
    }
    return 0;
  }
  
  /**
   * All records are parsed into local lists before any field of data is set, so a read error
   * leaves data untouched.
   */
  private int DoGetData(WfBinFileReader file, 
                        ReqBehaviorV10 data,
                        long localTimeMsSince1970,
                        long localMinusServer)
      throws IOException
  {
    /** ArrayList of Measurement objects.
       used later for conversion to Array */
    ArrayList<MeasureReq> wifiMsrList = new ArrayList<MeasureReq>();
    ArrayList<CellMsr> cellMsrList = new ArrayList<CellMsr>();
    /** ArrayList of Event's objects.
       used later for conversion to Array */
    ArrayList<EventReq> eventList = new ArrayList<EventReq>();

    try
    {
      // Exactly mNumItems records are read. Any bytes after them in the items file are ignored.
      for(int i = 0 ; i < mNumItems ; i++)
      {
        ReadItem(file, data, 
                 wifiMsrList, 
                 cellMsrList,
                 eventList,
              localTimeMsSince1970, localMinusServer);
      }
    }
    catch(IOException e)
    {
      if(WfLog.mLevel >= 1)
      {
        WfLog.Err(module, "DoGetData() failed: " + e.toString());
      }
      // ERROR reading item from storage
      return -1037;// STORAGE_DO_GET_DATA_FAIL
    }
    // If there are any WiFi measurements in the list
    if(wifiMsrList.size() > 0)
    {
      // Create an array for all the measurements in the list
      MeasureReq[] wifiMeasurements = new MeasureReq[wifiMsrList.size()];
      wifiMsrList.toArray(wifiMeasurements);
      data.setMeasureList(wifiMeasurements);
    }

    if (cellMsrList.size() > 0)
    {
      // Create an array for all the measurements in the list
      CellMsr[] cellMeasurements = new CellMsr[cellMsrList.size()];
      cellMsrList.toArray(cellMeasurements);
      data.setCellMsrList(cellMeasurements);
    }

    // If there are any events in the list
    if (eventList.size() > 0)
    {
      EventReq[] events = new EventReq[eventList.size()];
      eventList.toArray(events);
      data.setEventList(events);
    }
    return 0;
  }
  
  private void ReadItem(WfBinFileReader file, 
                        ReqBehaviorV10 data,
                        ArrayList<MeasureReq> wifiMsrList,
                        ArrayList<CellMsr> cellMsrList,
                        ArrayList<EventReq> eventList,
                        long localTimeMsSince1970,
                        long localMinusServer) throws IOException
  {
    int recordType = file.ReadInt32();
    switch(recordType)
    {
      case TStorageItemType.SIT_WIFI_MEASUREMENT:
        ReadMeasurement(file, wifiMsrList, localTimeMsSince1970, localMinusServer);
        break;
      case TStorageItemType.SIT_CELL_MEASUREMENT:
        ReadCellMeasurement(file, cellMsrList, localTimeMsSince1970, localMinusServer);
        break;
      case TStorageItemType.SIT_EVENT:
        ReadEvent(file, eventList, localTimeMsSince1970, localMinusServer);
        break;
      // A record's length is known only from its type, so an unknown type makes the rest of the
      // file unreadable. GetData then wipes the storage.
      default:
      {
        throw new IOException("Unknown record type: " + recordType);
      }
    }
  }

	private int ReadMeasurement(WfBinFileReader file, 
                             ArrayList<MeasureReq> measurementList,
                             long localTimeMsSince1970,
                             long localMinusServer) throws EOFException, IOException
	{
    Measurement msr = Measurement.Create();
    msr.FromFile(file);
    
    // Fill server time for each measurement
    if((msr.crTmSrvr <= 0) && (msr.crTmLcl > 0))
    {
      msr.crTmSrvr = msr.crTmLcl - localMinusServer;
    }
    
    // Create the NetQuality to be sent out according to the bw meaning
    NetQuality netQuality = BehaveUtils.CreateNetQuality(msr.bw, msr.rssi, msr.latency);

    MeasureReq msrReq = new MeasureReq();
    msrReq.setRecType(msr.recType);
    msrReq.setCnu(msr.cnu);
    msrReq.setCnr(msr.cnr);
    msrReq.setCrTmSrvr(msr.crTmSrvr);
    msrReq.setCrTmLcl(msr.crTmLcl);
    msrReq.setDuration(msr.duration);
    msrReq.setSessType(msr.sessType);
    msrReq.setWifiRx(msr.wifiRx);
    msrReq.setWifiTx(msr.wifiTx);
    msrReq.setCellRx(msr.cellRx);
    msrReq.setCellTx(msr.cellTx);
    msrReq.setTotalConnTm(msr.totalConnTm);
    msrReq.setApConnTm(msr.apConnTm);
    msrReq.setBw(msr.bw);
    msrReq.setConnDev(msr.connDev);
    msrReq.setConnDevBitmask(msr.connDevMask);
    msrReq.setCellData(msr.cellData);
    msrReq.setQuality(netQuality);
    msrReq.setProfileStatus(msr.profileStatus);
    msrReq.setProvId(msr.provId);
    msrReq.setConnAttempts(msr.connAttempts);
    msrReq.setCandidatesWifi(msr.candidatesWiFi);
    msrReq.setCandidatesCell(msr.candidatesCell);
    msrReq.setDisconnectReason(msr.disconnectReason);
    Bssid bssid = msr.bssid;
    msrReq.setBssid(WeFiHesConv.HessianValue(bssid));
    measurementList.add(msrReq);
    return 0;
	}

  private int ReadCellMeasurement(WfBinFileReader file, 
                             ArrayList<CellMsr> measurementList,
                             long localTimeMsSince1970,
                             long localMinusServer) throws EOFException, IOException
  {
    CellMeasurement msr = CellMeasurement.Create();
    msr.FromFile(file);
    
    // Fill server time for each measurement
    if((msr.crTmSrvr <= 0) && (msr.crTmLcl > 0))
    {
      msr.crTmSrvr = msr.crTmLcl - localMinusServer;
    }
    
    // Create the NetQuality to be sent out according to the bw meaning
    NetQuality netQuality = BehaveUtils.CreateNetQuality(msr.bw, msr.rssi, msr.latency);

    CellMsr msrReq = new CellMsr();
    msrReq.setRecType(msr.recType);
    msrReq.setCnu(msr.cnu);
    msrReq.setCrTmSrvr(msr.crTmSrvr);
    msrReq.setCrTmLcl(msr.crTmLcl);
    msrReq.setDuration(msr.duration);
    msrReq.setSessType(msr.sessType);
    msrReq.setRx(msr.cellRx);
    msrReq.setTx(msr.cellTx);
    msrReq.setQuality(netQuality);
    msrReq.setCellData(msr.cellData);
    msrReq.setCnrStrongest(msr.bestAp);
    msrReq.setCnrList(WeFiHesConv.FromCnrScanList(msr.apList));
    msrReq.setTotalConnTm(msr.totalConnTm);
    msrReq.setProvId(msr.provId);
    msrReq.setConnAttempts(msr.connAttempts);
    msrReq.setCandidatesWifi(msr.candidatesWiFi);
    msrReq.setDisconnectReason(msr.disconnectReason);

    measurementList.add(msrReq);
    return 0;
  }

	private int ReadEvent(WfBinFileReader file, 
                          ArrayList<EventReq> eventList,
                          long localTimeMsSince1970,
                          long localMinusServer) throws IOException
	{
    Event evt = Event.Create();
    evt.FromFile(file);
    
    // Fill server time
    if((evt.evTmSrvr <= 0) && (evt.evTmLcl > 0))
    {
      evt.evTmSrvr = evt.evTmLcl - localMinusServer;
    }
    
    EventReq eventData = new EventReq();
    eventData.setRecType(evt.recType);
    eventData.setCnu(evt.cnu);
    eventData.setEvTmSrvr(evt.evTmSrvr);
    eventData.setEvTmLcl(evt.evTmLcl);
    eventData.setDuration(evt.duration);
    eventData.setClVer(evt.clVer);
    eventData.setCnr(evt.cnr);
    eventData.setSsid(evt.ssid);
    eventData.setFailReason(evt.failReason);

    eventList.add(eventData);
    return 0;
	}
  
  /**
   * Close IOExceptions are swallowed so a finally block does not replace the failure that led to
   * it.
   */
  private static void CloseReadFile(WfBinFileReader file)
  {
    if(null != file)
    {
      try
      {
        file.Close();
      }
      catch(IOException e)
      {
        
      }
    }
  }
  
  private static void CloseWriteFile(WfBinFileWriter file)
  {
    if(null != file)
    {
      try
      {
        file.Close();
      }
      catch(IOException e)
      {
      }
    }
  }
  
  /**
   * The meta file is deleted and then recreated with zero items. The backup files are left in
   * place.
   */
  private void DoPurgeData(FileMgrItf fileMgr)
  {
    // To purge data, we delete the storage file, the meta file
    // and the 'update in progress' indicator
    DeleteFile(fileMgr, mFileName);
    DeleteFile(fileMgr, mMetaFileName);
    DeleteFile(fileMgr, mUpdateInProgressFileName);

    // Create a file with 0 items
    CreateEmptyItemsFile(fileMgr);
  }
  
  /**
   * Errors are ignored so one failed delete does not stop the cleanup steps after it.
   */
  private void DeleteFile(FileMgrItf fileMgr, String fileName)
  {
    try
    {
      fileMgr.DeleteFile(fileName);
    }
    catch(IOException e)
    {
      // just ignore. there is nothing todo here
    }
  }
}
