/*
 * Sets up the Android application process. onCreate publishes the instance through a static
 * accessor, builds the loggers and records the version. It then registers a crash report manager
 * with the event manager, stores a campaign ID from resources when none is saved, and starts
 * EngineService. Other code reaches logging, crash reporting and a shared lock through App(). The
 * other methods walk the app's storage directory recursively: one deletes every file except two
 * named ones and then stops the service, and the others list each file's relative path and size as
 * text or as a list.
 */
package com.bratenor.wefi1;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.bratenor.sdk.util.SdkLog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import logic.CrashReportsMngr;
import logic.EnginePrefs;
import logic.EngineService;
import logic.LoggerWrapper;
import logic.WeFiVersion;

import sdk.stateHandler.EventsMngr;

import util.LogSection;
import util.Logger;

/**
 * Application class: sets up logging and crash reporting and starts the engine service.
 */
public class WeFi extends Application {
    /**
     * Lock object handed out by syncObj() for other code to synchronize on; no method in this
     * class locks it itself.
     */
    private final Object m_syncObj = new Object();    // general synch mechanism
    /**
     * Stays null until onCreate runs init, so App() returns null before then.
     */
    private static WeFi s_app = null;
    private LoggerWrapper LOG;
    private Logger m_logger;    // apps log mechanism
    private CrashReportsMngr m_crashMngr;

    @Override
    public void onCreate() {
        super.onCreate();

        init();
    }

    private void init() {
        // Assigned first so that App() already works for anything init calls afterwards.
        s_app = this;
        m_logger = new Logger();
        LOG = LoggerWrapper.getLogger(LogSection.WeFiApplication);
        LOG.i("WeFiApplication.onCreate started");

        WeFiVersion.setVersion(this);
        LOG.i("WeFiApplication: WeFi version=", WeFiVersion.weFiVer());

        SdkLog.setTag("WeFi");

        m_crashMngr = new CrashReportsMngr(this.getDir("crashes", MODE_PRIVATE),WeFiVersion.weFiVer());
        EventsMngr.unique().add(m_crashMngr);

        // The ID from resources is copied only while the stored ID equals NO_CAMPAIGN; an ID
        // already saved is kept on later starts.
        if (EnginePrefs.getInstance().getCampaignID() == EnginePrefs.NO_CAMPAIGN) {	// Set your campaign ID
            int campaignID = getResources().getInteger(R.attr.CampaignID);

            LOG.d("Setting campaign to " + campaignID);
            EnginePrefs.getInstance().setCampaginID(campaignID);
        }

        LOG.i("Start on startup =" + EnginePrefs.getInstance().getWeFiOnStartup());

        startService(new Intent(this, EngineService.class));
    }

    public static WeFi App() {
        return s_app;
    }

    public Object syncObj() { return m_syncObj; }
    /**
     * A NullPointerException, such as one raised when init has not yet set m_logger, is printed
     * instead of reaching the caller.
     */
    public void log(LogSection section, int severity, Object... args) {
        try {
            m_logger.log(section, severity, args);
        }
        catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    public void reportCrash(Throwable e) {
        m_crashMngr.reportCrash(e);
    }

    public void mailCrashLog(String subject, Throwable e) {
        m_logger.mailCrashLog(subject + " in version " + WeFiVersion.weFiVer(), e);
    }

    public String getAllCrashReports(boolean includeReported) {
        return m_crashMngr.buildReport(includeReported);
    }

    // application storage path = parent of the cache dir, different for each application
    public String getHomeDir() {
        // Removes every "/cache" in the path, so for example "/data/data/pkg/cache" becomes
        // "/data/data/pkg".
        String rootPath = getCacheDir().getAbsolutePath().replace("/cache", "");

        return rootPath;
    }

    private boolean isInList(File f, String[] list) {
        if (list != null) {
            for (String str : list) {
                // Compares only the file name and ignores case, so an excepted name is kept in
                // whichever subdirectory it sits.
                if (f.getName().toLowerCase().equals(str.toLowerCase()))
                    return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Deletes every file under the home directory except the two names below, but keeps the
     * directories themselves. It then stops the engine service so the changed settings take effect
     * on the next start.
     */
    public void resetAppSettings() {
        File mainDir = new File(getHomeDir());

        String[] exceptions =  {"general.ini","com.bratenor.wefi1_preferences.xml"};

        eraseAllFiles(mainDir, exceptions);

         //WeFi Settings changes require restart
        LOG.i("Killing self in order to apply setting changes: ");
        Quit();

    }

    public void Quit() {
        Log.i("WeFi", "------- Quiting WeFi -------");
        stopService(new Intent(this, EngineService.class));
    }

    private void eraseAllFiles(File dir, String[] exceptions) {
        try {
            File[] objects = dir.listFiles();;

            LOG.i("eraseAllFiles: exploring ", dir.getPath(), ", objects=", objects == null ? "null" : String.valueOf(objects.length));

            // If listFiles returns null, the loop throws and the outer catch logs it, so that
            // directory is skipped.
            for (File f : objects) {
                try {
                    if (f.isFile()) {

                        //continue if file is in list of exclusions
                        if (isInList(f, exceptions))
                            continue;

                        //try to delete the file
                            try {
                                // A false result from delete is not checked, so the warning below
                                // appears only when delete throws.
                                f.delete();

                            } catch (Exception e) {
                                LOG.w("Could not erase file ", f.getPath(), ", err=", e.toString());
                            }

                    }
                    else if (f.isDirectory()) {
                        eraseAllFiles(f, exceptions);
                    }

                } catch (Exception e) {
                    LOG.e("ERROR in eraseAllFiles: ", e.toString());
                }

            }
        } catch (Exception e) {
            LOG.e("ERROR in eraseAllFiles: ", e.toString());
        }
    }

    private String exploreDir(File dir) {
        StringBuilder res = new StringBuilder();

        try {
            // get a list of all files and directories in the directory
            File[] objects = dir.listFiles();;

            LOG.i("exploreDir: exploring ", dir.getPath(), ", objects=", objects == null ? "null" : String.valueOf(objects.length));

            // start traversal of files and subdirectories
            for (File f : objects) {
                try {
                    if (f.isFile()) {
                        // Files up to 10000 bytes are shown in bytes. Larger ones are shown in
                        // whole KB by integer division, so 10001 bytes shows as "9 KB" and 20480
                        // bytes as "20 KB".
                        Long kb = new Long(f.length());
                        String unit = "Bytes";
                        if (f.length() > 10000){
                            kb = new Long(f.length()/1024);
                            unit = "KB";
                        }
                        // Strips the home directory prefix so each entry shows a path relative to
                        // the app's storage root.
                        String relPath = f.getPath().replace(getHomeDir(), "");
                        res.append(String.format("%s %s %s",relPath, kb.toString(), unit));

                        // Each file entry is followed by two CRLF pairs, which gives one blank
                        // line between entries.
                        res.append("\r\n").append("\r\n");
                    }
                    else if (f.isDirectory()) {
                        // Recurses into the subdirectory and appends its entries in place, so
                        // deeper files follow the parent's earlier entries.
                        String explored = exploreDir(f);
                        res.append(explored);
                    }

                } catch (Exception e) {
                    LOG.e("ERROR in exploreDir: ", e.toString());
                }
            }
        } catch (Exception e) {
            LOG.e("ERROR in exploreDir: ", e.toString());
        }
        return res.toString();


    }

    public String getInnerFilesDesc() {
        String desc = "";

        try {
            File mainDir = new File(getHomeDir());
            // exploreDir logs its own errors and returns what it gathered, so this catch only
            // covers failures in building the root path.
            desc += exploreDir(mainDir);
        } catch (Exception e) {
            LOG.e("ERROR in getInnerFilesDesc: ", e.toString());
        }

        return desc;
    }

    public List<String> getInnerFilesDescAsArr() {
        List<String> filesDescArr;
        try {
            File mainDir = new File(getHomeDir());
            filesDescArr = exploreDirArr(mainDir);
        } catch (Exception e) {
            LOG.e("ERROR in getInnerFilesDescAsArr: ", e.toString());
            // Returns an empty list on failure, so callers always get a list and never null.
            filesDescArr = new LinkedList<>();
        }

        return filesDescArr;
    }

    private List<String> exploreDirArr(File dir) {
        List<String> res = new LinkedList<>();

        try {
            // get a list of all files and directories in the directory
            File[] objects = dir.listFiles();;

            LOG.i("exploreDir: exploring ", dir.getPath(), ", objects=", objects == null ? "null" : String.valueOf(objects.length));

            // start traversal of files and subdirectories
            for (File f : objects) {
                try {
                    if (f.isFile()) {
                        Long kb = new Long(f.length());
                        String unit = "Bytes";
                        if (f.length() > 10000){
                            kb = new Long(f.length()/1024);
                            unit = "KB";
                        }

                        String relPath = f.getPath().replace(getHomeDir(), "");

                        // Unlike exploreDir, each list item carries its own single trailing
                        // newline and no blank line.
                        res.add(String.format("%s %s %s\n",relPath, kb.toString(), unit));
                    }
                    else if (f.isDirectory()) {
                        List<String> explored = exploreDirArr(f);
                        res.addAll(explored);
                    }

                } catch (Exception e) {
                    LOG.e("ERROR in exploreDir: ", e.toString());
                }
            }
        } catch (Exception e) {
            LOG.e("ERROR in exploreDir: ", e.toString());
        }
        return res;


    }
}
