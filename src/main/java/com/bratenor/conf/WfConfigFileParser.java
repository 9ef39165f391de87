/*
 * Reads a text configuration file, line by line, into keys below one supplier path. Parse first
 * skips empty lines until the first header, which must name exactly that path; the key for it
 * comes from the shared node map given to Create. After that, each header creates a child key
 * under its parent, found by path in the map, and becomes the target for the value lines that
 * follow. AddValue writes each value with the type named on its line. The header and value
 * scanners store what they find in fields (header, key name, value name, type, data), so each
 * check must run just before the step that reads those fields.
 */
package com.bratenor.conf;

import com.bratenor.file.WfTextFileReader;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.HashMap;

class WfConfigFileParser implements WfUnknownItf
{
    public static WfConfigFileParser Create ( WfTextFileReader file, String path, HashMap<WfStringAdapter, WfConfigKeyItf>  nodes )
    {
        WfConfigFileParser self = new WfConfigFileParser(file,path,nodes);

        return self;
    }

    private static String module = "WfConfig";
    /**
     * Counts ReadLine calls and is used only in error messages; it is 1 for the first line.
     */
    private int mCurrentLine;
    private WfConfigKeyItf mLastConfigKey;
    private WfTextFileReader mFile;
    /**
     * Map from absolute path to key; the parser only reads it, so every parent a header needs must
     * already be in it.
     */
    private HashMap<WfStringAdapter, WfConfigKeyItf> mNodes;
    private TConfigValueType mCurrentType = TConfigValueType.CVT_INT32;
    /**
     * Scratch fields written by IsHeader, GetParent and IsValue and read by Parse and AddValue;
     * they hold the results of the most recent successful scan.
     */
    private String mCurrentValueData ;
    /**
     * Set by IsValue for a whitespace-only line so that Parse skips AddValue for it.
     */
    private boolean mEmptyLine ;
    private String mCurrentValueName;
    private String mCurrentHeader;
    private String mCurrentKeyName;
    private String mPath;

    public void Parse () throws IOException, WfException
    {
        String line;
        int lngt;
        boolean got_first_header = false;
        // Phase one looks for the first header; any non-empty line before it that is not a header
        // throws.
        while (null !=(line = GetNextLine() ) )
        {
            lngt = line.length();
            if (0 ==lngt)
                continue;

            if (!IsHeader(line) )
                throw new WfException("First line in not a valid header file");
            // The first header must equal the supplier path exactly; a deeper path is rejected
            // here.
            if (0 !=mCurrentHeader.compareTo(mPath)  )
            {
                StringBuilder sb = new StringBuilder("Got illegal header ... it is expected that the first header will match against expected path [");
                sb.append(mPath);
                sb.append("]");
                LogErrorAndThrow (sb);
            }
            mLastConfigKey = GetNodeByString(mPath); // getting Root key instead of the last key in the line

            if (null ==mLastConfigKey)	// internal error. Data tree is expected to contain the supplier path
            {
                String err = "Internal error: It is expected that data tree will contain the supplier path upon creation; got null instead";
                if (WfLog.mLevel >=1)
                    WfLog.Err( module, err );
                throw new WfException (err );
            }
            got_first_header = true;
            break;

        }
        if (!got_first_header)
        {
            String err = "no appropriate header was found on input file";
            if (WfLog.mLevel >=1)
                WfLog.Err(module, err);
            throw new WfException (err);

        }
        // Phase two: each remaining line is a header, a value line or a blank line.
        while (null !=(line =  GetNextLine()) )
        {
            lngt = line.length();
            if (0 ==lngt)
                continue;

            // try find type of line ...
            if (IsHeader(line) )
            {
                // Example: with mPath "/a", header "[/a/b/c]" gives parent "/a/b" and key name
                // "c"; header "[/a]" has no parent and fails.
                String parentPath = GetParent(mCurrentHeader);
                if (null ==parentPath)
                {
                    StringBuilder sb = new StringBuilder("invalid header observed ");
                    sb.append(mCurrentHeader);
                    LogErrorAndThrow(sb);
                }
                WfStringAdapter adpt = WfStringAdapter.Create(parentPath);
                WfConfigKeyItf node = mNodes.get(adpt);
                if (null ==node)
                {
                    StringBuilder sb = new StringBuilder("Illegal key. no parent path exists on tree");
                    LogErrorAndThrow(sb);
                }

                // The parent is opened only for CreateSub and closed in finally, so a failed
                // create still releases it; the new sub-key becomes the target for later value
                // lines.
                node.Open();    // for recursive openings
                try
                {
                   mLastConfigKey = node.CreateSub(mCurrentKeyName);
                }
                finally
                {
                    node.Close();
                }
                continue;
            }
            else
            if (IsValue(line) )
            {
                // Whitespace-only lines pass IsValue with mEmptyLine set; the flag is cleared
                // instead of a value being added.
                if (mEmptyLine)
                    mEmptyLine=false;
                else
                    AddValue();
                continue;
            }
            else
            if (mEmptyLine)
            {
                mEmptyLine=false;
                continue;
            }
            else
            { // illegal construction .. throw exception
                StringBuilder sb = new StringBuilder("Illegal config file entry: not a header neither a valid value.");
                LogErrorAndThrow(sb);
            }


        } // while there is still something to read

    }

    /**
     * Only stores the arguments; no reading happens until Parse.
     */
    private WfConfigFileParser ( WfTextFileReader file, String path, HashMap<WfStringAdapter, WfConfigKeyItf>  nodes )
    {
        mNodes = nodes;
        mFile = file;
        mPath = path;
    }
    private void AddValue() throws WfException
    {
        // add them to the config tree
        boolean isOpen = false;
        try
        {
            // isOpen guards the finally block so that Close runs only when Open succeeded.
            mLastConfigKey.Open();
            isOpen =true;
            switch(mCurrentType)
            {
                case CVT_INT32:
                    int val;
                    // Integer.parseInt throws NumberFormatException for text that is not a number
                    // or is out of range, such as "3000000000"; it passes through unchanged
                    // because only WfException is caught.
                    val = Integer.parseInt(mCurrentValueData);
                    mLastConfigKey.SetInt32(mCurrentValueName, val);
                    break;
                case CVT_INT64:
                    long val2;
                    val2 = Long.parseLong(mCurrentValueData);
                    mLastConfigKey.SetInt64(mCurrentValueName, val2);
                    break;
                case CVT_STRING:
                    mLastConfigKey.SetString(mCurrentValueName, mCurrentValueData);
                    break;
            }

        }
        catch (WfException e)
        {
            // Store errors are thrown again with the current line number added.
            StringBuilder sb = new StringBuilder(e.toString());
            LogErrorAndThrow(sb);
        }
        finally
        {
            if (isOpen) mLastConfigKey.Close();
        }

    }
    private String GetParent(String header)
    {
        // Searches backward for the last '/' at or after index mPath.length(), so the split never
        // falls inside the supplier path; as a side effect it sets mCurrentKeyName.
        int headerLen = header.length();
        int pathLen = mPath.length();
        for (int i = headerLen-1; i >= pathLen; i--)
        {
            if (header.charAt(i) == '/')
            {
                String parent =header.substring(0, i);
                mCurrentKeyName = header.substring(i+1);
                return parent;
            }
        }
        return null;
    }
    private boolean IsValue(String line)
    {

        // Accepted form is a name, '=', one type letter, '/', then the data, with spaces allowed
        // between parts. Example: "port = I/ 8080" gives name "port", type INT32 and data "8080",
        // and title = S/ "x\"y" gives data x"y.
        int len = line.length();
        int leftIdx = -1;
        int RightIdx = -1;
        int i = 0;
        boolean isValue = false;
        int state = 0; // 0 - looking for non-space character
        // 1- looking for space or '=' character
        // 2 - looking for '=' character
        // 3 - looking for value type
        // 4 - looking for '/' character after the type
        // 5 - looking for non-space character which still is not part of data value
        // 6 - reading int32 or int64 data value
        // 7 - reading string data sub-value
        // 8 - looking only for space characters
        char c;
        while (i < len )
        {
            c = line.charAt(i);


            switch(state)
            {
                case 0:
                    if (!Character.isWhitespace(c) )
                    {
                        leftIdx= i;
                        state = 1;
                    }
                    else
                    if ( '=' ==c)
                    { // error machine in wrong mood
                        return isValue;
                    }
                    break;

                case 1:
                    // A name ends at the first whitespace or '=', and it is never empty because
                    // state 0 has already passed over a non-space character.
                    if (Character.isWhitespace(c) || '=' ==c) // found the end of the name
                    {
                        RightIdx = i;
                        mCurrentValueName = line.substring(leftIdx, RightIdx);
                        if ('=' ==c)
                            state = 3;
                        else
                            state = 2; // required '=' sign
                    }

                    break;
                case 2:
                    if ('=' ==c) // found the end of the name
                    {
                        state = 3; // looking for data type
                    }
                    else
                    if (!Character.isWhitespace(c) )
                    {  // invalid char
                        return isValue;
                    }

                    break;
                case 3:
                    if (!Character.isWhitespace(c) )
                    { // expected one of finite set of characters
                        if (!SetCurrentType(c) )
                        { return isValue; }    // error state .. illegal char
                        state = 4;
                    }
                    break;
                case 4:
                    if ('/' ==c)
                    {
                        state = 5;
                    }
                    else
                    if (!Character.isWhitespace( c ) )
                    {
                        return isValue;
                    }
                    break;
                case 5:
                    if (!Character.isWhitespace( c ) )
                    {
                        if (TConfigValueType.CVT_STRING == mCurrentType)
                        {
                            if ('"' !=c) // string value must be quoted
                            { return isValue; } // invalid char
                            state = 7;
                            // String data starts after the opening quote and ends at the next '"'
                            // that no backslash escapes; only whitespace may follow the closing
                            // quote.
                            leftIdx = i+1;
                        }
                        else // got LONG or INT type
                        {
                            // Numeric data runs to the first whitespace or to the end of the line;
                            // its digits are checked only later, in AddValue.
                            state = 6;
                            leftIdx = i;
                        }
                    }
                    break;
                case 6:
                    if (Character.isWhitespace(c))
                    {
                        mCurrentValueData = line.substring(leftIdx, i);
                        state = 8;
                    }
                    break;
                case 7:
                    if ('\\' ==c) // the next character is escaped
                    {
                        // Skips the escaped character so an escaped quote does not end the string;
                        // the raw text keeps the backslash for Unescape.
                        i++;
                    }
                    else
                    if ('"' ==c)
                    {
                        mCurrentValueData = Unescape(line.substring(leftIdx, i));
                        state = 8;
                    }

                    break;

                case 8:
                    if (!Character.isWhitespace(c))
                    { // invalid char
                        return isValue;
                    }
                    break;

                default:
                    if (WfLog.mLevel >=1)
                        WfLog.Err ( module, "IsValue: Unknown parse state" );

                    return isValue;


            }
            i++;
        }
        // A line that ends in any other state (missing '=', type, '/', data or closing quote) is
        // rejected.
        if (0 ==state) // only spaces read
        {
            mEmptyLine=true;
            isValue = true;
        }
        else
        if (6 ==state) // numeric value runs to the end of the line
        {
            mCurrentValueData = line.substring(leftIdx, i);
            isValue = true;
        }
        else
        {
            if (8 ==state) // got complete data
                isValue = true;
        }
        return isValue; // as expected
    }
    // Undoes the escapes WfFileConfigSupplier writes: \n and \r are line breaks, and any other
    // escaped character stands for itself
    private static String Unescape(String data)
    {
        StringBuilder sb = new StringBuilder(data.length());
        for (int i = 0; i < data.length(); i++)
        {
            char c = data.charAt(i);
            // A lone backslash at the very end is kept as is; for example, a backslash followed by
            // t in "a\tb" becomes "atb".
            if ('\\' ==c && i + 1 < data.length())
            {
                c = data.charAt(++i);
                if ('n' ==c) c = '\n';
                else if ('r' ==c) c = '\r';
            }
            sb.append(c);
        }
        return sb.toString();
    }
    private boolean SetCurrentType(char c)
    {
        boolean valid = true;
        // Type letters are case-sensitive, so lowercase letters are rejected.
        switch(c)
        {
            case 'S':
                mCurrentType = TConfigValueType.CVT_STRING;
                break;
            case 'L':
                mCurrentType = TConfigValueType.CVT_INT64;
                break;
            case 'I':
                mCurrentType = TConfigValueType.CVT_INT32;
                break;
            default:
                valid =false;
                break;
        }
        return valid;
    }

    private boolean IsHeader(String line) throws WfException
    {
        int lngt = line.length();
        int leftIdx = -1;
        int RightIdx = -1;
        int i = 0;
        boolean isHeader = false;

        // got to the open data part
        char c;
        // Only spaces, not tabs, may come before '['; any other first character makes the line a
        // non-header.
        while (i < lngt )
        {
            c = line.charAt(i);
            if (c == ' ')
            {
                i++; // change nothing, next loop i will be
                // incremented too
                continue;
            }
            else
            if (c == '[')
            {

                leftIdx = i;
                break;
            }
            else
            {
                // error state - illegal character observed
                return isHeader;
            }
        }

        // loop from the end until reach the current found left index
        i=lngt-1;
        // Scans back from the end over trailing spaces looking for ']'; reaching the '[' without
        // finding one means the line is not a header.
        while (i >leftIdx)
        {
            c = line.charAt(i);
            if (c == ' ')
            {
                i-- ;
                continue;
            }
            else
            if (c == ']')
            {
                RightIdx = i; // found bracket which looks like suspected
                break;
            }
            else
            {
                // error status: a reference to data value, while looking for
                // closed bracket
                return isHeader;
            }
        }

        // no brackets found (e.g. a line of spaces only)
        if (RightIdx < 0)
            return isHeader;

        // Example: with mPath "/a", "  [/a/b]  " yields "/a/b"; a bracketed path outside mPath
        // throws instead of returning false.
        String path = line.substring(leftIdx+1, RightIdx);
        boolean isSubPath = path.startsWith(mPath);
        if (!isSubPath)
        {
            StringBuilder sb = new StringBuilder("Got illegal path: ");
            sb.append(mPath);
            LogErrorAndThrow(sb);
        }

        mCurrentHeader = path;
        return (true);
    }
    private WfConfigKeyItf GetNodeByString(String fullPath)
    {
        WfStringAdapter adpt = WfStringAdapter.Create(fullPath);
        WfConfigKeyItf node = mNodes.get(adpt);
        return node;
    }

    private String GetNextLine() throws IOException
    {
        mCurrentLine++;
        return mFile.ReadLine();
    }

    private void AppendLineInfo(StringBuilder sb)
    {
        sb.append(" line: ");
        sb.append(mCurrentLine);
    }

    private void LogErrorAndThrow(StringBuilder sb) throws WfException
    {
        // Every parse error passes through here, so each message ends with the line number.
        AppendLineInfo(sb);
        String err =  sb.toString();
        if (WfLog.mLevel >=1)
            WfLog.Err( module, err );
        throw new WfException (err );
    }
}
