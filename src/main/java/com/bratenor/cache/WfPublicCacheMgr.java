/*
 * Manages encrypted public cache files on top of WfEncryptedCacheFilesMgr, accepting names whose
 * pid type is PFT_PUBLIC_ENCRYPTED and opening each as a WfPublicCacheFileReader with a per-index
 * cipher and a shared key from the base class. Create replaces a non-positive limit with one file,
 * runs the private constructor, then the base Construct. GetFromCache asks each loaded file in
 * turn and returns nothing while the base reports a reload.
 */
package com.bratenor.cache;

import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.file.FileMgrItf;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Bssid;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 *         This class is a Mgr for Public files 
 */
public class WfPublicCacheMgr extends WfEncryptedCacheFilesMgr{
    private static final String mModule = "CommCache";
    private static final int MAX_FILES_DEFAULT = 1;
    /**
     * Create file manager & load all files in all groups
     * @param maxFiles
     * @param observer
     * @throws WfException 
     */
    public static WfPublicCacheMgr Create(int maxFiles, WfCacheFileMgrObserverItf observer)
        throws WfException
    {
        // Zero or negative limits fall back to MAX_FILES_DEFAULT, one file.
        if(maxFiles <= 0){
           maxFiles = MAX_FILES_DEFAULT; 
        }
        WfPublicCacheMgr self = new WfPublicCacheMgr(maxFiles, observer);
        // Base construction runs as a separate step after the object is fully created.
        self.DoConstruct();
        return self;
    }
    public WfPublicCacheBssidRecord GetFromCache(Bssid bssid){
        // During a reload no file is read and null is returned.
        if(!super.IsReloading()){
            WfCacheFileItf itf;
            WfPublicCacheFileReader file;
            WfPublicCacheBssidRecord record;
            ArrayList<WfCacheFileItf> lst = GetFiles();
            int count = lst.size();
            for(int i = 0; i < count; i++){
                itf = lst.get(i);
                file = WfPublicCacheFileReader.UpCast(itf);
                // Files flagged as failed during loading are skipped; the first file holding the
                // BSSID wins, in GetFiles order.
                if(!file.HasError()){
                    try {
                        record = file.GetRecord(bssid);
                    }
                    catch (WfException e) {
                       // A lookup error is logged at warning level when the level is at least 2
                       // and treated as a miss, so the remaining files are still searched.
                       record = null;
                       if (WfLog.mLevel >= 2) {
                            WfLog.Warn(mModule,
                                new StringBuilder("Failed to get public cache data for ").append(bssid.toString()).append(": ")
                                .append(e.toString()));
                        }
                    }
                    if(record != null){
                        return record;
                    }
                }
            }
            return null;
        }
        return null;
    }
    /**
     * Checks if name relates to this kind of cache
     */
    public boolean CaresAboutFile(String fullName)
    {
        TPidFileType type = WeFiComCacheUtils.GetPidType(fullName);
        return (type == TPidFileType.PFT_PUBLIC_ENCRYPTED );
    }
    /**
     * Create & open file of required group and type
     */
    public WfCacheFileItf CreateAndOpenFile(FileMgrItf fileMgr, int index, String fullFileName) throws WfException
    {
        WfPublicCacheFileReader file;
        // Each index gets its own cipher while the key is shared; a file that failed to load is
        // still returned, marked by its error flag.
        WfCipherItf cipher = super.GetCipher(index);
        WfSecretKeySpecItf key = super.GetKey();
        file = WfPublicCacheFileReader.CreateAndOpen(fileMgr, fullFileName, cipher, key);
        WfCacheFileItf itf = file;
        return itf;
    }
    /**
     * Returns true iff file is ok
     */
    public boolean PostLoadValidity(WfCacheFileItf file, int index)
    {
        // Every file is accepted here; load failures are tracked through each reader's error flag
        // instead.
        return true; // No need to do anything
    }
    public String PrefixForDebug()
    {
        return WeFiComCacheUtils.GetPrefix(TPidFileType.PFT_PUBLIC_ENCRYPTED);
    }
    /**
     * Runs the base class construction
     */
    private void DoConstruct() throws WfException {
        super.Construct();
    }
    /**
     * Construct
     * @param maxFiles
     * @param observer
     */
    private WfPublicCacheMgr(int maxFiles, WfCacheFileMgrObserverItf observer) {
        super(maxFiles, observer);
    }
}
