/*
 * Maps cache file names to PID file types and back, and builds or strips the temporary-file
 * suffix. A name is classified by its extension first, then by the text before the first
 * underscore of its last path segment. GetPrefix is the inverse of GetPrefixType for the five
 * known types.
 */
package com.bratenor.cache;

class WeFiComCacheUtils 
{
   public static TPidFileType GetPidType(String aFullFileName)
   {
      String relName = GetRelativeName(aFullFileName);
      String ext = GetPidFileSuffix(aFullFileName);
      TPidFileType type = TPidFileType.PFT_VERIFIED;
      // Example: "/cache/PE_12.bin" has extension "bin" and prefix "PE", giving
      // PFT_PUBLIC_ENCRYPTED, while "/cache/PE_12.bin.tmp" stops here as PFT_UNKNOWN.
      if (ext.equalsIgnoreCase(mTmpExt))
      {
         type = TPidFileType.PFT_UNKNOWN;
      }
      else
      {
         String prefix = GetPidFilePrefix(relName);
         type = GetPrefixType(prefix);
      }
      return type;
   }

   public static TPidFileType GetPrefixType(String aPrefix)
   {
      // Matching ignores case. A name with no underscore yields an empty prefix, which falls
      // through to PFT_UNKNOWN.
      TPidFileType type = TPidFileType.PFT_UNKNOWN;
      if (aPrefix.equalsIgnoreCase("V"))
         type = TPidFileType.PFT_VERIFIED;
      else if (aPrefix.equalsIgnoreCase("C"))
         type = TPidFileType.PFT_CAPTIVE;
      else if (aPrefix.equalsIgnoreCase("PE"))
         type = TPidFileType.PFT_PUBLIC_ENCRYPTED;
      else if (aPrefix.equalsIgnoreCase("QE"))
         type = TPidFileType.PFT_QUALITY_ENCRYPTED;
      else if (aPrefix.equalsIgnoreCase("PROV"))
         type = TPidFileType.PFT_PROVISIONING;
      return type;
   }

   public static String GetPrefix(TPidFileType aPidType)
   {
      String ret;
      switch (aPidType)
      {
      case PFT_VERIFIED:
         ret = "V";
         break;
      case PFT_CAPTIVE:
         ret = "C";
         break;
      case PFT_PUBLIC_ENCRYPTED:
         ret = "PE";
         break;
      case PFT_QUALITY_ENCRYPTED:
         ret = "QE";
         break;
      case PFT_PROVISIONING:
         ret = "PROV";
         break;
      // Any type without a prefix, such as PFT_UNKNOWN, is printed as "?".
      default:
         ret = "?";
         break;
      }
      return ret;
   }
   
   public static String PickTemporaryName(String aFullPath)
   {
      StringBuilder sb = new StringBuilder(aFullPath);
      sb.append('.').append(mTmpExt);
      String ret = sb.toString();
      return ret;
   }

   public static String RestoreOriginalFileName(String aFullPathOfTempFile)
   {
      String ext = GetPidFileSuffix(aFullPathOfTempFile);
      String ret;
      if (!ext.equalsIgnoreCase(mTmpExt))
         ret = aFullPathOfTempFile;
      else
      {
         int fullLen = aFullPathOfTempFile.length();
         int extLen = mTmpExt.length();
         // Subtracts the extension and its dot: "a/V_1.bin.tmp" has length 13, so 13 - 3 - 1 = 9
         // keeps "a/V_1.bin". Paths without the suffix come back unchanged, and the check ignores
         // case.
         int origNameLen = fullLen - extLen - 1;
         ret = aFullPathOfTempFile.substring(0, origNameLen);
      }
      return ret;
   }

   public static String GetRelativeName(String aFullPath)
   {
      String ret;
      // A backslash is tried only when there is no forward slash, so "a\b/c" gives "c" but "a/b\c"
      // gives "b\c".
      int pos = aFullPath.lastIndexOf((int)'/');
      if (pos == -1)
      {
         pos = aFullPath.lastIndexOf((int)'\\');
         if (pos == -1)
            ret = aFullPath;
         else
            ret = aFullPath.substring(pos + 1);
      }
      else
         ret = aFullPath.substring(pos + 1);
      return ret;
   }

   
   private static String GetPidFilePrefix(String aPidFileName)
   {
      String ret;
      int index = aPidFileName.indexOf((int)'_');
      if (index < 0)
         ret = "";
      else
         ret = aPidFileName.substring(0, index);
      return ret;
   }

   private static String GetPidFileSuffix(String aPidFileName)
   {
      String ret;
      // Uses the last dot of the whole argument. If the file name itself has no dot but a
      // directory name does, the suffix can contain a slash.
      int index = aPidFileName.lastIndexOf((int)'.');
      if (index < 0)
         ret = "";
      else
         ret = aPidFileName.substring(index + 1, aPidFileName.length());
      return ret;
   }

   private static final String mTmpExt = "tmp"; // extension used for temporary files 
}
