package logic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WeFiVersion {
    
    private static String WEFI_VERSION = "0.0.0.0";
    
    private static final int EULA_VERSION = 1;
    
    private static long WEFI_VERSION_FOR_SERVER;
    private static int Major,Minor,Build,Revision;

    public static void setVersion(Context verCntxt) {
        String versionName = getVersionName(verCntxt);
        
        try {
            
            // Dots are swapped for '~' first because split takes a regular expression, in which a
            // bare dot matches every character.
            String[] ver = versionName.replace('.', '~').split("~");
            
            // A name with fewer than four parts, or with a non-numeric part, throws partway
            // through; parts already parsed keep their new values, while WEFI_VERSION and the
            // packed value stay unchanged.
            Major = Integer.valueOf(ver[0]);
            Minor = Integer.valueOf(ver[1]);
            Build = Integer.valueOf(ver[2]);
            Revision = Integer.valueOf(ver[3]);
            
            WEFI_VERSION = (Integer.toString(Major) + "."+Integer.toString(Minor) + "."+Integer.toString(Build) + "."+Integer.toString(Revision));
            
            WEFI_VERSION_FOR_SERVER = Major*1000000000000L +
                                      Minor*100000000L + 
                                      Build*10000 + Revision;
            
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
    
    private static String getVersionName(Context verCntxt) {
        String versionName;
        try {
                   
                    PackageManager pkgMngr = verCntxt.getPackageManager();
                    PackageInfo pkgInf = pkgMngr.getPackageInfo(verCntxt.getPackageName(), 0);                    
                    versionName = pkgInf.versionName;
               
        } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    versionName = "0.0.0.0";
        }
         return versionName;
    }

    public static String weFiVer() {
        return WEFI_VERSION;
    }
    
    public static long serverWeFiVer() {
        return WEFI_VERSION_FOR_SERVER;
    }
    
    public static int getEULAVersion() {
        return EULA_VERSION;
    }
    
    public static int getMajor() { return Major; }
    public static int getMinor() { return Minor; }
    public static int getBuild() { return Build; }
    public static int getRevision() { return Revision; }
    
}
