/*
 * Base for background tasks: run calls the subclass's onRun and sends any Throwable to the crash
 * reporter instead of letting it end the worker thread. Unless logging is turned off, it logs a
 * start and an end line tagged with the action name and a per-instance sequence number.
 */
package util;

import android.text.TextUtils;

import logic.Engine;
import logic.LoggerWrapper;

public abstract class WeFiRunnable implements Runnable {

    @SuppressWarnings("FieldCanBeLocal")
    /* To be used while running the task */ private String m_actionName;
    /* To be used while running the task */ private boolean m_doLog = true;
    private long m_counter;

    protected static long s_counter;
    protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WeFiRunnable);


    public WeFiRunnable(String actionName) {

        // The static counter is bumped and read under the shared LOG lock, so instances built
        // concurrently still get distinct numbers, starting at 1.
        synchronized (LOG) {
            ++s_counter;
            m_counter = s_counter;
            // A null or empty name falls back to the runtime class name.
            if (TextUtils.isEmpty(actionName)) {
                m_actionName = getClass().getName();
            } else {
                m_actionName = actionName;
            }
        }
    }

    public WeFiRunnable(String actionName, boolean doLog) {
        this(actionName);
        m_doLog = doLog;
    }

    @Override
    public void run() {
        try {

            if (m_doLog) LOG.v("~~~ Starting Action: ", m_actionName, " (" + m_counter, ") ~~~");

            onRun();

        } catch (Throwable e) {
            LOG.e(getClass().getName() + ": WeFiRunnale Exception! " + e.getMessage());
            Engine.crashReport(e);
        }

        // Logged even after a failure, since the catch does not return.
        if (m_doLog) LOG.v("~~~ Action Ended: ", m_actionName, " (" + m_counter, ") ~~~");
    }

    public abstract void onRun() throws Exception;

}
