/*
 * Wraps the app's default SharedPreferences in typed get, set and remove calls that catch the
 * exceptions they meet instead of passing them to the caller. Each getter looks the preferences up
 * again and returns either the stored value or a caller-supplied fallback, logging a warning on
 * failure. Each setter and remove gets an editor through obtainPreferencesEditor, writes
 * synchronously with commit and returns whether the commit succeeded. A null preferences object or
 * editor becomes a NullPointerException that is only logged, while any other exception goes to
 * Engine.crashReport.
 */
package util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import logic.Engine;
import logic.LoggerWrapper;

public class Prefs {

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);

    /**
     * Context used to look up the default preferences on every call; it is the only state an
     * instance holds.
     */
    private final Context m_ctx;

    private Prefs(Context ctx) {
        m_ctx = ctx;
    }

    /**
     * Builds a new wrapper on every call, so no instance is shared; all persisted values live in
     * SharedPreferences itself.
     */
    public static Prefs getInstance(Context ctx) {
        return new Prefs(ctx);
    }

    /**
     * Turns a null preferences object or editor into a NullPointerException with a descriptive
     * message, which the setters' NullPointerException handler logs as the reason the write was
     * skipped.
     */
    private Editor obtainPreferencesEditor() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        if (prefs == null) throw new NullPointerException("Cannot get a SharedPreferences.");

        Editor editor = prefs.edit();
        if (editor == null) throw new NullPointerException("Cannot get a SharedPreferences Editor.");

        return editor;
    }

    public boolean getBoolean(String prefStr, boolean defVal) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_ctx);
            // defVal is overwritten with the stored value, so on a missing key, a null preferences
            // object or an exception the caller's default comes back; e.g. getBoolean("k", true)
            // with "k" unset returns true.
            if (prefs != null)
                defVal = prefs.getBoolean(prefStr, defVal);
            else
                LOG.w("Cannot get DefaultSharedPreferences. Will use default value for",
                        prefStr, ": ", String.valueOf(defVal));

        } catch (Exception e) {
            // Also covers the ClassCastException SharedPreferences throws when the key holds a
            // non-boolean value; the default is returned in that case too.
            LOG.w("Caught Exception: ", e.toString(),
                    "Cannot get DefaultSharedPreferences. Will return default value for", prefStr,
                    ": ", String.valueOf(defVal));
        }

        return defVal;
    }

    /*
     * Set the value to key: prefsStr in the default shared preferences. returns true if value was saved.
     */
    @SuppressLint("CommitPrefEdits")
    public boolean setBoolean(String prefsStr, boolean prefVal) {
        // Stays false on every failure path, so false means the value may not be stored.
        boolean valueSaved = false;
        try {
            Editor editor = obtainPreferencesEditor();

            editor.putBoolean(prefsStr, prefVal);

            // commit writes synchronously and returns false if the write to storage failed.
            valueSaved = editor.commit();
        } catch (NullPointerException npe) {
            // Reached for the null cases raised by obtainPreferencesEditor and for any other
            // NullPointerException in the block; these are logged, not crash-reported.
            LOG.w(npe.getMessage(), " Not saving {", prefsStr, ": ", String.valueOf(prefVal), "}");

        } catch (Exception e) {
            // Any other failure goes to the crash reporter, and the method returns false.
            Engine.crashReport(e);
        }

        return valueSaved;
    }

    public int getInt(String prefStr, int defVal) {
        int retVal = defVal;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_ctx);
            if (prefs != null)
                retVal = prefs.getInt(prefStr, defVal);
            else
                LOG.w("Cannot get DefaultSharedPreferences. Will use default value for",
                        prefStr, ": ", String.valueOf(defVal));

        } catch (Exception e) {
            LOG.w("Caught Exception: ", e.toString(),
                    "Cannot get DefaultSharedPreferences. Will return default value for", prefStr,
                    ": ", String.valueOf(defVal));
        }

        return retVal;
    }

    /**
     * Keeps two fallbacks apart: defVal is returned when the preferences exist but lack the key,
     * valueInCasePrefsAreNull when the preferences object is null or the lookup throws. E.g.
     * getInt("k", 5, -1) gives 5 for an unset key and -1 when no preferences are available.
     */
    public int getInt(String prefStr, int defVal, int valueInCasePrefsAreNull) {
        int retVal = valueInCasePrefsAreNull;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_ctx);
            if (prefs != null)
                retVal = prefs.getInt(prefStr, defVal);
            else
                LOG.w("Cannot get DefaultSharedPreferences. Will use value ", prefStr,
                        ": ", valueInCasePrefsAreNull);

        } catch (Exception e) {
            LOG.w("Caught Exception: ", e.toString(),
                    "Cannot get DefaultSharedPreferences. Will return default value for", prefStr,
                    ": ", defVal);
        }

        return retVal;
    }

    /*
     * Set the value to key: prefsStr in the default shared preferences. returns true if value was saved.
     */
    @SuppressLint("CommitPrefEdits")
    public boolean setInt(String prefsStr, int prefVal) {
        boolean valueSaved = false;
        try {
            Editor editor = obtainPreferencesEditor();

            editor.putInt(prefsStr, prefVal);

            valueSaved = editor.commit();
        } catch (NullPointerException npe) {
            LOG.w(npe.getMessage(), " Not saving {", prefsStr, ": ", String.valueOf(prefVal), "}");

        } catch (Exception e) {
            Engine.crashReport(e);
        }

        return valueSaved;
    }

    public String getString(String prefStr, String defVal) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_ctx);
            // Returns from inside the try, so the final return only serves the null-preferences
            // and exception paths; a null defVal can come back as null.
            if (prefs != null)
                return prefs.getString(prefStr, defVal);
            else
                LOG.w("Cannot get DefaultSharedPreferences. Will use default value for",
                        prefStr, ": ", defVal);

        } catch (Exception e) {
            LOG.w("Caught Exception: ", e.toString(),
                    "Cannot get DefaultSharedPreferences. Will return default value for", prefStr,
                    ": ", defVal);
        }

        return defVal;
    }

    /*
     * Set the value to key: prefsStr in the default shared preferences. returns true if value was saved.
     */
    @SuppressLint("CommitPrefEdits")
    public boolean setString(String prefsStr, String prefVal) {
        boolean valueSaved = false;
        try {
            Editor editor = obtainPreferencesEditor();

            editor.putString(prefsStr, prefVal);

            valueSaved = editor.commit();
        } catch (NullPointerException npe) {
            LOG.w(npe.getMessage(), " Not saving {", prefsStr, ": ", prefVal, "}");
        } catch (Exception e) {
            Engine.crashReport(e);
        }

        return valueSaved;
    }

    /*
     * Get Long Value.
     * prefStr = preference key.
     * defVal = default value in case the pref could not be fetched.
     */
    public long getLong(String prefStr, long defVal) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_ctx);
            // Same pattern as getBoolean: defVal doubles as the result, so any failure returns the
            // caller's default.
            if (prefs != null)
                defVal = prefs.getLong(prefStr, defVal);
            else
                LOG.w("Cannot get DefaultSharedPreferences. Will use default value for",
                        prefStr, ": ", String.valueOf(defVal));

        } catch (Exception e) {
            LOG.w("Caught Exception: ", e.toString(),
                    "Cannot get DefaultSharedPreferences. Will return default value for", prefStr,
                    ": ", String.valueOf(defVal));
        }

        return defVal;
    }

    /*
     * Set the value to key: prefsStr in the default shared preferences. returns true if value was saved.
     */
    @SuppressLint("CommitPrefEdits")
    public boolean setLong(String prefsStr, long prefVal) {
        boolean valueSaved = false;
        try {
            Editor editor = obtainPreferencesEditor();

            editor.putLong(prefsStr, prefVal);

            valueSaved = editor.commit();
        } catch (NullPointerException npe) {
            LOG.w(npe.getMessage(), " Not saving {", prefsStr, ": ", String.valueOf(prefVal), "}");
        } catch (Exception e) {
            Engine.crashReport(e);
        }

        return valueSaved;
    }

    /*
     * Removes a Preference
     */
    @SuppressLint("CommitPrefEdits")
    public boolean remove(String prefsStr) {
        // Returns the commit result; false on any exception, with only NullPointerException merely
        // logged.
        boolean valueRemoved = false;

        try {
            Editor editor = obtainPreferencesEditor();

            editor.remove(prefsStr);

            valueRemoved = editor.commit();
        } catch (NullPointerException npe) {
            LOG.w(npe.getMessage(), " Could not remove {", prefsStr, "}");
        } catch (Exception e) {
            Engine.crashReport(e);
        }

        return valueRemoved;
    }

    /*
     * Removes Preferences
     */
    @SuppressLint("CommitPrefEdits")
    public boolean remove(String firstPrefsStr, String secondPrefsStr, String thirdPrefsStr) {
        boolean valueRemoved = false;

        try {
            Editor editor = obtainPreferencesEditor();

            // All three removals share one editor and one commit, so they are written as a single
            // batch and one boolean reports on all of them.
            editor.remove(firstPrefsStr);
            editor.remove(secondPrefsStr);
            editor.remove(thirdPrefsStr);

            valueRemoved = editor.commit();
        } catch (NullPointerException npe) {
            LOG.w(npe.getMessage(), " Could not remove [", firstPrefsStr, ",",
                    secondPrefsStr, ",", thirdPrefsStr, "}");
        } catch (Exception e) {
            Engine.crashReport(e);
        }

        return valueRemoved;
    }
}
